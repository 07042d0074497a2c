/* Stand-in for the WEHCO metered paywall service, which can't be had: it answers unpaid (no access, no signed-in user). */
package eu.fiveminutes.wehco.paywall;

public class ArkansasDemocratGazettePublisher extends Publisher {
    public ArkansasDemocratGazettePublisher(String authenticationUrl, String registrationUrl) {
        super(authenticationUrl, registrationUrl);
    }
}
