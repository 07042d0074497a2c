/* Stand-in for the Dispatch sign-in and subscription service, which can't be had: it answers unpaid (no access, no signed-in user). */
package eu.fiveminutes.dispatch.paywall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The paywall: nobody is signed in and nothing is subscribed, so access is denied. */
public class Paywall {
    private static boolean subscribed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Paywall(Context context, String product, String apiServerUrl, String registerUrl, String forgotPasswordUrl,
            String privacyPolicyUrl, String customerServiceUrl, String learnMoreUrl, String loginTitle,
            String failedMessage, String copyRight) {
    }

    public void checkAccess(final AccessCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (subscribed) {
                    callback.accessAllowed();
                } else {
                    callback.accessDenied(ErrorCode.NOT_SUBSCRIBED);
                }
            }
        });
    }

    public String getUserId() {
        return null;
    }

    public void logout(LogoutCallback callback) {
        callback.success();
    }

    public void dismissAllDialogs() {
    }
}
