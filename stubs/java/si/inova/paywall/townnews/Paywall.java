/* Stand-in for the TownNews sign-in and subscription service, which can't be had: it answers unpaid (no access, no signed-in user). */
package si.inova.paywall.townnews;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

/** The paywall: every sign-in fails, so access is never granted. */
public class Paywall {

    public interface AccessCallback {
        void onAccessAllowed();

        void onAccessDenied();

        void onLoginFailed();

        void onLoginSuccess();
    }

    private static boolean subscribed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Paywall(FragmentActivity activity, String api, String key, String secret) {
    }

    public void login(final AccessCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (subscribed) {
                    callback.onLoginSuccess();
                    callback.onAccessAllowed();
                } else {
                    callback.onLoginFailed();
                }
            }
        });
    }

    public String getUserId() {
        return null;
    }

    public void logout() {
    }

    public void dismissAllDialogs() {
    }
}
