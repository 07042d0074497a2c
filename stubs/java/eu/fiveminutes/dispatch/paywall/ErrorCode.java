/* Stand-in for the Dispatch sign-in and subscription service, which can't be had: it answers unpaid (no access, no signed-in user). */
package eu.fiveminutes.dispatch.paywall;

public enum ErrorCode {
    NOT_SUBSCRIBED
}
