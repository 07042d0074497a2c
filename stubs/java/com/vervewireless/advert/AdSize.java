/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert;

import android.content.Context;

/**
 * Banner sizes. The order is fixed: the MediationAdView layout attribute ad_size indexes it
 * (0 banner, 1 banner full width, 2 tablet banner, 3 tablet banner full width, 4 tablet rectangle).
 */
public enum AdSize {
    BANNER(320, 50),
    BANNER_FULL_WIDTH(320, 50),
    TABLET_BANNER(728, 90),
    TABLET_BANNER_FULL_WIDTH(728, 90),
    TABLET_RECTANGLE(300, 250);

    private final int widthDp;
    private final int heightDp;

    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public String getAdRequestValue() {
        return widthDp + "x" + heightDp;
    }

    public int getWidthInPixels(Context context) {
        return Math.round(widthDp * context.getResources().getDisplayMetrics().density);
    }
}
