/*
 * Reports either an interstitial adapter with a ready ad or a failure of the whole chain.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

public interface MediationInterstitialAdListener {
    public void onAdReady(MediationInterstitialAdAdapter interstitial);
    public void onAdFailed();
}
