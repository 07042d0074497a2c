/*
 * Places one video player fragment over the details screen and switches it between inline and
 * full-screen layouts. createVideoFragmentAndPlaceholder has to run first: it inflates a
 * placeholder, adds it to the root view and then adds the fragment into that placeholder's frame.
 * Toggling, resizing, offsetting and closing all act on the two placeholder fields it sets, and
 * handleVideoClose clears them again. mIsPlaying, mIsFullScreen, the video's page position and a
 * configuration-changed flag set by the caller are shared across calls. The class is also the
 * fragment's fallback callback, which swaps in a rebuilt fragment.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.DetailsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveFragmentActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;

public class VideoPlayerFragmentHandler implements VideoPlayerFragment.NativePlayerFallback {

    /**
     * Every lookup of the player fragment goes through this tag, so the handler only ever finds
     * one video fragment.
     */
    public static final String VIDEO_PLAYER_FRAGMENT_TAG = "VideoPlayerFragmentTag";

    /**
     * Inline size and margins in pixels, stored by setInlineContainerSizeAndMargin; they stay 0
     * until it is called and are ignored in full screen.
     */
    private int inlineContainerWidth;
    private int inlineContainerHeight;
    private int marginLeft;
    private int marginTop;

    private FrameLayout fragmentView;
    private RelativeLayout fragmentViewParent;
    private boolean mIsPlaying;
    private boolean mIsFullScreen;

    /**
     * Page index of the video being shown, or -1 when none;
     * handleViewsVisibilityAfterConfigChanges matches it against the current page.
     */
    private int position = -1;
    /**
     * Whether full screen was requested rather than forced by rotation, so returning to portrait
     * only leaves a full screen that rotation entered.
     */
    private boolean isPhoneInitFullscreen;

    /**
     * Set by the caller around a configuration change; it is read and cleared by
     * handleViewsVisibilityAfterConfigChanges and cleared by handleVideoClose.
     */
    private boolean isConfigChanged;

    public void toggleVideoFullScreen(DetailsActivity activity) {
        toggleVideoFullScreen(activity, false);
    }

    /**
     * Rotation-driven toggles pass internal = true so they do not overwrite isPhoneInitFullscreen.
     * This method needs a placeholder to exist.
     */
    private void toggleVideoFullScreen(DetailsActivity activity, boolean internal) {
        mIsFullScreen = !mIsFullScreen;
        if (!internal) isPhoneInitFullscreen = mIsFullScreen;
        View detailsRootView = activity.findViewById(R.id.detailsRootView);
        // Inline, the player sits below the title view by that view's height; in full screen it
        // starts at the top.
        fragmentViewParent.setTranslationY(mIsFullScreen ? 0 : activity.findViewById(R.id.title).getHeight());
        // isCreate is false, so the placeholder's existing layout params object is changed and set
        // again.
        fragmentViewParent.setLayoutParams(getAndAdjustFragmentViewLayoutParams(activity, mIsFullScreen, false));
        handleVideoFullScreenFlags(activity, mIsFullScreen);
        detailsRootView.invalidate();
    }

    /**
     * Does nothing when the activity is null or finishing. On tablets isPhoneInitFullscreen is
     * left as it was.
     */
    public void createVideoFragmentAndPlaceholder(DetailsActivity activity, VideoPlayerParams videoParams, int position, boolean fullScreen, boolean isLimitedAdTracking) {
        if ((activity != null) && !activity.isFinishing()) {
            if (!VerveUtils.isTablet()) isPhoneInitFullscreen = fullScreen;
            this.position = position;
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // The placeholder has to be attached first, because the add transaction below targets
            // R.id.videoFragmentPlaceholder inside it. One left from an earlier video goes first.
            if (fragmentViewParent != null) {
                ((ViewGroup) activity.findViewById(R.id.detailsRootView)).removeView(fragmentViewParent);
            }
            createPlaceholderView(activity, fullScreen);
            // A fragment still registered under the tag is removed synchronously, so the add below
            // does not leave two fragments with the same tag.
            VideoPlayerFragment videoFragment = (VideoPlayerFragment) fragmentManager.findFragmentByTag(VIDEO_PLAYER_FRAGMENT_TAG);
            if (videoFragment != null) {
                Logger.logDebug("Video Fragment still exists !!!");
                fragmentManager.beginTransaction().remove(videoFragment).commit();
                fragmentManager.executePendingTransactions();
            }
            videoFragment = VideoPlayerFragment.getFragment(videoParams, true, false, isLimitedAdTracking);
            videoFragment.setNativePlayerFallback(this);
            videoFragment.setVideoCloseAndFullScreenCallback(activity);
            videoFragment.setFullScreen(fullScreen);
            fragmentManager.beginTransaction()
                    .add(R.id.videoFragmentPlaceholder, videoFragment, VIDEO_PLAYER_FRAGMENT_TAG)
                    .commit();
            fragmentManager.executePendingTransactions();
            // This records the requested full-screen state in mIsFullScreen and marks the video as
            // playing.
            setVideoPlaying(fullScreen);
            activity.handleViewsVisibilityOnVideoPlay(true, position);
        }
    }

    private void createPlaceholderView(DetailsActivity activity, boolean fullscreen) {
        // The view is inflated without a parent; its layout params come from the addView call
        // below.
        fragmentViewParent = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.video_player_placeholder, null);
        fragmentView = (FrameLayout) fragmentViewParent.findViewById(R.id.videoFragmentPlaceholder);
        if (!fullscreen) {
            fragmentViewParent.setTranslationY(activity.findViewById(R.id.title).getHeight());
        }
        View detailsRootView = activity.findViewById(R.id.detailsRootView);
        ((ViewGroup) detailsRootView).addView(fragmentViewParent, getAndAdjustFragmentViewLayoutParams(activity, fullscreen, true));
        detailsRootView.invalidate();
    }

    private RelativeLayout.LayoutParams getAndAdjustFragmentViewLayoutParams(DetailsActivity activity, boolean fullscreen, boolean isCreate) {
        return VerveUtils.isTablet() ?
                getAndAdjustFragmentViewLayoutParamsTablet(activity, fullscreen, isCreate) : getAndAdjustFragmentViewLayoutParamsPhone(activity, fullscreen, isCreate);
    }

    /**
     * Tablet layout: in full screen the container matches its parent and the inner frame has no
     * margins. Inline, the margins go on the inner frame and the container grows by the same
     * amounts. Example in portrait with inline 600x340 and marginTop 20: the frame gets left and
     * top margins of 20 and the container becomes 620x360.
     */
    private RelativeLayout.LayoutParams getAndAdjustFragmentViewLayoutParamsTablet(DetailsActivity activity, boolean fullscreen, boolean isCreate) {
        int containerWidth = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : inlineContainerWidth;
        int containerHeight = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : inlineContainerHeight;
        RelativeLayout.LayoutParams params;
        if (isCreate) {
            params = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        } else {
            params = (RelativeLayout.LayoutParams) fragmentViewParent.getLayoutParams();
            params.width = containerWidth;
            params.height = containerHeight;
        }
        // A subject of 0 clears the centering rule, so the tablet container is placed by its
        // margins rather than centered.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        RelativeLayout.LayoutParams fragmentViewParams = (RelativeLayout.LayoutParams) fragmentView.getLayoutParams();
        // Portrait reuses marginTop as the left offset. Landscape uses marginLeft plus 10 dp
        // converted to pixels.
        int addedMargin = !activity.isLandscape() ? marginTop : marginLeft + VerveUtils.pixFromDip(10, activity);
        fragmentViewParams.leftMargin = fullscreen ? 0 : addedMargin;
        fragmentViewParams.topMargin = fullscreen ? 0 : marginTop;
        fragmentView.setLayoutParams(fragmentViewParams);
        // Growth is skipped in full screen because adding to MATCH_PARENT (-1) would turn the
        // constant into a pixel size.
        if (!fullscreen) {
            params.width += addedMargin;
            params.height += marginTop;
        }
        return params;
    }

    /**
     * Phone layout: portrait always spans the full width, landscape inline uses the stored width,
     * and the container is centered horizontally in both cases.
     */
    private RelativeLayout.LayoutParams getAndAdjustFragmentViewLayoutParamsPhone(DetailsActivity activity, boolean fullscreen, boolean isCreate) {
        int containerWidth = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : inlineContainerWidth;
        int containerHeight = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : inlineContainerHeight;
        RelativeLayout.LayoutParams params;
        if (isCreate) {
            params = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        } else {
            params = (RelativeLayout.LayoutParams) fragmentViewParent.getLayoutParams();
            params.width = containerWidth;
            params.height = containerHeight;
        }
        if (!activity.isLandscape()) params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    /**
     * The values always take effect at the next create or toggle. They are applied to an existing
     * placeholder right away only while a configuration change is pending.
     */
    public void setInlineContainerSizeAndMargin(DetailsActivity activity, int containerWidth, int containerHeight, int marginLeft, int marginTop) {
        this.inlineContainerWidth = containerWidth;
        this.inlineContainerHeight = containerHeight;
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        if (isConfigChanged && fragmentViewParent != null) {
            fragmentViewParent.setLayoutParams(getAndAdjustFragmentViewLayoutParams(activity, mIsFullScreen, false));
        }
    }

    /**
     * This never sets mIsPlaying to false. Callers that stop playback reset it themselves.
     */
    private void setVideoPlaying(boolean fullscreen) {
        mIsPlaying = true;
        mIsFullScreen = fullscreen;
    }

    /**
     * The window flags and the page views are restored before the fragment is removed. The
     * placeholder is removed even when no fragment is found, and position and isConfigChanged are
     * reset even when there is no placeholder.
     */
    public void handleVideoClose(DetailsActivity activity) {
        if ((activity != null ) && !activity.isFinishing()) {
            if (fragmentViewParent != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                VideoPlayerFragment videoFragment = (VideoPlayerFragment) fragmentManager.findFragmentByTag(VIDEO_PLAYER_FRAGMENT_TAG);
                if (videoFragment != null) {
                    setVideoPlaying(false);
                    videoFragment.setFullScreen(false);
                    handleVideoFullScreenFlags(activity, false);
                    activity.handleViewsVisibilityOnVideoPlay(false, position);
                    videoFragment.forceHideVideoControls();
                    fragmentManager.beginTransaction().remove(videoFragment).commit();
                    fragmentManager.executePendingTransactions();
                    // setVideoPlaying above marked the video as playing, so both flags are cleared
                    // again once the fragment is gone.
                    mIsPlaying = false;
                    mIsFullScreen = false;
                }
                ((ViewGroup) activity.findViewById(R.id.detailsRootView)).removeView(fragmentViewParent);
                fragmentView = null;
                fragmentViewParent = null;
            }
            position = -1;
            isConfigChanged = false;
        }
    }

    /**
     * FLAG_FULLSCREEN hides the status bar while the video fills the screen.
     */
    private void handleVideoFullScreenFlags(VerveFragmentActivity activity, boolean isFullScreen) {
        Window window = activity.getWindow();
        if (isFullScreen) {
            window.addFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN));
        } else {
            window.clearFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN));
        }
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    public VideoPlayerFragment getVideoPlayerFragment(VerveFragmentActivity activity) {
        return (VideoPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(VIDEO_PLAYER_FRAGMENT_TAG);
    }

    /**
     * Sets an absolute x position, for example to follow a scrolling page; it has no effect before
     * a placeholder exists.
     */
    public void moveXOffset(int positionOffset) {
        if (fragmentViewParent != null) {
            fragmentViewParent.setX(positionOffset);
        }
    }

    /**
     * Acts once per configuration change, and only for the page that holds the video. On phones,
     * landscape forces full screen. In portrait, full screen is left only when it was not
     * requested: a video started inline, rotated to landscape (now full screen) and rotated back
     * returns to inline.
     */
    public void handleViewsVisibilityAfterConfigChanges(DetailsActivity activity, int pagePos) {
        if (isConfigChanged && position == pagePos) {
            isConfigChanged = false;
            activity.handleViewsVisibilityOnVideoPlay(true, position);
            if (!VerveUtils.isTablet()) {
                if (activity.isLandscape()) {
                    if (!mIsFullScreen) toggleVideoFullScreen(activity, true);
                } else {
                    if (mIsFullScreen && (!isPhoneInitFullscreen)) {
                        toggleVideoFullScreen(activity, true);
                    }
                }
            }
        }
    }

    public void setConfigChanged(boolean configChanged) {
        isConfigChanged = configChanged;
    }

    public boolean isVideoViewCreated() {
        return fragmentViewParent != null;
    }

    /**
     * Rebuilds the player with the old fragment's title, URL, full-screen and ad-tracking values
     * and a different getFragment flag, then puts it back under the same tag and placeholder. The
     * replacement is not given this handler as its fallback. Any exception is logged and ends the
     * swap at whatever step it reached.
     */
    @Override
    public void onNativePlayerFallback(final VerveFragmentActivity activity) {
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            VideoPlayerFragment videoFragment = (VideoPlayerFragment) fragmentManager.findFragmentByTag(VIDEO_PLAYER_FRAGMENT_TAG);
            if (videoFragment != null) {
                boolean fullScreen = videoFragment.isFullScreen();
                boolean isLimitedAdTracking = videoFragment.isLimitedAdTracking();
                // The new params recompute the live-stream flag from the URL, and subtitles are
                // always off.
                VideoPlayerParams videoParams = new VideoPlayerParams(videoFragment.getVideoTitle(), videoFragment.getVideoUrl(), false);
                Logger.logDebug("Native player callback - Removind old fragment");
                fragmentManager.beginTransaction().remove(videoFragment).commit();
                fragmentManager.executePendingTransactions();
                videoFragment = VideoPlayerFragment.getFragment(videoParams, true, true, isLimitedAdTracking);
                // The close and full-screen callbacks and the view updates are wired only when the
                // activity is a DetailsActivity.
                if (activity instanceof DetailsActivity)
                    videoFragment.setVideoCloseAndFullScreenCallback((DetailsActivity) activity);
                videoFragment.setFullScreen(fullScreen);
                fragmentManager.beginTransaction()
                        .add(R.id.videoFragmentPlaceholder, videoFragment, VIDEO_PLAYER_FRAGMENT_TAG)
                        .commit();
                fragmentManager.executePendingTransactions();
                setVideoPlaying(fullScreen);
                if (activity instanceof DetailsActivity)
                    ((DetailsActivity) activity).handleViewsVisibilityOnVideoPlay(true, position);
            }
        } catch (Exception e) {
            Logger.logDebug("onNativePlayerFallback exception: " + e.getMessage());
        }
    }
}
