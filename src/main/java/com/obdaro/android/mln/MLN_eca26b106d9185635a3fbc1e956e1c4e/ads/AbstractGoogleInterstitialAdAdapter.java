/*
 * Loads and shows a Google interstitial on behalf of the mediation layer. Subclasses derive the ad
 * unit id from the display block. One InterstitialAd is kept across calls, reused while the id
 * matches and replaced when it changes. Every load installs a listener that reports each success
 * to onAdReady and each failure to onAdFailed. showInterstitialAd works only after a successful
 * load.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import android.app.Activity;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.vervewireless.advert.FullscreenAdSize;
import com.vervewireless.capi.DisplayBlock;

public abstract class AbstractGoogleInterstitialAdAdapter implements MediationInterstitialAdAdapter {

	protected String account_id;
	private InterstitialAd interstitialAd;

	public AbstractGoogleInterstitialAdAdapter(String account_id) {
		this.account_id = account_id;
	}

	@Override
	public void loadInterstitialAd(final MediationInterstitialAdListener listener, Activity activity, FullscreenAdSize fullscreenAdSize, DisplayBlock displayBlock) {
		String adUnitId = null;

		try {
			adUnitId = getAdUnitId(displayBlock);
		} catch (Exception e) {
			Logger.logWarning("[Google ads] Failed to generate AdUnitID. " + e.getMessage());
			listener.onAdFailed();
			return;
		}

		// Here destroy nulls the field, so the next block builds a new ad with this call's
		// activity. A reused ad keeps the activity it was created with.
		if (interstitialAd != null && !adUnitId.equals(interstitialAd.getAdUnitId())) {
			destroy();
		}

		if (interstitialAd == null) {
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdUnitId(adUnitId);
		}

		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				Logger.logDebug("[Google ads] Interstitial ad loaded successfully.");
				// Passing the adapter lets the listener call showInterstitialAd on it.
				listener.onAdReady(AbstractGoogleInterstitialAdAdapter.this);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (Logger.isDebugEnabled()) {
					switch (errorCode) {
						case AdRequest.ERROR_CODE_INTERNAL_ERROR:
							Logger.logDebug("[Google ads] AbstractGoogleInterstitialAdAdapter:onAdFailedToLoad - error: ERROR_CODE_INTERNAL_ERROR");
							break;
						case AdRequest.ERROR_CODE_INVALID_REQUEST:
							Logger.logDebug("[Google ads] AbstractGoogleInterstitialAdAdapter:onAdFailedToLoad - error: ERROR_CODE_INVALID_REQUEST");
							break;
						case AdRequest.ERROR_CODE_NETWORK_ERROR:
							Logger.logDebug("[Google ads] AbstractGoogleInterstitialAdAdapter:onAdFailedToLoad - error: ERROR_CODE_NETWORK_ERROR");
							break;
						case AdRequest.ERROR_CODE_NO_FILL:
							Logger.logDebug("[Google ads] AbstractGoogleInterstitialAdAdapter:onAdFailedToLoad - error: ERROR_CODE_NO_FILL");
							break;
					}
				}
				Logger.logWarning("[Google ads] Could not load interstitial ad.");
				listener.onAdFailed();
			}

		});

		AdRequest adRequest = new AdRequest.Builder().build();
		// A thrown error is reported as a failure, and the ad object is kept for reuse.
		try {
			interstitialAd.loadAd(adRequest);
		} catch (Exception e) {
			Logger.logWarning("[Google ads] Ad contains errors", e);
			listener.onAdFailed();
		}
	}

	@Override
	public void showInterstitialAd() {
		// Calling this before onAdReady, or after destroy, throws IllegalStateException.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			throw new IllegalStateException("Interstitial ad is not ready.");
		}
	}

	@Override
	public void destroy() {
		// Clearing the field makes the next load build a fresh ad.
		if (interstitialAd != null) {
			interstitialAd.setAdListener(null);
			interstitialAd = null;
		}
	}

	/**
	 * The result must not be null once an ad exists, because it is compared with equals; a thrown
	 * exception is reported as a failed ad.
	 */
	protected abstract String getAdUnitId(DisplayBlock displayBlock);

}
