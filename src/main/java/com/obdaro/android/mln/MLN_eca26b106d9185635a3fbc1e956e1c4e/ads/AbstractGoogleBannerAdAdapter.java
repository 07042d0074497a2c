/*
 * Serves mediation banner requests through a Google Mobile Ads AdView. Subclasses derive the ad
 * unit id, and one view is kept across calls: it is reused while the id stays the same and
 * replaced when the id changes. Each call installs a fresh listener. Only the first result after a
 * call goes to the mediation listener; later results are treated as refreshes and only logged. A
 * failed first load destroys the view and nulls it, so the next call builds a new one.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.vervewireless.advert.AdSize;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

public abstract class AbstractGoogleBannerAdAdapter implements MediationBannerAdAdapter {

	protected String account_id;
	private AdView adView;
	
	public AbstractGoogleBannerAdAdapter(String account_id){
		this.account_id = account_id;
	}
	
	@Override
	public void loadBannerAd(
			final MediationBannerAdListener listener, 
			final MediationAdView container,
			AdSize adSize,
			DisplayBlock displayBlock,
			ContentItem contentItem,
			boolean isListingScreen, 
			String bannerPosition) {
		
		String adUnitId = null;
		
		// Any exception from the subclass ends the call with onAdFailed, and no view is created or
		// touched.
		try{
			adUnitId = getAdUnitId(displayBlock, contentItem);
		}catch(Exception e){
			Logger.logWarning("[Google ads] Failed to generate AdUnitID. " + e.getMessage());
			listener.onAdFailed();
			return;
		}
		
		// destroy only detaches the listener, so the old view is dropped here by nulling the
		// field, not destroyed.
		if(adView != null && !adUnitId.equals(adView.getAdUnitId())){
			destroy();
			adView = null;
		}
		
		if(adView == null){
			adView = new AdView(container.getContext());
			adView.setAdUnitId(adUnitId);
			
			Logger.logDebug("[Google ads] create view. AdView@" + adView.hashCode());
			
			// The size is set only when a view is created, so a reused view keeps its first size
			// even if adSize changes. TABLET_RECTANGLE maps to MEDIUM_RECTANGLE, both tablet
			// banners map to LEADERBOARD, and any other size maps to BANNER.
			if (adSize == AdSize.TABLET_RECTANGLE){
				adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
			}else if (adSize == AdSize.TABLET_BANNER || adSize == AdSize.TABLET_BANNER_FULL_WIDTH){
				adView.setAdSize(com.google.android.gms.ads.AdSize.LEADERBOARD);
			}else{
				// default to MOBILE_BANNER
				adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
			}
		}
		
		adView.setAdListener(new AdListener() {
			
			// This flag belongs to one listener, and each call installs a new listener, so every
			// call reports its own first outcome.
			private boolean isInitialLoad = true;
			
			@Override
	        public void onAdFailedToLoad(int errorCode) {
				// The switch only logs; unlisted codes log nothing here.
				if(Logger.isDebugEnabled()){
					switch(errorCode){
						case AdRequest.ERROR_CODE_INTERNAL_ERROR :
							Logger.logDebug("[Google ads] - AbstractGoogleBannerAdAdapter:onAdFailedToLoad - error: ERROR_CODE_INTERNAL_ERROR");
							break;
						case AdRequest.ERROR_CODE_INVALID_REQUEST:
							Logger.logDebug("[Google ads] - AbstractGoogleBannerAdAdapter:onAdFailedToLoad - error: ERROR_CODE_INVALID_REQUEST");
							break;
						case AdRequest.ERROR_CODE_NETWORK_ERROR:
							Logger.logDebug("[Google ads] - AbstractGoogleBannerAdAdapter:onAdFailedToLoad - error: ERROR_CODE_NETWORK_ERROR");
							break;
						case AdRequest.ERROR_CODE_NO_FILL:
							Logger.logDebug("[Google ads] - AbstractGoogleBannerAdAdapter:onAdFailedToLoad - error: ERROR_CODE_NO_FILL");
							break;
					}
				}
				if(isInitialLoad){
					isInitialLoad = false;
					Logger.logWarning("[Google ads] Could not load ad. Error code: " + errorCode + " AdView@"+adView.hashCode());
					listener.onAdFailed();
					Logger.logDebug("[Google ads] destroy view. AdView@" + adView.hashCode());
	                adView.removeAllViews();
					adView.destroy();
					// The next load makes a new view.
					adView = null;
				}else{
					Logger.logWarning("[Google ads] Could not refresh ad. Error code: " + errorCode + " AdView@"+adView.hashCode());
				}
	        }
			
			@Override
			public void onAdLoaded() {
				if(isInitialLoad){
					isInitialLoad = false;
					Logger.logDebug("[Google ads] Ad loaded successfully. AdView@"+adView.hashCode());
	                listener.onAdLoaded(adView);
				}else{
					Logger.logDebug("[Google ads] Ad refreshed successfully. AdView@"+adView.hashCode());
				}
	        }
			
		});
		
		AdRequest adRequest = new AdRequest.Builder().build();
		// If loadAd throws, the failure is reported but the view stays in the field, so a later
		// call with the same id reuses it.
		try{
			adView.loadAd(adRequest);
		}catch(Exception e){
			Logger.logWarning("[Google ads] Ad contains errors. AdView@"+adView.hashCode(), e);
			listener.onAdFailed();
			Logger.logDebug("[Google ads] destroy view. AdView@" + adView.hashCode());
		}
	}
	
	@Override
	public void destroy() {
		
		// The view stays referenced, but its callbacks no longer reach the mediation listener.
		if(adView != null){
			adView.setAdListener(null);
		}
	}

	/**
	 * The result must not be null once a view exists, because it is compared with equals; a thrown
	 * exception is reported as a failed ad.
	 */
	protected abstract String getAdUnitId(DisplayBlock displayBlock, ContentItem contentItem);

}
