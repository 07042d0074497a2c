/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert;

import android.content.Context;

/** A full-screen ad that never fills: each request reports failure to the splash listener. */
public class SplashAdView extends AdView {
    private FullscreenAdSize splashAdSize = FullscreenAdSize.PHONE;
    private SplashAdListener splashAdListener;

    public SplashAdView(Context context, VerveAdApi adApi) {
        super(context);
        setVerveAdApi(adApi);
    }

    public void setSplashAdSize(FullscreenAdSize splashAdSize) {
        this.splashAdSize = splashAdSize;
    }

    public FullscreenAdSize getSplashAdSize() {
        return splashAdSize;
    }

    public void setSplashAdListener(SplashAdListener splashAdListener) {
        this.splashAdListener = splashAdListener;
    }

    public boolean isAdReady() {
        return false;
    }

    @Override
    void onNoAd() {
        if (splashAdListener != null) {
            splashAdListener.onAdFailed();
        }
    }
}
