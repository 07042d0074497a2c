/*
 * Callbacks a banner adapter uses to report a loaded view or a failure.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import android.view.View;

public interface MediationBannerAdListener {
    public void onAdLoaded(View view);
    public void onAdFailed();
}
