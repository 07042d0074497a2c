/* Stand-in for the Urban Airship push service, which can't be had: it keeps the push settings and sends nothing. */
package com.urbanairship;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.urbanairship.push.PushManager;

/** The push service client; take-off is ready at once. */
public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship shared;
    private final PushManager pushManager;

    private UAirship(Application application) {
        pushManager = new PushManager(application);
    }

    public static void takeOff(Application application, AirshipConfigOptions options, final OnReadyCallback callback) {
        if (shared == null) {
            shared = new UAirship(application);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAirshipReady(shared);
            }
        });
    }

    /** Null before take-off. */
    public static UAirship shared() {
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
