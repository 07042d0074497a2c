/*
 * Base for screens that play video. Each of the four lifecycle hooks runs the parent's step first
 * and then reports this activity to the content API. The handlers there can then query the
 * subclass through the abstract getters for URL, title, live state, playback state, position,
 * duration and sizes.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.graphics.Point;
import android.os.Bundle;

/**
 * A screen that plays video. It reports its lifecycle to the video play handlers, which read what
 * is playing through the getters.
 */
public abstract class VideoPlayerReportingActivity extends VerveFragmentActivity {

    public abstract String getVideoUrl();

    public abstract String getVideoTitle();

    public abstract boolean isLiveStream();

    public abstract boolean isVideoPlaying();

    public abstract float getVideoCurrentPosition();

    public abstract float getVideoDration();

    public abstract Point getVideoSize();

    public abstract Point getVideoViewSize();

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        // The report comes after super.onVCreate so the activity is fully set up when the handlers
        // first see it; the other three hooks keep the same super-then-report order.
        VerveApplication.getInstance().getCAPI().reportOnActivityCreate(this);
    }

    @Override
    protected void onVResume(boolean resumedAfterFullscreenAd) {
        super.onVResume(resumedAfterFullscreenAd);
        VerveApplication.getInstance().getCAPI().reportOnActivityResume(this);
    }

    @Override
    protected void onVPause() {
        super.onVPause();
        VerveApplication.getInstance().getCAPI().reportOnActivityPause(this);
    }

    @Override
    protected void onVDestroy() {
        super.onVDestroy();
        VerveApplication.getInstance().getCAPI().reportOnActivityDestroy(this);
    }
}
