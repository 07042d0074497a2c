/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/** The ad service's entry point: no ads, no beacons; locations come from the device. */
public class VerveAdApi {
    private final Context context;

    public VerveAdApi(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The query appended to the inline ad tag; empty without an ad service. */
    public String getInlineAdUriQuery(AdRequest request) {
        return "";
    }

    public void sendTrackingBeacon(String url, AdRequest request, AdSize size) {
    }

    public void sendTrackingBeacon(String url, AdRequest request, FullscreenAdSize size) {
    }

    /** Answers with the device's last known location, or null. */
    public void requestLocation(final LocationGetListener listener) {
        Location last = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
        } catch (SecurityException e) {
            last = null;
        }
        final Location location = last;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationRequestFinished(location);
            }
        });
    }
}
