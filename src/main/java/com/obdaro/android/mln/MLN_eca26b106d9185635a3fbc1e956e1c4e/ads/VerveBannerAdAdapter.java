/*
 * Loads one Verve banner ad for a mediation chain and reports the result to a mediation listener.
 * Each loadBannerAd call first drops the previous view, then builds a new AdView and attaches load
 * and click listeners. It then builds an AdRequest from the display block, the content item's
 * annotations and the settings, applies the preview parameters, and requests the ad. Errors, no-ad
 * responses and exceptions on the admin path all end in onAdFailed, so the caller can move on to
 * the next network. The adView field holds only the most recent view.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import android.location.Location;
import android.net.Uri;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.InvokeHelper;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.vervewireless.advert.Ad;
import com.vervewireless.advert.AdClickedListener;
import com.vervewireless.advert.AdError;
import com.vervewireless.advert.AdListener;
import com.vervewireless.advert.AdRequest;
import com.vervewireless.advert.AdResponse;
import com.vervewireless.advert.AdSize;
import com.vervewireless.advert.AdView;
import com.vervewireless.advert.Category;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.JsObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Implementation of MediationBannerAdAdapter for Verve ads.
 */
public class VerveBannerAdAdapter implements MediationBannerAdAdapter {
	
	/**
	 * Instance of Verve ad view
	 */
	private AdView adView;


	@Override
	public void loadBannerAd(final MediationBannerAdListener listener,
						final MediationAdView mediationAdView,
						final AdSize banerAdSize,
						final DisplayBlock displayBlock,
						final ContentItem contentItem,
						final boolean trackBulkAds,
						final String bannerPosition) {
		// Detaches the listeners of any view from an earlier call, so that view can no longer
		// report into this call's listener.
		destroy();

		adView = new AdView(mediationAdView.getContext());
		adView.setVerveAdApi(VerveApplication.getInstance().getCAPI().getAdApi());
		Logger.logDebug("[Verve ads] create view. AdView@" + adView.hashCode());
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdError(AdError error) {
				Logger.logWarning("[Verve ads] Could not load ad because of: " + error + " AdView@" + adView.hashCode());
				
				// An error counts as a failure, so the mediation listener can try the next network
				// in the chain.
				listener.onAdFailed();
			}
			
			@Override
			public void onAdLoaded(AdResponse response) {
				Logger.logDebug("[Verve ads] Ad loaded successfully. Empty: " + response.isEmpty() + " AdView@" + adView.hashCode());
				
				listener.onAdLoaded(adView);
			}
			
			@Override
			public void onNoAdReturned(AdResponse response) {
				Logger.logDebug("[Verve ads] No Ad was returned. AdView@" + adView.hashCode());
				
				// An empty response is treated the same as an error.
				listener.onAdFailed();
			}
			
			@Override
			public void onAdPageFinished() {
				Logger.logDebug("[Verve ads] Ad Page Finished. AdView@" + adView.hashCode());
			}
		});

		// Verve ad click listener.
		adView.setAdClickedListener(new AdClickedListener() {
			// Time of the last accepted click, in milliseconds. It starts at zero, so the first
			// click is always accepted.
			long lastOnClickEvent = 0L;
			
			@Override
			public boolean onAdClicked(Ad ad, Uri uri) {
				// Ignore a repeated click within 600 ms of the previous one
				boolean isCached = false;
				final long now = new Date().getTime();
				// Example: clicks at 10,000 ms and 10,400 ms differ by 400, which is within 600,
				// so the second click returns true and lastOnClickEvent stays 10,000. A click at
				// 10,700 is then accepted.
				if (now - lastOnClickEvent <= 600) {
					isCached = true;
					Logger.logDebug("[Verve ads] Ignored double click on ad. AdView@" + adView.hashCode());
				} else {
					lastOnClickEvent = now;
					Logger.logDebug("[Verve ads] Banner ad clicked. AdView@" + adView.hashCode());
				}
				
				return isCached;
			}
		});
		
		adView.setAdSize(banerAdSize);
		
		// Set up the initial scale up for the tablet rectangle size.
		if (banerAdSize == AdSize.TABLET_RECTANGLE) {
			// The percentage uses integer math: a layout width of 900 px against a 600 px
			// rectangle gives 900*100/600 = 150.
			int scaleup = (mediationAdView.getLayoutParams().width * 100) / AdSize.TABLET_RECTANGLE.getWidthInPixels(adView.getContext());
			adView.setInitialScaleUp(scaleup);
		}
			
		final AdRequest baseRequest = new AdRequest();
		baseRequest.setDisplayBlockId(displayBlock.getId());
		baseRequest.setPartnerModuleId(String.valueOf(displayBlock.getPartnerModuleId()));

		// Save position for ad request
		baseRequest.setPosition(bannerPosition);
		
		// Bulk tracking sends the block's category plus INDEX_PAGE; otherwise only the block's
		// category is sent.
		if (trackBulkAds) {
			List <Category> categories = new ArrayList <Category>(2);
			categories.add(Category.valueOf(displayBlock.getAdCategoryId()));
			categories.add(Category.INDEX_PAGE);

			baseRequest.setCategories(categories);
		} else {
			baseRequest.setCategory(Category.valueOf(displayBlock.getAdCategoryId()));
		}
		
		// extract parameters from ad cel annotate object
		final JsObject adCelAnnotateObject = (null == contentItem) ? null : contentItem.getAdCelAnnotateObject();
		// This is null when there is no content item or no "requestparams" object, and it is
		// passed on unchanged.
		final Hashtable<String, String> requestParams = VerveAdUtils.extractRequestParams(adCelAnnotateObject);
		baseRequest.setExtraInfoParams(requestParams);

		if (SettingsManager.getInstance().getLocationMode() == 1) {
			baseRequest.setPostal(SettingsManager.getInstance().getLastPostal());
		}
		boolean feedback = false;
		// Admins can override the location with a stored admin location and can ask for feedback.
		if(SettingsManager.getInstance().isAdmin()) {
			Location adminLocation = SettingsManager.getInstance().getAdminAdLocation();
			if (adminLocation != null) {
				baseRequest.setLocation(adminLocation);
			}			
			feedback = SettingsManager.getInstance().getAdminAdFeedback();
		}

		// Runs after the admin location is set, so lat and lon from the preview parameters replace
		// it when both are present.
		VerveAdUtils.handlePreviewParameters(adView, baseRequest, adView.getContext().getString(R.string.deep_link_schema), "banner", adView.getAdSize().getAdRequestValue());
		
		// Request ad to CAPI
		if (SettingsManager.getInstance().isAdmin()) {
			try {
				// This branch runs only for admins, so the last argument is always true here.
				InvokeHelper.requestAd(adView, baseRequest, feedback, SettingsManager.getInstance().isAdmin() || SettingsManager.getInstance().isAdPreviewEnabled());
			} catch (Exception e) {
				// An error in the ad request is treated as a failed ad
				Logger.logWarning("[Verve ads] Ad contains errors. AdView@" + adView.hashCode(), e);
				
				// An exception is reported as a failure, so the mediation chain moves on instead
				// of waiting for a callback.
				listener.onAdFailed();
			}
		} else {
			adView.requestAd(baseRequest);
		}
	}

	@Override
	public void destroy() {
		if (adView != null){
			adView.setAdClickedListener(null);
			adView.setAdListener(null);
			adView = null;
		}
	}

}
