/* Stand-in for the WEHCO metered paywall service, which can't be had: it answers unpaid (no access, no signed-in user). */
package eu.fiveminutes.wehco.paywall;

import android.content.Context;

/** The metered paywall: nobody is signed in and nothing is subscribed, so access is denied. */
public class Paywall {
    private static boolean subscribed;

    public Paywall(Context context, int freePageViews, Publisher publisher) {
    }

    /** Starts no sign-in, so neither runnable runs. */
    public boolean checkAccess(String articleId, Runnable loginCompleted, Runnable loginCanceled) {
        return subscribed;
    }
}
