/*
 * One network's banner source: MediationAdView calls loadBannerAd with a listener for the result,
 * and calls destroy from clear.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import com.vervewireless.advert.AdSize;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

public interface MediationBannerAdAdapter {
    public void loadBannerAd(MediationBannerAdListener listener, MediationAdView container, AdSize adSize, DisplayBlock displayBlock, ContentItem contentItem, boolean isListingScreen, String position);

    public void destroy();
}
