/*
 * Calls the ad views' non-public requestAd(AdRequest, boolean, boolean) through reflection,
 * passing the hidden and override flags straight through. For AdView and InterstitialAd the method
 * must be declared on the object's own runtime class; for SplashAdView the search starts at the
 * superclass and climbs upward. Lookup failures, access errors and exceptions thrown inside
 * requestAd, which reflection wraps, all reach the caller as Exception.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import com.vervewireless.advert.AdRequest;
import com.vervewireless.advert.AdView;
import com.vervewireless.advert.InterstitialAd;
import com.vervewireless.advert.SplashAdView;

import java.lang.reflect.Method;

public class InvokeHelper {

    public static void requestAd(AdView adView, AdRequest adRequest, boolean hidden, boolean override) throws Exception {
        // getDeclaredMethod looks only at the exact runtime class, so a subclass that does not
        // redeclare requestAd makes this throw NoSuchMethodException.
        Method method = adView.getClass().getDeclaredMethod("requestAd", new Class[]{AdRequest.class, boolean.class, boolean.class});
        method.setAccessible(true);
        method.invoke(adView, adRequest, hidden, override);
    }

    public static void requestAd(InterstitialAd interstitialAd, AdRequest adRequest, boolean hidden, boolean override) throws Exception {
        Method method = interstitialAd.getClass().getDeclaredMethod("requestAd", new Class[]{AdRequest.class, boolean.class, boolean.class});
        method.setAccessible(true);
        method.invoke(interstitialAd, adRequest, hidden, override);
    }

    public static void requestSplashAd(SplashAdView splashAdView, AdRequest adRequest, boolean hidden, boolean override) throws Exception {
        Method method = getSplashAdMethod(splashAdView.getClass().getSuperclass(), "requestAd");
        method.setAccessible(true);
        method.invoke(splashAdView, adRequest, hidden, override);
    }


    /**
     * Climbs one superclass per call until the method is found, and throws NoSuchMethodException
     * once Object itself lacks it.
     */
    private static Method getSplashAdMethod(Class type, String name) throws NoSuchMethodException {
        Method method;
        try {
            method = type.getDeclaredMethod(name, new Class[]{AdRequest.class, boolean.class, boolean.class});
        } catch (NoSuchMethodException e) {
            if (type == Object.class) {
                throw new NoSuchMethodException();
            }
            method = getSplashAdMethod(type.getSuperclass(), name);
        }
        return method;
    }
}
