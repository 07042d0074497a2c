/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert.geofence;

import android.content.Context;

/** Geofencing settings, kept in the ad service's preferences. */
public class GeofenceSettings {
    private static final String PREFS = "verveapi";

    public static void setActiveGeofencingEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("geofence_active", enabled).apply();
    }

    public static boolean isDiagnosticModeEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("geofence_diagnostic", false);
    }

    public static void setDiagnosticMode(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("geofence_diagnostic", enabled).apply();
    }
}
