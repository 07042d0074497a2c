package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.detailshandling;

import android.graphics.Rect;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.DetailsScrollView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.DetailsWebView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MiddleAdDetailsHandler implements DetailsWebView.DetailsWebViewSizeChangedForJS,
        JSWebInterface.OnImageSizeKnown, DetailsScrollView.OnDetailsScrollViewListener{

    private int offsetYToWebView;
    private int offsetYToScrollView;
    private int currentVerticalScrollOrigin;
    private int maxVisibleHeightOfScrollView;
    private int indicatorHeight;
    private boolean isVideoPlaying;
    private boolean isMiddleMraidAdVisible;
    private boolean isScrollable;
    private boolean shouldRefreshMiddleMraidAd;
    private boolean headerAboveOffsetAdded;
    private int pagePosition;
    private DetailsWebView webView;
    // -1 means the visibility is not known yet
    private int isImageVisible = -1;
    boolean isSizeOK = false;
    private float screenDensity;
    private Rect imageRectInPx;
    private WebObjectVisibilityChangeCallback visibilityChangeListener;
    private RefreshMiddleMraidAdCallback refreshMiddleMraidAdListener;
    private WebObjectPosChangedCallback positionChangeListener;

    public MiddleAdDetailsHandler(DetailsWebView detailsWebView, int pageTopOffset, int scrollViewTopOffset) {
        shouldRefreshMiddleMraidAd = true;
        isScrollable = true;
        webView = detailsWebView;
        offsetYToWebView = pageTopOffset;
        offsetYToScrollView = scrollViewTopOffset;
        screenDensity = detailsWebView.getContext().getResources().getDisplayMetrics().density;
        indicatorHeight = detailsWebView.getContext().getResources().getDimensionPixelSize(R.dimen.details_media_items_indicator_height);
    }

    /**
     * Update the Y coordinates of this middle ad.
     */
    public void updateCoordinates(){
        if(imageRectInPx != null){
            if(positionChangeListener != null){
                positionChangeListener.onWebObjectPositionChanged(
                        imageRectInPx.left, offsetYToWebView - offsetYToScrollView + imageRectInPx.top - (isVideoPlaying ? indicatorHeight : 0), false);
            }
        }
    }

    /**
     * Called when the DetailsWebView's size changes.
     */
    @Override
    public void onDetailsWebViewSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        if(newWidth > 0 && newHeight > 0) {
            updateObjectRect();
        }
    }

    /**
     * Called when JS calls getInlineFragmentOffset(), on a WebView thread; the work is done on the
     * main thread, where the scroll callbacks run.
     * @param imgRectInJson A Json string of the image element on the web page.
     */
    @Override
    public void onImageSizeKnown(final String imgRectInJson) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(imgRectInJson);
                    // Values are read as ints, so fractional coordinates from the page are
                    // truncated before scaling.
                    float top = object.getInt("top");
                    float bottom = object.getInt("bottom");
                    float left = object.getInt("left");
                    float right = object.getInt("right");
                    // The rectangle is stored even when its height is zero, but scrolling then
                    // keeps re-querying JS.
                    isSizeOK = bottom - top > 0;
                    // Page coordinates are multiplied by screen density, e.g. top 120 at density
                    // 2.0 becomes 240 px.
                    imageRectInPx = new Rect((int)(left * screenDensity),
                           (int) (top * screenDensity),
                            (int) (right * screenDensity),
                           (int) (bottom * screenDensity));
                    isWebObjectVisibleAfterRecalculation();
                } catch(JSONException e){
                    Logger.logDebug("onImageSizeKnown, parse exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Called when the scroll view's scroll position changes.
     * @param t The current vertical scroll offset
     * @param oldt The previous vertical scroll offset
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        currentVerticalScrollOrigin = t;
        // Until JS has reported a rectangle with positive height, every scroll asks the page for
        // the rectangle again.
        if(!isSizeOK){
            updateObjectRect();
        } else {
            isWebObjectVisibleAfterRecalculation();
        }
    }

    /**
     * Query JS for the image element's position.
     */
    public void updateObjectRect(){
        // The result is expected back asynchronously through onImageSizeKnown.
        webView.loadUrl("javascript: getInlineFragmentOffset()");
    }

    /**
     * Called when the scroll view's size changes.
     */
    @Override
    public void onScrollViewSizeChanged(DetailsScrollView scrollView, int newWidth, int newHeight, int oldWidth, int oldHeight) {
        if(newWidth > 0 &&  newHeight > 0) {
            Rect rect = new Rect();

            scrollView.getLocalVisibleRect(rect);

            // If the visible rect has no height, its top is used as the visible height.
            int scrollHeight = rect.bottom - rect.top > 0 ? rect.bottom - rect.top : rect.top;

            maxVisibleHeightOfScrollView = scrollHeight;

            isWebObjectVisibleAfterRecalculation();
        }
    }

    /**
     * Continue process the image element's position data from JS.
     */
    private void isWebObjectVisibleAfterRecalculation() {
        // Nothing is computed or reported until the image rectangle, both offsets and the visible
        // height are all positive.
        if(imageRectInPx != null && offsetYToScrollView > 0 && offsetYToWebView > 0 && maxVisibleHeightOfScrollView > 0){

            // Scroll position in web view coordinates, e.g. t=500, scroll offset 100, web offset
            // 300, no video gives 300.
            int tmp = currentVerticalScrollOrigin + offsetYToScrollView - offsetYToWebView + (isVideoPlaying ? indicatorHeight : 0);

            // Visible needs the viewport to reach the image top: with top 800 and visible height
            // 600, 300 >= 200 passes.
            boolean isTopInside1 = tmp >= (imageRectInPx.top - maxVisibleHeightOfScrollView);

            if(positionChangeListener != null){
                positionChangeListener.onWebObjectPositionChanged(
                        imageRectInPx.left, offsetYToWebView - offsetYToScrollView + imageRectInPx.top - (isVideoPlaying ? indicatorHeight : 0), false);
            }

            // The viewport top must also be above the image bottom, e.g. 300 < 1000.
            boolean isTopInside2 = tmp < imageRectInPx.bottom;

            int isVisible = isTopInside1 && isTopInside2 ? 1 : 0;

            // isImageVisible starts at -1, so the first completed calculation always reports a
            // change.
            if (isVisible != isImageVisible) {

                // The previous value is passed before the field is overwritten.
                onWebObjectVisibilityChanged(isImageVisible, isVisible);
                isImageVisible = isVisible;
            }
        }
    }

    /**
     * The actual place to do stuff if the middle ad's visibility changes.
     */
    private void onWebObjectVisibilityChanged(int isVisibleBeforeRecalculation, int isVisibleAfterRecalculation) {
        if(visibilityChangeListener != null){
            visibilityChangeListener.onWebObjectVisibilityChanged(isVisibleAfterRecalculation, pagePosition);
        }
        isMiddleMraidAdVisible = isVisibleAfterRecalculation == 1;
        if(isMiddleMraidAdVisible) {
            Rect r = new Rect();
            // The refresh happens at most once per arming; setShouldRefreshMiddleAd sets the flag
            // again.
            if(shouldRefreshMiddleMraidAd && webView.getMiddleMraidAd() != null && webView.getMiddleMraidAd().getLocalVisibleRect(r)) {
                // The flag is cleared before the listener and isScrollable checks, so a skipped
                // refresh is not retried on later visibility changes.
                shouldRefreshMiddleMraidAd = false;
                if(refreshMiddleMraidAdListener != null && isScrollable){
                    refreshMiddleMraidAdListener.refreshMiddleMraidAd(pagePosition);
                }
            }
        }
    }

    // Accessible setters

    // Interface to inform external objects the middle ad's visibility has changed
    public interface WebObjectVisibilityChangeCallback {
        public void onWebObjectVisibilityChanged(int visibility, int pagePosition);
    }

    // Interface to inform external objects the middle ad's position has changed
    public interface WebObjectPosChangedCallback {
        public void onWebObjectPositionChanged(int x, int y, boolean shouldAnimated);
    }

    /**
     * Set the listener and page position for visibility changes.
     */
    public void setWebObjectVisibilityListener(WebObjectVisibilityChangeCallback callback, int pagePosition) {
        this.visibilityChangeListener = callback;
        this.pagePosition = pagePosition;
    }


    /**
     * Set the listener for position changes.
     */
    public void setPositionChangeListener(WebObjectPosChangedCallback callback) {
        this.positionChangeListener = callback;
    }

    // Interface to inform external objects it's the time to refresh the middle mraid ad.
    public interface RefreshMiddleMraidAdCallback {
        public void refreshMiddleMraidAd(int pagePosition);
    }

    /**
     * Set the listener for cases when the middle mraid ad needs to be refreshed. We do not want refresh
     * if the ad is not visible.
     */
    public void setRefreshMiddleMraidAdListener(RefreshMiddleMraidAdCallback callback) {
        this.refreshMiddleMraidAdListener = callback;
    }

    public void clearCallbacks() {
        this.visibilityChangeListener = null;
        this.refreshMiddleMraidAdListener = null;
        this.positionChangeListener = null;
    }

    /**
     * Refresh the middle mraid ad now if it is visible, otherwise mark it for refresh once it becomes visible.
     */
    public void setShouldRefreshMiddleAd() {
        // A visible ad is refreshed at once, subject to a listener and isScrollable; otherwise the
        // refresh waits for the next visibility change.
        if(isMiddleMraidAdVisible) {
            if(refreshMiddleMraidAdListener != null && isScrollable){
                refreshMiddleMraidAdListener.refreshMiddleMraidAd(pagePosition);
            }
        } else {
            shouldRefreshMiddleMraidAd = true;
        }
    }

    /**
     * Set video state, in order to update yPos of this middle ad, respectively.
     */
    public void setVideoPlaying(boolean isPlaying) {
        isVideoPlaying = isPlaying;
    }

    /**
     * Add an additional offset, when header is above scroll view, to the scroll view offset to the
     * page web view for offset calculation.
     */
    public void setAdditionalHeaderAboveOffset(int additionalHeaderAboveOffset) {
        // Only the first call adds to the offset; later calls are ignored whatever value they
        // pass.
        if(!headerAboveOffsetAdded) {
            offsetYToWebView += additionalHeaderAboveOffset;
            headerAboveOffsetAdded = true;
        }
    }

    public void setIsScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
        if(isScrollable){
            // Enabling scrolling asks the page to run canShowAd().
            webView.loadUrl("javascript: canShowAd()");
        }
    }
}
