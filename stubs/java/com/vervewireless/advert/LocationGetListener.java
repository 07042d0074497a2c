/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert;

import android.location.Location;

public interface LocationGetListener {
    void onLocationRequestFinished(Location location);
}
