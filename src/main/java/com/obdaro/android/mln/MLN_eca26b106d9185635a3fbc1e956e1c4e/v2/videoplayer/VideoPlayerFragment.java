/*
 * Base for the two video player fragments, one for ExoPlayer and one for the platform player;
 * getFragment picks which one plays a video and stores the flags it needs in its arguments.
 * onVCreate reads params and flags back from those arguments, and restores the playback position
 * after a saved state. initUI builds a root with the subclass's player view and subtitle widget,
 * then a centred progress bar and a full-size error view with retry and open-in-browser buttons.
 * The VideoPlayerListener and VideoSeekListener callbacks report each playback event to the
 * content API manager and switch keep-screen-on, hiding the progress view once play begins.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentApiManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ShareManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveFragmentActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.VerveFragment;
import com.vervewireless.advert.video.AdVideoView;

/**
 * Base of the two video players (ExoPlayer and the platform's). It builds the player's view with
 * its progress and error views, reports playback to the video play handlers, and picks the player
 * for a video in getFragment.
 */
public abstract class VideoPlayerFragment extends VerveFragment implements VideoPlayerListener, VideoSeekListener {

    /** Hands a video the ExoPlayer could not play (a "403") to the platform's player. */
    public interface NativePlayerFallback {
        void onNativePlayerFallback(VerveFragmentActivity activity);
    }

    public interface VideoCloseAndFullScreenCallback {
        void onCloseVideo();

        void onToggleFullScreenVideo();
    }

    /** Tells the reporting of a start or pause of the player. */
    public class VideoViewStateListener implements VideoPlayerView.VideoPlayerViewListener {
        @Override
        public void onStart(boolean triggeredByUser) {
            // A start before videoReady is not reported as a resume.
            if (videoReady) {
                onVideoResumed(triggeredByUser);
            }
        }

        @Override
        public void onPause() {
            onVideoPaused();
        }
    }

    private static final String ARG_PARAMS = "VideoPlayerFragment.params";
    private static final String ARG_DETAILS = "VideoPlayerFragment.isDetailsActivity";
    private static final String ARG_FORCE_NATIVE = "VideoPlayerFragment.forceNative";
    private static final String ARG_LIMITED_AD_TRACKING = "VideoPlayerFragment.limitedAdTracking";
    private static final String STATE_POSITION = "VideoPlayerFragment.position";

    protected VideoPlayerParams params;
    protected AdVideoView mAdVideo;
    protected boolean videoAdRequested;
    protected VideoPlayerControlHandler controlHandler;
    protected long currentPosition;
    protected View errorView;
    protected boolean isDetailsActivity;
    protected boolean videoReady;
    protected VideoPlayerSubtitleWidget subtitleWidget;
    protected VideoCloseAndFullScreenCallback videoCloseAndFullScreenCallback;
    protected boolean isForceNativeCallback;
    protected ViewGroup rootView;

    /**
     * Set from outside and only handed to subclasses through getNativePlayerCallback.
     */
    private NativePlayerFallback nativePlayerFallback;
    private View progressView;
    private boolean limitedAdTracking;
    private boolean fullScreen;
    /**
     * True from the end of initUI until onVDestroyView, so subclasses can tell whether the views
     * built by initUI exist.
     */
    private boolean viewCreated;

    /**
     * The player for a video: the platform's when forced (the ExoPlayer failed), when configured
     * or for subtitles it alone shows; else the ExoPlayer.
     */
    public static VideoPlayerFragment getFragment(VideoPlayerParams params, boolean isDetailsActivity,
            boolean forceNativePlayer, boolean isLimitedAdTracking) {
        // The platform player is chosen when forced or when VerveUtils says so for these params;
        // otherwise the ExoPlayer fragment is used.
        VideoPlayerFragment fragment = forceNativePlayer || VerveUtils.useNativePlayerForVideoPlayback(params)
                ? NativeVideoPlayerFragment.newInstance(params) : ExoVideoPlayerFragment.newInstance(params);
        // The flags go into the arguments bundle the newInstance call left; setVideoParams
        // replaces the whole bundle, so calling it afterwards would drop them.
        Bundle args = fragment.getArguments();
        args.putBoolean(ARG_DETAILS, isDetailsActivity);
        args.putBoolean(ARG_FORCE_NATIVE, forceNativePlayer);
        args.putBoolean(ARG_LIMITED_AD_TRACKING, isLimitedAdTracking);
        return fragment;
    }

    protected void setVideoParams(VideoPlayerParams params) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAMS, params);
        setArguments(args);
        this.params = params;
    }

    @Override
    public void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        Bundle args = getArguments();
        params = args.getParcelable(ARG_PARAMS);
        isDetailsActivity = args.getBoolean(ARG_DETAILS);
        // The forced-native flag only counts on a fresh creation; a fragment restored from saved
        // state gets false even if it was forced.
        isForceNativeCallback = args.getBoolean(ARG_FORCE_NATIVE) && savedInstanceState == null;
        limitedAdTracking = args.getBoolean(ARG_LIMITED_AD_TRACKING);
        if (savedInstanceState != null) {
            // Only a restore brings back the saved position; a fresh fragment keeps its field's
            // value.
            currentPosition = savedInstanceState.getLong(STATE_POSITION);
        }
    }

    @Override
    public void onVSaveInstanceState(Bundle outState) {
        super.onVSaveInstanceState(outState);
        outState.putLong(STATE_POSITION, currentPosition);
    }

    @Override
    public void onVDestroyView() {
        super.onVDestroyView();
        viewCreated = false;
    }

    @Override
    public void onVDestroy() {
        super.onVDestroy();
        destroy();
    }

    /** Releases the player. */
    protected void destroy() {
        // Subclasses extend this to release their players; the base only drops keep-screen-on.
        setKeepScreenOn(false);
    }

    /** The player's view: the player, its subtitles, a progress view and the error view. */
    protected View initUI() {
        rootView = new VideoPlayerContainer(getActivity());
        rootView.setBackgroundColor(getResources().getColor(R.color.solid_black));
        // The player view and its subtitle widget get the same generated id.
        int videoId = VerveUtils.generateViewId();
        initView(rootView, videoId);
        initSubtitleWidget(rootView, videoId);

        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added after the player and subtitles, so the spinner is drawn above them.
        progressView = new ProgressBar(getActivity());
        rootView.addView(progressView, center);

        // Inflated against rootView without attaching, then added last at full size so it covers
        // everything when shown; it starts hidden.
        errorView = LayoutInflater.from(getActivity()).inflate(R.layout.video_error_layout, rootView, false);
        errorView.setVisibility(View.GONE);
        errorView.findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryAgain();
            }
        });
        errorView.findViewById(R.id.openExternalButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the decoded form of the video URL in the browser through ShareManager.
                ShareManager.getInstance().openBrowser(VerveUtils.decodeVideoUrl(getVideoUrl()).toString(), getActivity());
            }
        });
        rootView.addView(errorView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Set only after every child is added.
        viewCreated = true;
        return rootView;
    }

    /** The VAST ad tag when video ads are on, with the device's facts filled in. */
    protected String getAdTagUrl() {
        // Null when VAST is off; otherwise the device macros in the VAST URL are filled in, with
        // the limited-ad-tracking flag from the arguments.
        return VerveUtils.isVastActive() ? VerveUtils.expandDeviceInfoMacros(VerveUtils.getVastUrl(), limitedAdTracking) : null;
    }

    /** The ad is over once the content plays; without ads that is at once. */
    protected boolean isVideoAdFinished() {
        // True once the content video plays; a subclass that plays no ad reports content at once,
        // so the ad counts as finished.
        return isPlayingContentVideo();
    }

    protected boolean isViewCreated() {
        return viewCreated;
    }

    protected void showErrorView(String message) {
        // Before initUI errorView is null and this does nothing; after it, controlHandler must
        // already be set since it is used without a check.
        if (errorView != null) {
            ((TextView) errorView.findViewById(R.id.errorTextView)).setText(message);
            errorView.setVisibility(View.VISIBLE);
            controlHandler.hide();
        }
    }

    protected void hideError() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    protected void showProgressView() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgressView() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    protected void setKeepScreenOn(boolean keepScreenOn) {
        if (rootView != null) {
            rootView.setKeepScreenOn(keepScreenOn);
        }
    }

    protected NativePlayerFallback getNativePlayerCallback() {
        return nativePlayerFallback;
    }

    public void setNativePlayerFallback(NativePlayerFallback nativePlayerFallback) {
        this.nativePlayerFallback = nativePlayerFallback;
    }

    public void setVideoCloseAndFullScreenCallback(VideoCloseAndFullScreenCallback callback) {
        this.videoCloseAndFullScreenCallback = callback;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void forceHideVideoControls() {
        if (controlHandler != null) {
            controlHandler.hide();
            controlHandler.setEnabled(false);
        }
    }

    public boolean isLimitedAdTracking() {
        return limitedAdTracking;
    }

    public String getVideoTitle() {
        return params.getTitle();
    }

    public String getVideoUrl() {
        return params.getVideoUrl();
    }

    public boolean isLiveStream() {
        return params.isLiveStream();
    }

    private static ContentApiManager capi() {
        return VerveApplication.getInstance().getCAPI();
    }

    @Override
    public void onVideoEnterPlayMode() {
        hideProgressView();
        // The screen stays on from the first play until onError or destroy clears it.
        setKeepScreenOn(true);
        capi().reportOnVideoPlay();
    }

    @Override
    public void onVideoPlayEnd() {
        capi().reportOnVideoPlayEnd();
    }

    @Override
    public void onVideoPaused() {
        capi().reportOnVideoPause();
    }

    @Override
    public void onVideoResumed(boolean fromUser) {
        capi().reportOnVideoResume(fromUser);
    }

    @Override
    public void onError(String error) {
        // Errors let the screen sleep again before being reported.
        setKeepScreenOn(false);
        capi().reportOnVideoError(error);
    }

    @Override
    public void onBufferingStart() {
        capi().reportOnBufferingStart();
    }

    @Override
    public void onBufferingEnd() {
        capi().reportOnBufferingEnd();
    }

    @Override
    public void onSeekStart(int position) {
        capi().reportOnSeekStart(position);
    }

    @Override
    public void onSeekEnd(int position) {
        capi().reportOnSeekEnd(position);
    }

    protected abstract void initVideoControls(View view);

    protected abstract boolean isPlayingContentVideo();

    protected abstract void setIsPlayingContentVideo(boolean isPlayingContentVideo);

    protected abstract void initView(ViewGroup root, int videoId);

    protected abstract void initSubtitleWidget(ViewGroup root, int videoId);

    protected abstract void tryAgain();

    public abstract boolean isVideoPlaying();

    public abstract Point getVideoViewSize();

    public abstract Point getVideoSize();

    public abstract int getVideoDuration();

    public abstract long getVideoCurrentPosition();
}
