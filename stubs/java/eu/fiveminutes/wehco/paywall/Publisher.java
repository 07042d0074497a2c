/* Stand-in for the WEHCO metered paywall service, which can't be had: it answers unpaid (no access, no signed-in user). */
package eu.fiveminutes.wehco.paywall;

/** A publisher's sign-in and registration pages. */
public abstract class Publisher {
    protected final String authenticationUrl;
    protected final String registrationUrl;

    protected Publisher(String authenticationUrl, String registrationUrl) {
        this.authenticationUrl = authenticationUrl;
        this.registrationUrl = registrationUrl;
    }
}
