/*
 * Reads the Play Services advertising ID info on a worker thread and passes the user's
 * limit-ad-tracking flag to the callback on the UI thread. If the lookup fails, the flag is false.
 * The callback is skipped once the activity is finishing.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.app.Activity;
import android.os.AsyncTask;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GetLimitedAdTrackingTask extends AsyncTask<Void, Void, Boolean> {

    private Activity activity;
    private LimitedAdTrackingCallback trackingCallback;

    public GetLimitedAdTrackingTask(Activity activity, LimitedAdTrackingCallback trackingCallback) {
        this.activity = activity;
        this.trackingCallback = trackingCallback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            // This call blocks, which is why it runs in doInBackground rather than on the main
            // thread. On the three listed Play Services and IO failures it returns nothing and
            // nothing is logged. Any other exception is logged. In both cases adInfo stays null.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
        } catch (Exception e) {
            Logger.logWarning("GooglePlayServices not available", e);
        }
        // A null adInfo counts as tracking not limited.
        return adInfo != null ? adInfo.isLimitAdTrackingEnabled() : Boolean.FALSE;
    }

    @Override
    protected void onPostExecute(Boolean isLimitedAdTracking) {
        // The boxed result is unboxed for the callback, which runs on the UI thread only while the
        // activity is not finishing.
        if (!activity.isFinishing() && trackingCallback != null) {
            trackingCallback.onSuccess(isLimitedAdTracking);
        }
    }

    public interface LimitedAdTrackingCallback {
        public void onSuccess(boolean isLimitedAdTracking);
    }
}
