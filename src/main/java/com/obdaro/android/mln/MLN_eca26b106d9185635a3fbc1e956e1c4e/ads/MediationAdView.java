/*
 * A banner container that tries ad networks in the order set by the "ad_mediation_chain"
 * preference and falls through to the next enabled network when one fails. init builds two
 * parallel lists, adapters and chainList. loadBannerAd checks whether a banner may be shown and
 * starts at the first network that the QA preview check enables. It passes adapters a listener
 * that swaps the shown view on load and moves down the chain on failure. onResume, onPause and
 * clear forward lifecycle calls to the Verve and Google ad views among the children.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.vervewireless.advert.AdSize;
import com.vervewireless.advert.AdView;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.JsObject;
import com.vervewireless.capi.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class MediationAdView extends RelativeLayout {

    protected static final String AD_BANNER_POSITION = "bottom";

    /**
     * Taken from the "ad_track_URL" preference and passed on when a non-Verve network loads an ad;
     * it may be null.
     */
    protected String trackURL;
    protected AdSize adSize;
    protected List<MediationBannerAdAdapter> adapters;
    /**
     * Filled together with adapters in init, so chainList.get(i) names the network of
     * adapters.get(i).
     */
    protected List<String> chainList;

    public MediationAdView(Context context) {
        super(context);
        init(null);
    }

    public MediationAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MediationAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        adapters = new ArrayList<>();
        chainList = new ArrayList<>();

        UserPreferences prefs = VerveApplication.getInstance().getCAPI().getUserPreferences();
        trackURL = prefs.getValue("ad_track_URL", null);
        // An empty preference splits into one empty entry, which matches no network below.
        String[] chain = prefs.getValue("ad_mediation_chain", "").split("\\s*,\\s*");

        // When the chain names no verve entry, a Verve adapter is put first, in adapters and in
        // chainList alike, so an index means the same network in both.
        if(!VerveAdUtils.isVerveAdInChain(chain)) { adapters.add(new VerveBannerAdAdapter()); chainList.add("verve"); }

        int ad_size = -1;
        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MediationAdView);
            // Index 0 is the first attribute of the MediationAdView styleable. When there are no
            // attributes or the value is outside the AdSize range, the size falls back to a
            // full-width banner for tablet or phone.
            ad_size = a.getInt(0, -1);
            a.recycle();
        }
        if(ad_size >= 0 && ad_size < AdSize.values().length) adSize = AdSize.values()[ad_size];
        else adSize = VerveUtils.isTablet() ? AdSize.TABLET_BANNER_FULL_WIDTH : AdSize.BANNER_FULL_WIDTH;

        // Names are matched ignoring case and unknown names are skipped. A DFP or AdX entry with
        // no account ID is dropped with a warning. DFP falls back to the "gad_account" preference
        // when its account is empty; AdX has no fallback.
        for(int i=0; i<chain.length; i++) {
            if("verve".equalsIgnoreCase(chain[i])) {
                adapters.add(new VerveBannerAdAdapter());
                chainList.add("verve");
            }
            else if("dfp".equalsIgnoreCase(chain[i])) {
                String account_id = VerveUtils.getDfpAccount();
                if(TextUtils.isEmpty(account_id)) account_id = prefs.getValue("gad_account", null);
                if(account_id != null) {
                    adapters.add(new DfpGoogleBannerAdAdapter(account_id));
                    chainList.add("dfp");
                }
                else Logger.logWarning("[Google ads] Account ID not set.");
            }
            else if("adx".equalsIgnoreCase(chain[i])) {
                String account_id = VerveUtils.getAdxAccount();
                if(account_id != null) {
                    adapters.add(new AdxGoogleBannerAdAdapter(account_id));
                    chainList.add("adx");
                }
                else Logger.logWarning("[Google ads] Account ID not set.");
            }
        }
    }

    /**
     * Only direct children that are Verve or Google ad views get the call; any other child is
     * untouched.
     */
    public void onResume() {
        for(int i=0; i<getChildCount(); i++) {
            View view = getChildAt(i);
            if(view instanceof AdView) {
                Logger.logDebug("[Verve ads] resume view. AdView@" + view.hashCode());
                ((AdView)view).onResume();
            }
            else if(view instanceof com.google.android.gms.ads.AdView) {
                Logger.logDebug("[Google ads] resume view. AdView@" + view.hashCode());
                ((com.google.android.gms.ads.AdView)view).resume();
            }
        }
    }

    public void onPause() {
        for(int i=0; i<getChildCount(); i++) {
            View view = getChildAt(i);
            if(view instanceof AdView) {
                Logger.logDebug("[Verve ads] pause view. AdView@" + view.hashCode());
                ((AdView)view).onPause();
            }
            else if(view instanceof com.google.android.gms.ads.AdView) {
                Logger.logDebug("[Google ads] pause view. AdView@" + view.hashCode());
                ((com.google.android.gms.ads.AdView)view).pause();
            }
        }
    }

    public void onDestroy() {
        clear(true);
    }

    /**
     * Calls destroy on every adapter but leaves them in the list.
     */
    public void destroy() {
        for(int i=0; i<adapters.size(); i++) {
            adapters.get(i).destroy();
        }
    }

    /**
     * Destroys all adapters first, then removes the children from the last index down, so each
     * removal does not shift the children still to visit.
     */
    public void clear(boolean callDestroy) {
        destroy();
        for(int i=getChildCount()-1; i>=0; i--) {
            View view = getChildAt(i);
            removeView(view);
            // only Google ad views are destroyed here
            if(!(view instanceof AdView) && view instanceof com.google.android.gms.ads.AdView) {
                if(callDestroy) {
                    ((com.google.android.gms.ads.AdView) view).destroy();
                    Logger.logDebug("[Google ads] destroy view. AdView@" + view.hashCode());
                }
            }
        }
    }

    public void loadBannerAd(final DisplayBlock displayBlock, final ContentItem contentItem) {
        loadBannerAd(displayBlock, contentItem, false, false);
    }

    /**
     * Returns without loading when there are no adapters, when the item's annotation asks for no
     * banner, or when a web item is not allowed one. It also returns when a tablet size is set and
     * the screen is narrower than a 728x90 banner. The width check casts the context, so it must
     * be an Activity.
     */
    public void loadBannerAd(final DisplayBlock displayBlock, final ContentItem contentItem, final boolean isListingScreen, final boolean showOldAdIfEmpty) {
        if(adapters.size() == 0) {
            Logger.logDebug("NO ADS - ad network adapters are not configured");
            return;
        }

        JsObject adCelAnnotateObject = contentItem == null ? null : contentItem.getAdCelAnnotateObject();
        if(adCelAnnotateObject != null && VerveAdUtils.checkAdCelAnnotate(adCelAnnotateObject, "bannerdisplay", "vervebannernone")) {
            Logger.logDebug("NO ADS!!!");
            return;
        }

        final boolean displayAdOnWebItem = VerveAdUtils.showBannerOnWebItem(adCelAnnotateObject);
        if(contentItem != null && contentItem.isWeb() && !displayAdOnWebItem) {
            Logger.logDebug("NO ADS - article is link item");
            return;
        }

        // tablet banners need a screen at least as wide as a 728x90 banner
        int sw = VerveUtils.getScreenWidth((Activity) getContext());
        if((adSize == AdSize.TABLET_BANNER || adSize == AdSize.TABLET_BANNER_FULL_WIDTH) && sw < AdSize.TABLET_BANNER.getWidthInPixels(getContext())) {
            Logger.logDebug("NO ADS - tablet is not wide enough to show 728x90 ad");
            return;
        }

        // This is -1 when the QA preview check enables no network; then nothing is requested and
        // the view keeps what it shows.
        final int requestIndex = getQAPreviewRequestIndex();
        MediationBannerAdListener listener = new MediationBannerAdListener() {
            // The chain position of the network being tried, shared by the load and failure
            // callbacks of this one request.
            private int index = requestIndex;

            @Override
            public void onAdLoaded(View view) {
                if(!(adapters.get(index) instanceof VerveBannerAdAdapter))
                    VerveAdUtils.trackNonVerveAdRequest(trackURL, displayBlock, contentItem, isListingScreen, AD_BANNER_POSITION, adSize);

                if(MediationAdView.this.getVisibility() == INVISIBLE) MediationAdView.this.setVisibility(VISIBLE);
                MediationAdView.this.onAdLoaded(view);
            }

            @Override
            public void onAdFailed() {
                // Skips the networks the QA preview check disables; for example, chain [verve,
                // dfp, adx] with dfp disabled goes from 0 straight to 2. Past the end, the view
                // clears unless showOldAdIfEmpty keeps the old ad.
                index++;
                int chainListSize = chainList.size();
                while(index < chainListSize) {
                    if(VerveUtils.isQAPreviewAdNetworkMediationChainEnabled("banner", adSize.getAdRequestValue(), chainList.get(index))) break;
                    index++;
                }

                if(index < adapters.size()) {
                    adapters.get(index).loadBannerAd(this, MediationAdView.this, adSize, displayBlock, contentItem, isListingScreen, AD_BANNER_POSITION);
                }
                else {
                    MediationAdView.this.onAdFailed(showOldAdIfEmpty);
                }
            }
        };

        if(requestIndex != -1) adapters.get(requestIndex).loadBannerAd(listener, this, adSize, displayBlock, contentItem, isListingScreen, AD_BANNER_POSITION);
    }

    protected int getQAPreviewRequestIndex() {
        int index = -1;

        int chainSize = chainList.size();
        for(int i=0; i<chainSize; ++i) {
            String adNetwork = chainList.get(i);
            if(VerveUtils.isQAPreviewAdNetworkMediationChainEnabled("banner", adSize.getAdRequestValue(), adNetwork)) {
                index = i;
                break;
            }
        }

        return index;
    }

    protected void onAdLoaded(View view) {
        // If the new view is a Google AdView, the old Google views are removed without being
        // destroyed; otherwise they are destroyed.
        clear(!(view instanceof com.google.android.gms.ads.AdView));
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * When showOldAdIfEmpty is true, the current children stay in place.
     */
    protected void onAdFailed(boolean showOldAdIfEmpty) {
        if(!showOldAdIfEmpty) {
            clear(true);
        }
    }
}
