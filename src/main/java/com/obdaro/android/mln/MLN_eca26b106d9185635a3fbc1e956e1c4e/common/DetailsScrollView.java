/*
 * Scroll view of the article page. Scroll and size events go on to the single listener after the
 * ScrollView handles them. While setVideoIsPlaying(true) is in force it stops taking touches from
 * its children, and additionalMargin is only stored for callers.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The article's scroll view. It tells its listener (the middle ad handler) of scrolls and size
 * changes, keeps the header height added above the article, and does not scroll while a video
 * plays over the article.
 */
public class DetailsScrollView extends ScrollView {

    public interface OnDetailsScrollViewListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onScrollViewSizeChanged(DetailsScrollView scrollView, int newWidth, int newHeight, int oldWidth, int oldHeight);
    }

    /**
     * One listener at a time; setting a new one replaces the old, and null turns the calls off.
     */
    private OnDetailsScrollViewListener scrollListener;
    private int additionalMargin;
    private boolean videoIsPlaying;

    public DetailsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(OnDetailsScrollViewListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public int getAdditionalMargin() {
        return additionalMargin;
    }

    public void setAdditionalMargin(int additionalMargin) {
        this.additionalMargin = additionalMargin;
    }

    public void setVideoIsPlaying(boolean videoIsPlaying) {
        this.videoIsPlaying = videoIsPlaying;
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        // While a video plays, drags are not intercepted, so they reach the child and do not start
        // a scroll.
        return !videoIsPlaying && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The super call runs first, so the listener sees the view already scrolled.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (scrollListener != null) {
            scrollListener.onScrollViewSizeChanged(this, w, h, oldw, oldh);
        }
    }
}
