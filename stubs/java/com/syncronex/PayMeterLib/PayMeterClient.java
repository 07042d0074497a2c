/* Stand-in for the Syncronex pay meter service, which can't be had: it answers unpaid (no access, no signed-in user). */
package com.syncronex.PayMeterLib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** The pay meter client: nobody is signed in, so metered content asks for a sign-in. */
public class PayMeterClient {
    private static boolean subscribed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PayMeterClient(Context context, String clientInfo) {
    }

    public void authorizeContent(String contentId, String authorizeUrl, final PayMeterDelegate delegate) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (subscribed) {
                    delegate.payMeterContentAuthorized(new PayMeterAgent(), new JSONObject());
                } else {
                    delegate.payMeterRequiresLogin(new PayMeterAgent(), new JSONObject());
                }
            }
        });
    }

    /** Signs the reader in at the sign-in page; nobody can sign in without the service. */
    public void login(String username, String password, String signInUrl, final PayMeterDelegate delegate) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.payMeterLoginFailed(new PayMeterAgent(), new PMErr("sign-in is not available"));
            }
        });
    }

    public String getUsername() {
        return null;
    }

    public String getUserID() {
        return null;
    }

    public void logout() {
    }
}
