/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** An interstitial that never fills: each request reports failure to the listener. */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullscreenAdSize size = FullscreenAdSize.PHONE;
    private InterstitialAdListener listener;
    private String scheme;
    private String customQuery;

    public InterstitialAd(Activity activity, VerveAdApi adApi) {
    }

    public void setInterstitialAdSize(FullscreenAdSize size) {
        this.size = size;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setCustomQuery(String customQuery) {
        this.customQuery = customQuery;
    }

    public void requestAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });
    }

    /** The preview request of the admin tools: no ad either. */
    void requestAd(AdRequest request, boolean hidden, boolean override) {
        requestAd(request);
    }

    public boolean isAdReady() {
        return false;
    }

    public void display() {
    }

    public void cleanUp() {
    }
}
