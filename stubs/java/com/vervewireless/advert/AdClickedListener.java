/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert;

import android.net.Uri;

public interface AdClickedListener {
    /** True when the click was handled. */
    boolean onAdClicked(Ad ad, Uri uri);
}
