package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.InvokeHelper;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.vervewireless.advert.AdRequest;
import com.vervewireless.advert.AdSize;
import com.vervewireless.advert.AdView;
import com.vervewireless.advert.Category;
import com.vervewireless.advert.FullscreenAdSize;
import com.vervewireless.advert.InterstitialAd;
import com.vervewireless.advert.SplashAdView;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.JsObject;
import com.vervewireless.capi.JsParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Utility methods for Verve ad requests and tracking.
 */
public class VerveAdUtils {
	
	/**
	* Constructs and returns an inline ad query.
	*
	* @param displayBlock used to fetch built-in constants based on the ad type
	* @return some query string args to the ad server
	*/
	public static String getInlineAdQuery(DisplayBlock displayBlock) {		
		// displayBlock must be non-null.
		final AdRequest baseRequest = new AdRequest();
		baseRequest.setDisplayBlockId(displayBlock.getId());
		baseRequest.setCategory(Category.valueOf(displayBlock.getAdCategoryId()));
		baseRequest.setPartnerModuleId(String.valueOf(displayBlock.getPartnerModuleId()));
		// The last postal code is sent only when the location mode is 1.
		if (SettingsManager.getInstance().getLocationMode() == 1) {
			baseRequest.setPostal(SettingsManager.getInstance().getLastPostal());
		}
		// For admins, a stored admin location is added when one is set; otherwise the request
		// carries no location.
		if(SettingsManager.getInstance().isAdmin()) {
			Location adminLocation = SettingsManager.getInstance().getAdminAdLocation();
			if (adminLocation != null) {
				baseRequest.setLocation(adminLocation);
			}
		}
		return VerveApplication.getInstance().getCAPI().getAdApi().getInlineAdUriQuery(baseRequest);
	}
	
	/**
	 * Track ad request for Non-Verve ad
	 *
	 * @param trackURL Tracking URL
	 * @param displayBlock DisplayBlock object
	 * @param contentItem ContentItem object
	 * @param trackBulkAds boolean value that indicates that we need to track list of articles
	 * @param bannerPosition banner position - top or bottom
	 * @param bannerAdSize AdSize object
	 */
	public static void trackNonVerveAdRequest(String trackURL,
			DisplayBlock displayBlock,
			ContentItem contentItem,
			boolean trackBulkAds,
			String bannerPosition,
			AdSize bannerAdSize) {

		// Banner overload: the interstitial size is null, so the banner beacon is sent.
		trackNonVerveAdRequest(trackURL, displayBlock, contentItem, trackBulkAds, bannerPosition, bannerAdSize, null);
	}
	
	/**
	 * Track ad request for Non-Verve ad
	 *
	 * @param trackURL Tracking URL
	 * @param displayBlock DisplayBlock object
	 * @param interstitialAdSize FullscreenAdSize object
	 */
	public static void trackNonVerveAdRequest(String trackURL,
			DisplayBlock displayBlock,
			FullscreenAdSize interstitialAdSize) {

		// Interstitial overload: with no content item, no position and no banner size, the
		// interstitial size is used for the beacon.
		trackNonVerveAdRequest(trackURL, displayBlock, null, false, null, null, interstitialAdSize);
	}
	
	/**
	 * Track ad request for Non-Verve ad
	 *
	 * @param trackURL Tracking URL
	 * @param displayBlock DisplayBlock object
	 * @param contentItem ContentItem object
	 * @param trackBulkAds boolean value that indicates that we need to track list of articles - need for banner ads
	 * @param bannerPosition banner position
	 * @param bannerAdSize AdSize object
	 * @param interstitialAdSize FullscreenAdSize object
	 */
	private static void trackNonVerveAdRequest(String trackURL,
			DisplayBlock displayBlock,
			ContentItem contentItem,
			boolean trackBulkAds,
			String bannerPosition,
			AdSize bannerAdSize,
			FullscreenAdSize interstitialAdSize) {

		// If there is tracking required for non-Verve ads
		if (trackURL != null && trackURL.length() != 0) {
			// Reached only with a non-null, non-empty trackURL; otherwise no beacon is sent at
			// all.
			final AdRequest baseRequest = new AdRequest();
			baseRequest.setDisplayBlockId(displayBlock.getId());
			baseRequest.setPartnerModuleId(String.valueOf(displayBlock.getPartnerModuleId()));

			// Save position for ad request
			baseRequest.setPosition(bannerPosition);
			
			// Bulk tracking reports two categories, the block's own followed by INDEX_PAGE.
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
			// This is null when there is no content item or no "requestparams" member.
			final Hashtable<String, String> requestParams = extractRequestParams(adCelAnnotateObject);
			baseRequest.setExtraInfoParams(requestParams);
			
			if (SettingsManager.getInstance().getLocationMode() == 1) {
				baseRequest.setPostal(SettingsManager.getInstance().getLastPostal());
			}
			if(SettingsManager.getInstance().isAdmin()) {
				Location adminLocation = SettingsManager.getInstance().getAdminAdLocation();
				if (adminLocation != null) {
					baseRequest.setLocation(adminLocation);
				}			
			}
			
			// Depending on the ad that is sent save it to banner / interstitial
			if (bannerAdSize != null) {
				// A non-null banner size always wins, so passing both sizes sends a banner beacon.
				VerveApplication.getInstance().getCAPI().getAdApi().sendTrackingBeacon(trackURL, baseRequest, bannerAdSize);
			} else {
				VerveApplication.getInstance().getCAPI().getAdApi().sendTrackingBeacon(trackURL, baseRequest, interstitialAdSize);
			}
		}
	}
	
	/**
	 *	Request a splash ad into the SplashAdView
	 * 
	 * @param splashAdView SplashAdView object
	 * @param displayBlock DisplayBlock object that describes placement
	 */
	public static void requestSplashAd(SplashAdView splashAdView, DisplayBlock displayBlock) {
		// Construct VerveAdRequest using DisplayBlock
		AdRequest request = new AdRequest();
		// An id of -1 is treated as unset and left out of the request. The partner module id below
		// follows the same rule.
		int connectUnitId = displayBlock.getId();
		if (connectUnitId != -1) {
			request.setDisplayBlockId(connectUnitId);
		}
		
		request.setCategory(Category.valueOf(displayBlock.getAdCategoryId()));
		int partnerModuleId = displayBlock.getPartnerModuleId();
		if (partnerModuleId != -1) {
			request.setPartnerModuleId(String.valueOf(partnerModuleId));
		}
		
		if (SettingsManager.getInstance().getLocationMode() == 1) {
			request.setPostal(SettingsManager.getInstance().getLastPostal());
		}
		boolean feedback = false;
		if(SettingsManager.getInstance().isAdmin()) {
			Location adminLocation = SettingsManager.getInstance().getAdminAdLocation();
			if (adminLocation != null) {
				request.setLocation(adminLocation);
			}
			feedback = SettingsManager.getInstance().getAdminAdFeedback();
		}
		
		// This throws IllegalArgumentException unless splashAdView is an AdView or an
		// InterstitialAd.
		handlePreviewParameters(splashAdView, request, splashAdView.getContext().getString(R.string.deep_link_schema), "splash", splashAdView.getSplashAdSize().getAdRequestValue());

		// Request ad
		if (SettingsManager.getInstance().isAdmin()) {
			// The splash request is reported only on the admin path, and only if InvokeHelper
			// returns without throwing.
			try {
				InvokeHelper.requestSplashAd(splashAdView, request, feedback, SettingsManager.getInstance().isAdmin());
				VerveApplication.getInstance().getCAPI().reportSplashAdRequest();
			} catch (Exception e) {
				// Errors in the splash ad request are logged and ignored
				Logger.logWarning("Ad contains errors", e);
			}
		} else {
			splashAdView.requestAd(request);
		}
	}
	
	/**
	 * True when "vrvdisplayad" lists "yes", compared case-insensitively. A null object gives
	 * false.
	 */
	public static boolean showBannerOnWebItem(JsObject adCelAnnotateObject) {
		return checkAdCelAnnotate(adCelAnnotateObject, "vrvdisplayad", "yes", true);
	}
	
	/**
	 * Checks if there is the specified cel annotation applied or not.
	 * 
	 * @param adCelAnnotateObject the ad cel annotation
	 * @param key the specific key of the cel annotation
	 * @param value the expected value for the annotation
	 * @param ignoreCase should the values be compared ignorring the case or not
	 * @return if there is the specified cel annotation applied or not
	 */
	public static boolean checkAdCelAnnotate(JsObject adCelAnnotateObject, String key, String value, boolean ignoreCase) {
		// A null object, or a null key with ignoreCase false, never matches. The first matching
		// member returns true; other members with the same key are still checked when it does not
		// match.
		if (adCelAnnotateObject != null) {
			if (ignoreCase) {
				value = value == null ? null : value.toLowerCase();
			}
			for (Serializable jsp : adCelAnnotateObject.getMembers()) {
				if (jsp instanceof JsParam) {
					String k = ((JsParam)jsp).getKey();
					k = ignoreCase ? k.toLowerCase() : k;
					key = (ignoreCase && key != null) ? key.toLowerCase() : key;
					if (k.equals(key)) {
						// Commas and the whitespace around them separate the values, so "Yes , no"
						// gives ["Yes", "no"]. Leading or trailing whitespace on the whole string
						// is kept, so " yes" does not equal "yes".
						String v[] = ((JsParam)jsp).getValue().split("\\s*,\\s*");
						for (String vv : v) {
							vv = (ignoreCase && vv != null) ? vv.toLowerCase() : vv;
							if (vv.equals(value)) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks if there is the specified cel annotation applied or not.
	 * 
	 * @param adCelAnnotateObject the ad cel annotation
	 * @param key the specific key of the cel annotation
	 * @param value the expected value for the annotation
	 * @return if there is the specified cel annotation applied or not
	 */
	public static boolean checkAdCelAnnotate(JsObject adCelAnnotateObject, String key, String value) {
		return checkAdCelAnnotate(adCelAnnotateObject, key, value, false);
	}
	
	/**
	 * Extracts parameters to be used for request creation.
	 * 
	 * @param adCelAnnotateObject the ad cel annotation
	 * @return the parameters to be used for request creation
	 */
	public static Hashtable<String, String> extractRequestParams(JsObject adCelAnnotateObject) {
		// Only the first JsObject named "requestparams" is used, and only its JsParam members are
		// copied. Repeated keys keep the last value. Hashtable throws NullPointerException on a
		// null key or value. With no match the result is null, not an empty table.
		if (adCelAnnotateObject != null) {
			for (Iterator<Serializable> it = adCelAnnotateObject.getMembers().iterator(); it.hasNext(); ) {
				Serializable jso = it.next();
				if (jso instanceof JsObject) {
					if (((JsObject)jso).getName().equals("requestparams")) {
						Hashtable<String, String> requestParams = new Hashtable<String, String>();
						for (Iterator<Serializable> it2 = ((JsObject)jso).getMembers().iterator(); it2.hasNext(); ) {
							Serializable jsp = it2.next();
							if (jsp instanceof JsParam) {
								requestParams.put(((JsParam)jsp).getKey(), ((JsParam)jsp).getValue());
							}
						}
						return requestParams;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Extracts value OMNI value from the given annotation value
	 * 
	 * @param adCelAnnotateObject annotation value to be used for OMNI value extraction
	 * @return extracted OMNI value or null in not found
	 */
	public static String extractOmniValue(JsObject adCelAnnotateObject){
		// Only the first JsParam whose key is exactly "omni" counts, and the match is
		// case-sensitive.
		if (adCelAnnotateObject != null){
			for (Iterator<Serializable> it = adCelAnnotateObject.getMembers().iterator(); it.hasNext(); ) {
				Serializable jso = it.next();
				if (jso instanceof JsParam) {
					JsParam param = (JsParam)jso;
					if (param.getKey().equals("omni")){
						return param.getValue();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Applies the deep link scheme and the preview parameters from the preferences to the ad view and request
	 * @param adView to handle with
	 **/
	public static void handlePreviewParameters(Object adView, AdRequest adRequest, String deepLinkSchema, String adUnit, String adUnitSize) {
		// Anything else, including null, is rejected before any setting is read.
		if (!(adView instanceof AdView) && !(adView instanceof InterstitialAd)) {
			throw new IllegalArgumentException();
		}
		
		if (adView instanceof AdView) {
			((AdView)adView).setScheme(deepLinkSchema);
		} else if (adView instanceof InterstitialAd) {
			((InterstitialAd)adView).setScheme(deepLinkSchema);
		}
		
		ArrayList<Pair<String, String>> parametersList = null;
		
		// Check if there are parameters set for preview ad
		SettingsManager sm = SettingsManager.getInstance();

		// For admins, QA preview parameters for this unit and size take precedence. General ad
		// preview applies only when those are not enabled.
		if (sm.isAdmin() && sm.isQAPreviewAdUnitSizeEnabled(adUnit, adUnitSize)) {
			parametersList = sm.getQAPreviewParametersForRequest(adUnit, adUnitSize);
		} else {
			boolean adPreview = sm.isAdPreviewEnabled();
			if (adPreview) {
				parametersList  = sm.getAdPreviewParameters();
			}
		}
		
		// If there are parameters - we will set them for ad request
		if (parametersList != null && parametersList.size() > 0) {
			StringBuilder combinedParamsString = new StringBuilder();
			// Both lat and lon must be non-empty to build a location, and it replaces any admin
			// location the caller set earlier. Non-numeric text makes parseDouble throw
			// NumberFormatException. A lone lat or lon is dropped.
			String lat = "";
			String lon = "";
			for (Pair<String, String> entry : parametersList) {
				if (entry.first.equals("lat")) {
					lat = entry.second;
				} else if (entry.first.equals("lon")) {
					lon = entry.second;
				} else {
					// Values are appended without URL encoding. For example, [a=1, lat=10, b=x]
					// gives "&a=1&b=x". If only lat and lon are present, the custom query is set
					// to an empty string.
					combinedParamsString.append(String.format("&%s=%s", entry.first, entry.second));
				}
			}
			if(!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
				Location location = new Location("PreviewLocation");
				location.setLatitude(Double.parseDouble(lat));
				location.setLongitude(Double.parseDouble(lon));
				adRequest.setLocation(location);
			}
			if (adView instanceof AdView) {
				((AdView)adView).setCustomQuery(combinedParamsString.toString());
			} else if (adView instanceof InterstitialAd) {
				((InterstitialAd)adView).setCustomQuery(combinedParamsString.toString());
			}			
		}				
	}
	
	/**
	 * Checks if the given ad networks chain includes Verve as an ad mediation, or not.
	 */
	public static boolean isVerveAdInChain(String[] chain) {
		// The match is exact and case-sensitive on "verve". A null chain gives false.
		if (chain != null) {
			for (String adStr : chain) {
				if ("verve".equals(adStr)) {
					return true;
				}
			}
		}
		return false;
	}
}
