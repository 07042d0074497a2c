/* Stand-in for the WEHCO metered paywall service, which can't be had: it answers unpaid (no access, no signed-in user). */
package eu.fiveminutes.wehco.paywall;

public class TimesFreePressPublisher extends Publisher {
    public TimesFreePressPublisher(String authenticationUrl, String registrationUrl) {
        super(authenticationUrl, registrationUrl);
    }
}
