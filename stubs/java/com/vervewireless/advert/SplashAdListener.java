/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert;

public interface SplashAdListener {
    void onAdReady();

    void onAdFailed();
}
