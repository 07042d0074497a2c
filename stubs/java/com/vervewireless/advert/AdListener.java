/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert;

public interface AdListener {
    void onAdLoaded(AdResponse response);

    void onAdError(AdError error);

    void onNoAdReturned(AdResponse response);

    void onAdPageFinished();
}
