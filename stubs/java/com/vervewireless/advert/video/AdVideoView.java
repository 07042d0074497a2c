/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * The video ad view. It shows no ad: it hands the content video to the app's player and starts it.
 */
public class AdVideoView extends FrameLayout {
    private VideoPlayer player;
    private String contentVideoPath;
    private String adTagUrl;
    private boolean enableUserAdPause;
    private boolean contentStarted;

    public AdVideoView(Context context) {
        super(context);
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableUserAdPause(boolean enableUserAdPause) {
        this.enableUserAdPause = enableUserAdPause;
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public void setContentVideoPath(String contentVideoPath) {
        this.contentVideoPath = contentVideoPath;
    }

    /** The player draws on its surface, which the view holds when it has no other parent. */
    public void setCustomVideoPlayer(SurfaceView surface, VideoPlayer player) {
        this.player = player;
        if (surface.getParent() == null) {
            addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** No ad: the content plays at once. */
    public void requestAndPlayAds() {
        if (player != null && !TextUtils.isEmpty(contentVideoPath)) {
            contentStarted = true;
            player.setVideoPath(contentVideoPath);
            player.play();
        }
    }

    public void resume() {
        if (!contentStarted) {
            requestAndPlayAds();
        } else if (player != null) {
            player.play();
        }
    }

    public void savePosition() {
    }

    public void restorePosition() {
    }
}
