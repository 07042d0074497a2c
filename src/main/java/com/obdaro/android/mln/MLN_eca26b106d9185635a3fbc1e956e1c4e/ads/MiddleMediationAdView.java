package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.vervewireless.advert.AdSize;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.JsObject;

/**
 * Custom MediationAdView with additional functionality for Middle module
 */
public class MiddleMediationAdView extends MediationAdView {
	
	private MiddleAdLoadCallback middleAdLoadCallback;
	
	/**
	 * Middle custom callback to notify application when ad was loaded.
	 */
	public interface MiddleAdLoadCallback {
		void onAdLoaded();
	}

	public MiddleMediationAdView(Context context) {
		super(context);
	}
	
	public MiddleMediationAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MiddleMediationAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Load banner ad with specified size. Ad load callback also will be notified.
	 * 
	 * @param displayBlock DisplayBlock object
	 * @param contentItem ContentItem object
	 * @param middleAdLoadCallback MiddleAdLoadCallback instance to handle Ad load events
	 */
	public void loadBannerAdWithCallback(final DisplayBlock displayBlock, final ContentItem contentItem, final MiddleAdLoadCallback middleAdLoadCallback) {
		// Every early return here ends the load quietly: neither onAdFailed nor the callback
		// passed in is invoked.
		if (adapters.size() == 0) {
			Logger.logDebug("NO ADS - ad network adapters are not configured");
			return;
		}
		
		final JsObject adCelAnnotate = contentItem == null ? null : contentItem.getAdCelAnnotateObject();
		
		// Exit if vervebannernone is present
		if (adCelAnnotate != null && VerveAdUtils.checkAdCelAnnotate(adCelAnnotate, "bannerdisplay", "vervebannernone")) {
			Logger.logDebug("NO ADS!!!");
			return;
		}
		
		// If content item is web - check if banner ad display was requested in CAPI
		final boolean displayAdOnWebItem = VerveAdUtils.showBannerOnWebItem(adCelAnnotate);
		
		if (contentItem != null && contentItem.isWeb() && !displayAdOnWebItem) {
			Logger.logDebug("NO ADS - article is link item");
			return;
		}

		// Check screen width if tablet is requesting 728x90 or 728x>90 ads - tablet should be wide enough
		final int screenWidth = VerveUtils.getScreenWidth((Activity) this.getContext());
		// Both tablet banner sizes need a screen at least as wide as TABLET_BANNER in pixels. The
		// context must be an Activity, or the cast throws ClassCastException.
		if ((adSize == AdSize.TABLET_BANNER || adSize == AdSize.TABLET_BANNER_FULL_WIDTH) && screenWidth < AdSize.TABLET_BANNER.getWidthInPixels(this.getContext())) {
			Logger.logDebug("NO ADS - tablet is not wide enough to show 728x90 ad");
			return;
		}
		
		final int requestIndex = getQAPreviewRequestIndex();
		
		MediationBannerAdListener listener = new MediationBannerAdListener() {
			// Each load gets its own cursor, starting at requestIndex, so a failure moves only
			// this request further down the chain.
			private int index = requestIndex;
			
			@Override
			public void onAdLoaded(View adView) {
				// Only ads from non-Verve adapters get a tracking beacon, sent as a
				// single-category, bottom-position request.
				if (!(adapters.get(index) instanceof VerveBannerAdAdapter))	{
					VerveAdUtils.trackNonVerveAdRequest(trackURL, displayBlock, contentItem, false, "bottom", adSize);
				}

				// Only INVISIBLE is switched to VISIBLE; a view set to GONE stays hidden.
				if (MiddleMediationAdView.this.getVisibility() == View.INVISIBLE) {
					MiddleMediationAdView.this.setVisibility(View.VISIBLE);
				}

				MiddleMediationAdView.this.onAdLoaded(adView);
				if (middleAdLoadCallback != null) {
					middleAdLoadCallback.onAdLoaded();
				}
			}
			
			@Override
			public void onAdFailed() {
				// If there is next ad network in the chain
				index++;
				
				int size = chainList.size();
				
				// Skip the chain entries whose network is not enabled for QA preview at this
				// banner size. The same index selects both the chainList entry and the adapter.
				while (index < size && !VerveUtils.isQAPreviewAdNetworkMediationChainEnabled("banner", adSize.getAdRequestValue(), chainList.get(index))) {
					++index;
				}
				
				if (index < adapters.size()) {
					// Make another request
					adapters.get(index).loadBannerAd(this, MiddleMediationAdView.this, adSize, displayBlock, contentItem, false, "bottom");
				} else {
					// The chain is exhausted, so the failure is reported once. The caller's
					// callback is not notified.
					MiddleMediationAdView.this.onAdFailed(false);
				}				
			}
		};
		
		// An index of -1 means no request is made and no callback fires.
		if (requestIndex != -1) {
			adapters.get(requestIndex).loadBannerAd(listener, this, adSize, displayBlock, contentItem, false, "bottom");
		}
	}
}
