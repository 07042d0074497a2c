package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads.MiddleMediationAdView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.detailshandling.JSWebInterface;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.detailshandling.MiddleAdDetailsHandler;

import si.inova.inuit.android.ui.webvideo.VideoWebView;

/**
 * The web view of an article page. On pages with an inline ad it owns the middle ad handler, which
 * follows the page's inline fragment (through JavaScript) and the scroll view, and the middle ad
 * view placed over the fragment.
 */
public class DetailsWebView extends VideoWebView {

    public interface DetailsWebViewSizeChangedForJS {
        void onDetailsWebViewSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight);
    }

    private boolean isWebItem;
    private boolean webItemWithAd;
    private MiddleAdDetailsHandler middleAdHandler;
    private MiddleMediationAdView middleMraidAd;

    public DetailsWebView(Context context) {
        super(context);
    }

    public boolean isWebItem() {
        return isWebItem;
    }

    public void setIsWebItem(boolean isWebItem) {
        this.isWebItem = isWebItem;
    }

    public boolean isWebItemWitihAd() {
        return webItemWithAd;
    }

    public void setWebItemWitihAd(boolean webItemWithAd) {
        this.webItemWithAd = webItemWithAd;
    }

    public MiddleAdDetailsHandler getMiddleAdHandler() {
        return middleAdHandler;
    }

    /**
     * Creates the middle ad handler and gives the page script its bridge ("Android").
     */
    public void initMiddleAdHandler(int middleAdOffsetY, int scrollViewOffset) {
        middleAdHandler = new MiddleAdDetailsHandler(this, middleAdOffsetY, scrollViewOffset);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JSWebInterface(middleAdHandler), "Android");
    }

    public void shouldRefreshMiddleAd() {
        if (middleAdHandler != null) {
            middleAdHandler.setShouldRefreshMiddleAd();
        }
    }

    public MiddleMediationAdView getMiddleMraidAd() {
        return middleMraidAd;
    }

    /**
     * Puts the middle ad view in the page's container, laid out but invisible until an ad loads so
     * that the handler can tell when it is on screen, and moves it with the inline fragment.
     */
    public void addMiddleMraidAd(Context context, ViewGroup container, MiddleAdDetailsHandler.RefreshMiddleMraidAdCallback callback) {
        final View adFrame = LayoutInflater.from(context).inflate(R.layout.rectangle_mediation_adview_middle, container, false);
        middleMraidAd = (MiddleMediationAdView) adFrame.findViewById(R.id.adview_rectangle);
        adFrame.setVisibility(View.INVISIBLE);
        container.addView(adFrame);
        middleAdHandler.setRefreshMiddleMraidAdListener(callback);
        middleAdHandler.setPositionChangeListener(new MiddleAdDetailsHandler.WebObjectPosChangedCallback() {
            @Override
            public void onWebObjectPositionChanged(int x, int y, boolean shouldAnimated) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adFrame.getLayoutParams();
                params.leftMargin = x;
                params.topMargin = y;
                adFrame.setLayoutParams(params);
            }
        });
    }

    public void setAdditionalHeaderAboveOffset(int offset) {
        if (middleAdHandler != null) {
            middleAdHandler.setAdditionalHeaderAboveOffset(offset);
        }
    }

    public void setMiddleAdHandlerScrollLilstener(DetailsScrollView scrollView) {
        if (scrollView != null) {
            scrollView.setScrollListener(middleAdHandler);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (middleAdHandler != null) {
            middleAdHandler.onDetailsWebViewSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void onActivityDestroy() {
        if (middleAdHandler != null) {
            middleAdHandler.clearCallbacks();
        }
        super.onActivityDestroy();
    }
}
