/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert.gimbal;

import android.content.Context;

/** Proximity (Gimbal) settings, kept in the ad service's preferences. */
public class GimbalSettings {
    private static final String PREFS = "verveapi";

    public static void setGimbalEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("gimbal_enabled", enabled).apply();
    }

    public static void setGimbalAPIKey(Context context, String key) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("gimbal_api_key", key).apply();
    }
}
