/* Stand-in for the WEHCO metered paywall service, which can't be had: it answers unpaid (no access, no signed-in user). */
package eu.fiveminutes.wehco.paywall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The metered paywall: nobody is signed in and nothing is subscribed, so access is denied. */
public class Paywall {
    private static boolean subscribed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Paywall(Context context, int freePageViews, Publisher publisher) {
    }

    /** Denied access shows a sign-in wall that the reader does not pass: loginCanceled runs on the main thread. */
    public boolean checkAccess(String articleId, Runnable loginCompleted, Runnable loginCanceled) {
        if (!subscribed) {
            handler.post(loginCanceled);
        }
        return subscribed;
    }
}
