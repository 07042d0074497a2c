/*
 * Loads a fullscreen ad by trying networks in "ad_mediation_chain" order, with the chain built as
 * for the banner view. loadInterstitialAd starts at the first network the QA preview check enables
 * and wraps the caller's listener in a proxy. On failure the proxy destroys the failed adapter and
 * moves to the next enabled network, telling the caller only when the chain is spent. destroy
 * leaves the adapter list null, so getChainLength then returns 0 and loads return early.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.MixedMediaActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.vervewireless.advert.FullscreenAdSize;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class MediationInterstitialAd {

    private List<MediationInterstitialAdAdapter> adapters;
    private List<String> chainList;
    /**
     * Set once at construction, TABLET on tablets and PHONE otherwise; it also gives the size
     * value for the QA preview check.
     */
    private FullscreenAdSize adSize;
    private String trackURL;

    public MediationInterstitialAd() {
        adapters = new ArrayList<>();
        chainList = new ArrayList<>();

        UserPreferences prefs = VerveApplication.getInstance().getCAPI().getUserPreferences();
        trackURL = prefs.getValue("ad_track_URL", null);
        String[] chain = prefs.getValue("ad_mediation_chain", "").split("\\s*,\\s*");

        if(!VerveAdUtils.isVerveAdInChain(chain)) { adapters.add(new VerveInterstitialAdAdapter()); chainList.add("verve"); }

        adSize = VerveUtils.isTablet() ? FullscreenAdSize.TABLET : FullscreenAdSize.PHONE;
        for(int i=0; i<chain.length; i++) {
            if("verve".equalsIgnoreCase(chain[i])) {
                adapters.add(new VerveInterstitialAdAdapter());
                chainList.add("verve");
            }
            else if("dfp".equalsIgnoreCase(chain[i])) {
                String account_id = VerveUtils.getDfpAccount();
                if(TextUtils.isEmpty(account_id)) account_id = prefs.getValue("gad_account", null);
                if(account_id != null) {
                    adapters.add(new DfpGoogleInterstitialAdAdapter(account_id));
                    chainList.add("dfp");
                }
                else Logger.logWarning("[Google ads] Account ID not set.");
            }
            else if("adx".equalsIgnoreCase(chain[i])) {
                String account_id = VerveUtils.getAdxAccount();
                if(account_id != null) {
                    adapters.add(new AdxGoogleInterstitialAdAdapter(account_id));
                    chainList.add("adx");
                }
                else Logger.logWarning("[Google ads] Account ID not set.");
            }
        }
    }

    public int getChainLength() {
        return adapters != null ? adapters.size() : 0;
    }

    /**
     * The caller gets onAdReady with the adapter that holds the ad, or onAdFailed. Neither is
     * called when there are no adapters or no network is enabled.
     */
    public void loadInterstitialAd(final Activity activity, final DisplayBlock displayBlock, final MediationInterstitialAdListener listener) {
        if(adapters == null || adapters.size() == 0) {
            Logger.logDebug("NO INTERSTITIAL AD - ad network adapters are not configured");
            return;
        }

        final int qapRequestIndex = getQAPreviewRequestIndex();
        MediationInterstitialAdListener proxy = new MediationInterstitialAdListener() {
            private int index = qapRequestIndex;

            @Override
            public void onAdReady(MediationInterstitialAdAdapter interstitial) {
                if(!(adapters.get(index) instanceof VerveInterstitialAdAdapter)) VerveAdUtils.trackNonVerveAdRequest(trackURL, displayBlock, adSize);
                listener.onAdReady(interstitial);
            }

            @Override
            public void onAdFailed() {
                adapters.get(index).destroy();

                index++;
                int chainListSize = chainList.size();
                while(index < chainListSize) {
                    // The ad unit is "tinter" on tablets and "inter" otherwise, the same as in
                    // getQAPreviewRequestIndex.
                    if(VerveUtils.isQAPreviewAdNetworkMediationChainEnabled(VerveUtils.isTablet() ? "tinter" : "inter", adSize.getAdRequestValue(), chainList.get(index))) break;
                    index++;
                }

                if(index < adapters.size()) {
                    adapters.get(index).loadInterstitialAd(this, activity, adSize, displayBlock);
                }
                else {
                    listener.onAdFailed();
                }
            }
        };

        if(qapRequestIndex != -1) {
            adapters.get(qapRequestIndex).loadInterstitialAd(proxy, activity, adSize, displayBlock);

            boolean isMixedMediaScreen = activity instanceof MixedMediaActivity;
            // Reported once for each load call that asks some network, whether or not an ad
            // arrives; the flag tells whether the activity is a MixedMediaActivity.
            VerveApplication.getInstance().getCAPI().reportInterstitialAdRequest(isMixedMediaScreen);
        }
    }

    private int getQAPreviewRequestIndex() {
        final String adUnit = VerveUtils.isTablet() ? "tinter" : "inter";
        int index = -1;

        int chainSize = chainList.size();
        for(int i=0; i<chainSize; ++i) {
            String adNetwork = chainList.get(i);
            if(VerveUtils.isQAPreviewAdNetworkMediationChainEnabled(adUnit, adSize.getAdRequestValue(), adNetwork)) {
                index = i;
                break;
            }
        }

        return index;
    }

    public void destroy() {
        for(int i=0; i<adapters.size(); i++) {
            adapters.get(i).destroy();
        }
        adapters.clear();
        // After this, loadInterstitialAd returns at once and getChainLength gives 0; chainList is
        // kept.
        adapters = null;
    }
}
