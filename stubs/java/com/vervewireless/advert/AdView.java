/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner that never fills: each request reports "no ad" to the listener. */
public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VerveAdApi adApi;
    private AdListener adListener;
    private AdClickedListener adClickedListener;
    private AdSize adSize = AdSize.BANNER;
    private int initialScaleUp;
    private String scheme;
    private String customQuery;

    public AdView(Context context) {
        super(context);
    }

    public void setVerveAdApi(VerveAdApi adApi) {
        this.adApi = adApi;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdClickedListener(AdClickedListener adClickedListener) {
        this.adClickedListener = adClickedListener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setInitialScaleUp(int initialScaleUp) {
        this.initialScaleUp = initialScaleUp;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setCustomQuery(String customQuery) {
        this.customQuery = customQuery;
    }

    /**
     * In this stub the request is ignored and never reaches an ad service: the listener always
     * gets onNoAdReturned, posted to the main thread, whereas the real SDK's AdView asks the ad
     * service for an ad.
     */
    public void requestAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onNoAd();
            }
        });
    }

    /** The preview request of the admin tools: no ad either. */
    void requestAd(AdRequest request, boolean hidden, boolean override) {
        requestAd(request);
    }

    void onNoAd() {
        if (adListener != null) {
            adListener.onNoAdReturned(new AdResponse());
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
