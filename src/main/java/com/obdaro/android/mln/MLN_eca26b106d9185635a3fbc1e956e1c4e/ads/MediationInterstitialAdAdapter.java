/*
 * One network's fullscreen ad: loading reports through the listener, showInterstitialAd displays
 * it, and destroy runs when its request fails.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import android.app.Activity;

import com.vervewireless.advert.FullscreenAdSize;
import com.vervewireless.capi.DisplayBlock;

public interface MediationInterstitialAdAdapter {
    public void loadInterstitialAd(MediationInterstitialAdListener listener, Activity activity, FullscreenAdSize adSize, DisplayBlock displayBlock);
    public void showInterstitialAd();
    public void destroy();
}
