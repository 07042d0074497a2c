/* Stand-in for the PressPlus sign-in and subscription service, which can't be had: it answers unpaid (no access, no signed-in user). */
package com.pressplus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The paywall client: nobody is signed in and nothing is subscribed, so access is denied. */
public class PressPlus {

    public interface Callback {
        void onResult(boolean granted);
    }

    private static boolean subscribed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PressPlus(Context context, String zoneUuid) {
    }

    /** Whether the reader may open the content. */
    public void checkAccess(String contentId, Callback callback) {
        answer(callback, subscribed);
    }

    /** Signs the reader in; without the service this fails. */
    public void login(Callback callback) {
        answer(callback, false);
    }

    public String getUserId() {
        return null;
    }

    public void logout() {
    }

    private void answer(final Callback callback, final boolean granted) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(granted);
            }
        });
    }
}
