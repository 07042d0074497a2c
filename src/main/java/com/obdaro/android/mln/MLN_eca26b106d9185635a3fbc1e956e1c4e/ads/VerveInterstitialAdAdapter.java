/*
 * Loads and shows one full-screen interstitial through the Verve advert SDK for a mediation
 * caller. loadInterstitialAd builds a new InterstitialAd, forwards its ready and failed callbacks
 * to the caller's listener, fills an AdRequest from the display block and SettingsManager, then
 * starts the request. The ad object lives in a field shared by all three methods:
 * showInterstitialAd displays it only after the SDK reports it ready, and destroy releases it,
 * after which showing throws until the next load.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import android.app.Activity;
import android.location.Location;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.InvokeHelper;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.vervewireless.advert.AdRequest;
import com.vervewireless.advert.Category;
import com.vervewireless.advert.FullscreenAdSize;
import com.vervewireless.advert.InterstitialAd;
import com.vervewireless.advert.InterstitialAdListener;
import com.vervewireless.capi.DisplayBlock;

/**
 * Verve implementation of {@link MediationInterstitialAdAdapter}
 */
public class VerveInterstitialAdAdapter implements MediationInterstitialAdAdapter {

    /**
     * Set by each load and cleared by destroy; null means there is nothing to show.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void loadInterstitialAd(final MediationInterstitialAdListener listener, final Activity activity,
                                   final FullscreenAdSize adSize, final DisplayBlock displayBlock) {

        interstitialAd = new InterstitialAd(activity, VerveApplication.getInstance().getCAPI().getAdApi());
        interstitialAd.setInterstitialAdSize(adSize);
        interstitialAd.setInterstitialAdListener(new com.vervewireless.advert.InterstitialAdListener() {
            @Override
            public void onAdReady() {
                Logger.logDebug("[Verve ads] Interstitial ad loaded successfully.");
                // The adapter itself is handed back so the caller can later call
                // showInterstitialAd on it.
                listener.onAdReady(VerveInterstitialAdAdapter.this);
            }

            @Override
            public void onAdFailed() {
                Logger.logWarning("[Verve ads] Could not load interstitial ad.");
                listener.onAdFailed();
            }
        });

        AdRequest request = new AdRequest();
        request.setDisplayBlockId(displayBlock.getId());
        // The category is looked up from the block's category id, and the partner module id is
        // sent as text, so 42 becomes "42".
        request.setCategory(Category.valueOf(displayBlock.getAdCategoryId()));
        request.setPartnerModuleId(String.valueOf(displayBlock.getPartnerModuleId()));

        // Location mode 1 sends the last stored postal code; any other mode sends none.
        if (SettingsManager.getInstance().getLocationMode() == 1) {
            request.setPostal(SettingsManager.getInstance().getLastPostal());
        }

        boolean showFeedbackButton = false;
        // Only admin users can override the request location and turn on the feedback button; for
        // everyone else the flag stays false.
        if (SettingsManager.getInstance().isAdmin()) {
            Location loc = SettingsManager.getInstance().getAdminAdLocation();
            if (loc != null) {
                request.setLocation(loc);
            }
            showFeedbackButton = SettingsManager.getInstance().getAdminAdFeedback();
        }

        // Unit name and size follow the device type, not the adSize argument: a tablet gives
        // "tinter" with the TABLET value, and a phone gives "inter" with the PHONE value.
        String adUnit = VerveUtils.isTablet() ? "tinter" : "inter";
        String adUnitSize = VerveUtils.isTablet() ? FullscreenAdSize.TABLET.getAdRequestValue() : FullscreenAdSize.PHONE.getAdRequestValue();
        VerveAdUtils.handlePreviewParameters(interstitialAd, request, activity.getString(R.string.deep_link_schema), adUnit, adUnitSize);

        // Exceptions from the admin path are reported as a failed load; the plain path reports
        // failure only through the SDK callback.
        if (SettingsManager.getInstance().isAdmin()) {
            try {
                InvokeHelper.requestAd(interstitialAd, request, showFeedbackButton,
                        SettingsManager.getInstance().isAdmin() || SettingsManager.getInstance().isAdPreviewEnabled());
            } catch (Exception e) {
                Logger.logWarning("[Verve ads] Ad contains errors", e);
                listener.onAdFailed();
            }
        } else {
            interstitialAd.requestAd(request);
        }
    }

    @Override
    public void showInterstitialAd() {
        // Works only after onAdReady; calling it before then, or after destroy, throws.
        if (interstitialAd != null && interstitialAd.isAdReady()) {
            interstitialAd.display();
        } else {
            throw new IllegalStateException("Interstitial ad is not ready.");
        }
    }

    @Override
    public void destroy() {
        if(interstitialAd != null) {
            // The listener is detached first so no callback reaches the caller after destroy;
            // clearing the field makes repeat calls do nothing.
            interstitialAd.setInterstitialAdListener(null);
            interstitialAd.cleanUp();
            interstitialAd = null;
        }
    }
}
