/*
 * Plays video through a VerveExoPlayer wrapper and also acts as the custom VideoPlayer that an
 * AdVideoView drives, so the same surface shows ads and then the content video. The first
 * onVResume builds the player and asks the ad view to request ads. The ad view then calls
 * setVideoPath for each ad URL and for the content URL, and each call rebuilds the player as
 * needed and prepares it with a renderer builder chosen by stream type. Player state events come
 * back through onStateChanged, which updates the progress and control views and relays play,
 * pause, completion and error to the registered PlayerCallbacks. The player and playerControl are
 * always created and released as a pair. mPlaybackState and currentPosition carry playback across
 * pauses.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveFragmentActivity;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.VideoSurfaceView;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.metadata.GeobMetadata;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.PrivMetadata;
import com.google.android.exoplayer.metadata.TxxxMetadata;
import com.vervewireless.advert.video.AdVideoView;
import com.vervewireless.advert.video.VideoPlayer;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExoVideoPlayerFragment extends VideoPlayerFragment implements SurfaceHolder.Callback,
        VerveExoPlayer.Listener, VerveExoPlayer.TextListener,
        VerveExoPlayer.Id3MetadataListener, AudioCapabilitiesReceiver.Listener, VideoPlayer {

    /**
     * Shared by every instance of this fragment. The static block restricts it to accepting
     * cookies only from the server that set them.
     */
    private static final CookieManager defaultCookieManager = new CookieManager();
    /**
     * Bundle key under which autoPlay survives recreation. It is written in onVSaveInstanceState
     * and read back in onVCreate.
     */
    private static final String EXO_AUTOPLAY = "ExoPlayerAutoPlay";

    static {
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Covering view from the exo_player layout. It is shown on pause in the details activity and
     * hidden again on resume or when the first video size arrives.
     */
    private View shutterView;
    /**
     * Built in code rather than inflated, then handed to the ad view as its player surface. Its
     * aspect ratio follows onVideoSizeChanged.
     */
    private VideoSurfaceView surfaceView;

    private SurfaceHolder surfaceHolder;
    private VerveExoPlayer player;
    private ExoPlayerControl playerControl;

    /**
     * Set when a player is created or reports an error. prepare() calls player.prepare() only
     * while this is true and then clears it, so a later builder on the same player is not prepared
     * again until it is reset.
     */
    private boolean playerNeedsPrepare;

    private boolean autoPlay;

    /**
     * True from onVPause until the next onVResume. While it is set, STATE_READY events leave the
     * progress and control views alone.
     */
    private boolean isFromPause;

    /**
     * Last size from onVideoSizeChanged. getVideoSize returns null while either value is zero.
     */
    private int videoWidth, videoHeight;

    private boolean subtitleWidgetEnabled;

    /**
     * Used to store a list of video player callbacks called from the VideoPlayer interface.
     */
    private List<VideoPlayer.PlayerCallback> videoPlayerCallbacks;
    /**
     * Set on STATE_BUFFERING. Once set, each later STATE_READY outside a pause reports the end of
     * buffering and keeps the screen on.
     */
    private boolean isBuffering;

    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * Latest value from the receiver, passed only to the DASH renderer builder. It stays null
     * until the first change is reported.
     */
    private AudioCapabilities audioCapabilities;

    /**
     * Drives which ad callback fires. play() reports onPlay from STOPPED and onResume from PAUSED,
     * and pause() from PAUSED resumes instead.
     */
    private enum PlaybackState {STOPPED, PAUSED, PLAYING}

    private PlaybackState mPlaybackState = PlaybackState.STOPPED;
    /**
     * True once setVideoPath gets the content URL rather than an ad URL. It lets content errors
     * reach the error view even before the ad flow reports that it has finished.
     */
    protected boolean playingContentVideo;

    /**
     * Params are stored before any lifecycle call, because onVCreate and initView read them.
     */
    public static ExoVideoPlayerFragment newInstance(VideoPlayerParams params) {
        ExoVideoPlayerFragment f = new ExoVideoPlayerFragment();
        f.setVideoParams(params);
        return f;
    }

    @Override
    public void onVCreate(Bundle savedInstanceState) {
        // A saved bundle takes priority over params, so an autoPlay set by tryAgain survives
        // recreation.
        super.onVCreate(savedInstanceState);
        if (savedInstanceState != null) {
            autoPlay = savedInstanceState.getBoolean(EXO_AUTOPLAY);
        } else {
            autoPlay = params.isAutoPlay();
        }

        // Created here because onVResume registers the receiver and destroy clears the callback
        // list.
        videoPlayerCallbacks = new ArrayList<>(1);
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getActivity().getApplicationContext(), this);
        setDefaultCookieManager();
    }

    private void setDefaultCookieManager() {
    }

    @Override
    public void onVResume() {
        super.onVResume();
        audioCapabilitiesReceiver.register();

        isFromPause = false;
        // On the first resume the player is built and the ad request starts. The ad view then
        // drives playback through setVideoPath.
        if (player == null) {
            initExoPlayer();
            mAdVideo.requestAndPlayAds();
            videoAdRequested = true;
        } else {
            if (isVideoAdFinished()) {
                // While the error view is showing, nothing is restored, so the error stays on
                // screen.
                if (errorView == null || errorView.getVisibility() != View.VISIBLE) {
                    // Make sure the video surface is not hidden while other content is displayed
                    shutterView.setVisibility(View.GONE);
                    // Reconnect the player controls after video is returned from background
                    if (playerControl != null && !playerControl.isVideoAtEnd()) {
                        // Seeks to the position captured in onVPause. This is skipped at the end
                        // of the video so the ended state remains.
                        playerControl.seekInternalTo((int) currentPosition);
                        hideProgressView();
                    }
                    controlHandler.show();
                }
            } else {
                // The ad flow is not finished, so ad playback restarts from the saved position.
                showProgressView();
                playerControl.start();
                playerControl.seekInternalTo((int) currentPosition);
                player.setPlayWhenReady(true);
            }
        }

        // Runs in every branch and undoes the shutter that onVPause shows in the details activity.
        shutterView.setVisibility(View.GONE);
    }

    @Override
    public void onVPause() {
        super.onVPause();

        isFromPause = true;
        if (player != null) {
            if (playerControl != null && playerControl.isPlaying()) {
                // Marking PAUSED makes a later play() report onResume rather than onPlay.
                mPlaybackState = PlaybackState.PAUSED;
                playerControl.pause();
            }
            // The position is kept only once some data has buffered. Otherwise currentPosition
            // keeps its earlier value.
            if (player.getBufferedPercentage() > 0) {
                currentPosition = player.getCurrentPosition();
            }
        }
        if (isDetailsActivity) {
            shutterView.setVisibility(View.VISIBLE);
        }

        if (!isVideoAdFinished()) {
            // While ads are still running, the ad view stores its own position so it can continue
            // after resume.
            mAdVideo.savePosition();
        }

        // Balances the register() call in onVResume.
        audioCapabilitiesReceiver.unregister();
    }

    /**
     * Reuses a player that is still held. reinitExoPlayer releases first so that a fresh player is
     * built. It seeks to currentPosition before any renderer builder is set and installs a new
     * ExoPlayerControl in the control handler. It does not prepare; setVideoPath and tryAgain do
     * that through prepare().
     */
    private void initExoPlayer() {
        mPlaybackState = PlaybackState.STOPPED;
        if (player == null) {
            player = new VerveExoPlayer();
        }
        playerNeedsPrepare = true;
        player.addListener(this);
        player.setTextListener(this);
        player.setMetadataListener(this);
        player.seekTo(currentPosition);
        playerControl = new ExoPlayerControl(player.getPlayer(), new VideoViewStateListener());
        controlHandler.setPlayerControl(playerControl);
    }

    /**
     * Installs a new renderer builder on every call, but prepares only when playerNeedsPrepare is
     * set. The surface is attached here too, because surfaceCreated fires only when the surface is
     * first created. The method then starts playback, marks PLAYING and sends onPlay to the ad
     * callbacks.
     */
    private void prepare(int streamType, String videoUrl) {
        player.setRendererBuilder(getRendererBuilder(this, streamType, videoUrl));
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }

        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(true);
        mPlaybackState = PlaybackState.PLAYING;
        videoAdPlayerCallbackOnPlay();
    }

    private void reinitExoPlayer() {
        // The order matters: release nulls the player, so initExoPlayer builds a new
        // VerveExoPlayer instead of reusing the released one.
        releasePlayer();
        initExoPlayer();
    }

    private void releasePlayer() {
        // The control is detached first so the handler stops driving a player that is about to be
        // released. With no player, only the references are cleared.
        controlHandler.setPlayerControl(null);
        if (player != null) {
            player.release();
            player = null;
        }
        playerControl = null;
    }

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view holding the video and its controls
        View view = initUI();
        // Create the handler managing the video control views
        initVideoControls(view);

        // Ads play first, so in the details activity the controls start in the ad layout.
        if (isDetailsActivity) {
            controlHandler.showControls(VideoPlayerControlHandler.ControlsType.TYPE_AD_PLAYING);
        }
        return view;
    }

    @Override
    protected void destroy() {
        // Releases the player and drops every ad callback before the base teardown runs.
        releasePlayer();
        videoPlayerCallbacks.clear();
        super.destroy();
    }

    @Override
    protected void initVideoControls(View view) {
        // Full screen and close are forwarded to videoCloseAndFullScreenCallback when it is set.
        // Toggle play only updates the tracked state.
        controlHandler = new VideoPlayerControlHandler(view.findViewById(R.id.video_controls), this,
                new VideoPlayerControlHandler.VideoControlCallback() {
                    @Override
                    public void toggleFullScreen() {
                        if (videoCloseAndFullScreenCallback != null) {
                            videoCloseAndFullScreenCallback.onToggleFullScreenVideo();
                        }
                    }

                    @Override
                    public void onTogglePlay() {
                        // Only the tracked state changes, so later play() and pause() calls report
                        // the right ad callback. STOPPED and PLAYING both become PAUSED.
                        if (mPlaybackState == PlaybackState.PAUSED) {
                            mPlaybackState = PlaybackState.PLAYING;
                        } else {
                            mPlaybackState = PlaybackState.PAUSED;
                        }
                    }

                    @Override
                    public void onCloseVideo() {
                        if (videoCloseAndFullScreenCallback != null) {
                            videoCloseAndFullScreenCallback.onCloseVideo();
                        }
                    }
                }, false);
    }

    @Override
    protected boolean isPlayingContentVideo() {
        return playingContentVideo;
    }

    @Override
    protected void setIsPlayingContentVideo(boolean isPlayingContentVideo) {
        this.playingContentVideo = isPlayingContentVideo;
    }

    @Override
    protected void initView(final ViewGroup root,
                            final int video_id) {
        // Add to the root the extra views needed to play video using ExoPlayer
        View exoPlayerView = LayoutInflater.from(root.getContext()).inflate(R.layout.exo_player, root);
        // inflate with a non-null root attaches the layout and returns the root itself, so
        // video_id is set on root. initSubtitleWidget later searches under that id.
        exoPlayerView.setId(video_id);
        // The VideoSurfaceView is created here and handed to the ad view below. Its holder
        // callbacks attach the surface to the player and clear it again.
        surfaceView = new VideoSurfaceView(root.getContext());

        shutterView = exoPlayerView.findViewById(R.id.shutter);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // The ad view gets the ad tag and the content path, and this fragment becomes its custom
        // player. It then calls back into play, pause, setVideoPath and the other VideoPlayer
        // methods below.
        mAdVideo = (AdVideoView) exoPlayerView.findViewById(R.id.adVideoView);
        mAdVideo.setEnableUserAdPause(false);
        mAdVideo.setAdTagUrl(getAdTagUrl());
        mAdVideo.setContentVideoPath(params.getVideoUrl());
        mAdVideo.setCustomVideoPlayer(surfaceView, this);
    }

    @Override
    protected void initSubtitleWidget(final ViewGroup rootView,
                                      final int video_id) {
        // Initialize the view displaying the CC - works with exo-player
        subtitleWidget = (VideoPlayerSubtitleWidget) rootView.findViewById(video_id).findViewById(R.id.subtitleWidget);
        subtitleWidget.setDefaultSubtitleStyle();
    }

    /**
     * These fan-out helpers notify every registered ad callback in the order added. With none
     * registered they do nothing.
     */
    public void videoAdPlayerCallbackOnPlay() {
        for (VideoPlayer.PlayerCallback playerCallback : videoPlayerCallbacks) {
            playerCallback.onPlay();
        }
    }

    public void videoAdPlayerCallbackOnPause() {
        for (VideoPlayer.PlayerCallback playerCallback : videoPlayerCallbacks) {
            playerCallback.onPause();
        }
    }

    public void videoAdPlayerCallbackOnResume() {
        for (VideoPlayer.PlayerCallback playerCallback : videoPlayerCallbacks) {
            playerCallback.onResume();
        }
    }

    public void videoAdPlayerCallbackOnCompleted() {
        for (VideoPlayer.PlayerCallback playerCallback : videoPlayerCallbacks) {
            playerCallback.onCompleted();
        }
    }

    public void videoAdPlayerCallbackOnError() {
        for (VideoPlayer.PlayerCallback playerCallback : videoPlayerCallbacks) {
            playerCallback.onError();
        }
    }

    //----------------------------------------------------------------------------------------------
    // VideoPlayer Overriden methods
    //----------------------------------------------------------------------------------------------
    @Override
    public void play() {
        // Does nothing until initExoPlayer has created a control. When the state is already
        // PLAYING, no callback fires.
        if (playerControl != null) {

            playerControl.start();

            switch (mPlaybackState) {
                case STOPPED:
                    videoAdPlayerCallbackOnPlay();
                    break;
                case PAUSED:
                    videoAdPlayerCallbackOnResume();
                    break;
            }

            mPlaybackState = PlaybackState.PLAYING;
        }
    }

    @Override
    public void pause() {
        if (playerControl != null) {
            // Acts as a toggle: a second pause resumes through play(), which reports onResume.
            if (mPlaybackState == PlaybackState.PAUSED) {
                play();
            } else {
                playerControl.pause();
                videoAdPlayerCallbackOnPause();
                mPlaybackState = PlaybackState.PAUSED;
            }
        }

    }

    @Override
    public void stopPlayback() {
    }

    @Override
    public int getCurrentPosition() {
        // Converts the player's long millisecond position to int and returns 0 when there is no
        // player.
        return (player != null) ? (int) player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (playerControl != null) {
            // Ignored when there is no control, for example after releasePlayer.
            playerControl.seekInternalTo(msec);
        }
    }

    @Override
    public int getDuration() {
        return (player != null) ? (int) player.getDuration() : 0;
    }

    @Override
    public void disablePlaybackControls() {
        // In the details activity the enabled state of the controls is left unchanged.
        if (!isDetailsActivity) {
            controlHandler.setEnabled(false);
        }
    }

    @Override
    public void enablePlaybackControls() {
        if (!isDetailsActivity) {
            controlHandler.setEnabled(true);
        }
    }

    @Override
    public void setVideoPath(String videoPath) {
        // The ad view calls this for both ad and content URLs, and the two are told apart by
        // comparing against the params URL.
        if (!isDetailsActivity) {
            controlHandler.setEnabled(false);
            controlHandler.showControls(VideoPlayerControlHandler.ControlsType.TYPE_MIXED_MEDIA);
        }
        showProgressView();
        if (params.getVideoUrl().equals(videoPath)) {
            // For content, the player that played the ads is replaced only when an ad tag is set.
            // Otherwise the player from onVResume is prepared directly, with the stream type from
            // params.
            if (!TextUtils.isEmpty(getAdTagUrl())) {
                reinitExoPlayer();
            }

            playingContentVideo = true;
            prepare(params.getStreamType(), videoPath);

            if (isDetailsActivity) {
                // Inside this branch isDetailsActivity is true, so TYPE_INLINED is what gets
                // shown.
                controlHandler.showControls(isDetailsActivity ? VideoPlayerControlHandler.ControlsType.TYPE_INLINED : VideoPlayerControlHandler.ControlsType.TYPE_MIXED_MEDIA);
            }
        } else {
            if (isDetailsActivity) {
                controlHandler.showControls(VideoPlayerControlHandler.ControlsType.TYPE_AD_PLAYING);
            }

            // Each ad URL gets a fresh player, so the previous ad's renderers are not reused.
            reinitExoPlayer();

            // TYPE_OTHER uses the default renderer, TYPE_MP4 the mp4 extractor renderer
            int streamType = VideoPlayerParams.TYPE_OTHER;
            // Matches ".mp4" anywhere in the path, so "clip.mp4?x=1" gets TYPE_MP4. A null or
            // empty path stays on TYPE_OTHER.
            if (!TextUtils.isEmpty(videoPath) && videoPath.contains(".mp4")) {
                streamType = VideoPlayerParams.TYPE_MP4;
            }
            prepare(streamType, videoPath);
        }
    }

    @Override
    public void addPlayerCallback(VideoPlayer.PlayerCallback playerCallback) {
        // The list accepts the same callback more than once, and it is then notified once per
        // entry. Removal drops a single entry.
        videoPlayerCallbacks.add(playerCallback);
    }

    @Override
    public void removePlayerCallback(VideoPlayer.PlayerCallback playerCallback) {
        videoPlayerCallbacks.remove(playerCallback);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthAspectRatio) {
        // The first size report means frames are coming, so the shutter is removed.
        shutterView.setVisibility(View.GONE);
        videoWidth = width;
        videoHeight = height;
        // Set the aspect ratio to prevent video stretch
        surfaceView.setVideoWidthHeightRatio(height == 0 ? 1 : (width * pixelWidthAspectRatio) / height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without a player, the surface is attached later in prepare().
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Do nothing.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Blocks until the player has stopped using the surface, before the surface is torn
            // down.
            player.blockingClearSurface();
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Logger.logDebug(String.format("ExoPlayer - onPlayerStateChanged: playWhenReady: %b, playbackState: %d", playWhenReady, playbackState));

        // BUFFERING shows progress. ENDED marks the control as at its end, which onVResume checks,
        // and resets to STOPPED so the next play() reports onPlay. READY acts only when the view
        // exists and no pause is in effect; it enables the controls for the details activity or
        // content but not for ads, and reports the start once the ad flow has finished. IDLE
        // clears videoReady.
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                isBuffering = true;
                showProgressView();
                onBufferingStart();
                break;
            case ExoPlayer.STATE_ENDED:
                setKeepScreenOn(false);
                playerControl.setVideoAtEnd(true);
                if (!isDetailsActivity) {
                    controlHandler.show();
                }
                mPlaybackState = PlaybackState.STOPPED;
                videoAdPlayerCallbackOnCompleted();
                onVideoPlayEnd();
                break;
            case ExoPlayer.STATE_READY:
                if (isViewCreated() && !isFromPause) {
                    hideProgressView();
                    if (isDetailsActivity || isPlayingContentVideo()) {
                        controlHandler.setEnabled(true);
                    }
                    if (isBuffering) {
                        onBufferingEnd();
                        setKeepScreenOn(true);
                    }
                    if (isVideoAdFinished()) {
                        videoReady = true;
                        onVideoEnterPlayMode();
                        playerControl.reportStart(false);
                    }
                }
                break;
            case ExoPlayer.STATE_IDLE:
                videoReady = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        exoPlayerError("Player Error: " + e.getMessage());
        // Forces the next prepare() call to prepare the player again.
        playerNeedsPrepare = true;
    }

    /**
     * Ad callbacks always get onError. User-facing handling happens only for content. A message
     * containing 403, such as "Player Error: Response code: 403", switches to the native player
     * fallback instead of the error view.
     */
    private void exoPlayerError(String error) {
        // Call the error in the content ad callback
        videoAdPlayerCallbackOnError();

        // Call the error in the content active play mode only ( no ad errors )
        if (isVideoAdFinished() || playingContentVideo) {
            // Check if this is a auth or any other error
            if (!TextUtils.isEmpty(error) && error.contains("403")) {
                NativePlayerFallback nativePlayerCallback = getNativePlayerCallback();
                if (nativePlayerCallback != null) {
                    nativePlayerCallback.onNativePlayerFallback((VerveFragmentActivity) getActivity());
                }
            } else {
                hideProgressView();
                showErrorView(error);
                onError(error);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Player size, duration and position
    //----------------------------------------------------------------------------------------------
    @Override
    public int getVideoDuration() {
        // Returns the same value as getDuration: the player's duration cast to int, or 0 without a
        // player.
        return (player != null) ? (int) player.getDuration() : 0;
    }

    @Override
    public Point getVideoViewSize() {
        // Returns null until the surface has been laid out with a positive width and height.
        Point viewSize = null;
        int w = surfaceView.getWidth();
        int h = surfaceView.getHeight();
        if (w > 0 && h > 0) {
            viewSize = new Point(w, h);
        }
        return viewSize;
    }

    @Override
    public Point getVideoSize() {
        // Returns null without a player or before a size has been reported.
        return (player != null && videoWidth > 0 && videoHeight > 0) ? new Point(videoWidth, videoHeight) : null;
    }

    @Override
    public long getVideoCurrentPosition() {
        // Unlike getCurrentPosition, this reads the player without a null check and returns the
        // raw long.
        return player.getCurrentPosition();
    }

    @Override
    protected void tryAgain() {
        hideError();
        surfaceView.setVisibility(View.VISIBLE);
        shutterView.setVisibility(View.GONE);
        showProgressView();
        autoPlay = true;
        reinitExoPlayer();
        if (videoAdRequested) {
            prepare(params.getStreamType(), params.getVideoUrl());
        }

        if (currentPosition > 0) {
            playerControl.startFromPosition((int) currentPosition);
        }
    }

    @Override
    public boolean isVideoPlaying() {
        // STATE_READY counts even while paused, because readiness and play-when-ready are separate
        // in ExoPlayer.
        return (player != null && player.getPlaybackState() == ExoPlayer.STATE_READY);
    }

    @Override
    public void onSeekEnd(int msec) {
        super.onSeekEnd(msec);
    }

    @Override
    public void onVSaveInstanceState(Bundle outState) {
        super.onVSaveInstanceState(outState);
        // Lets onVCreate restore autoPlay instead of reading it from params.
        outState.putBoolean(EXO_AUTOPLAY, autoPlay);
    }

    //----------------------------------------------------------------------------------------------
    // ExoPlayer related listeners to handle events related to displaying ID3 tags or captions
    //----------------------------------------------------------------------------------------------
    @Override
    public void onText(String text) {
        // The first caption turns the widget on using the saved CC preference. Later captions only
        // replace the text.
        if (!subtitleWidgetEnabled) {
            enableSubtitleWidget(true);
        }
        if (subtitleWidget != null) {
            subtitleWidget.setText(text);
        }
    }

    MetadataTrackRenderer.MetadataRenderer<Map<String, Object>> getId3MetadataRenderer() {
        // Adapts the renderer's metadata interface to onId3Metadata, so a renderer builder can
        // deliver ID3 frames to this fragment.
        return new MetadataTrackRenderer.MetadataRenderer<Map<String, Object>>() {
            @Override
            public void onMetadata(Map<String, Object> metadata) {
                onId3Metadata(metadata);
            }
        };
    }

    @Override
    public void onId3Metadata(Map<String, Object> metadata) {
        // Only logs. Each value is cast according to its key: TXXX, PRIV and GEOB get their fields
        // logged, and any other key is logged by name only.
        for (Map.Entry<String, Object> entry : metadata.entrySet()) {
            if ("TXXX".equals(entry.getKey())) {
                TxxxMetadata txxxMetadata = (TxxxMetadata) entry.getValue();
                Logger.logDebug(String.format("Exo Player - ID3 TimedMetadata %s: description=%s, value=%s",
                        "TXXX", txxxMetadata.description, txxxMetadata.value));
            } else if ("PRIV".equals(entry.getKey())) {
                PrivMetadata privMetadata = (PrivMetadata) entry.getValue();
                Logger.logDebug(String.format("Exo Player - ID3 TimedMetadata %s: owner=%s",
                        "PRIV", privMetadata.owner));
            } else if ("GEOB".equals(entry.getKey())) {
                GeobMetadata geobMetadata = (GeobMetadata) entry.getValue();
                Logger.logDebug(String.format("Exo Player - ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                        "GEOB", geobMetadata.mimeType, geobMetadata.filename, geobMetadata.description));
            } else {
                Logger.logDebug(String.format("Exo Player - ID3 TimedMetadata %s", entry.getKey()));
            }
        }
    }

    /**
     * Enable / disable subtitle widget and default controls
     */
    public void enableSubtitleWidget(boolean enable) {
        // Enabling reads the saved CC preference, shows the CC button and installs a listener that
        // saves the user's choice and shows or hides the widget. Disabling hides both.
        if (enable) {
            subtitleWidgetEnabled = true;
            // Get preference if CC is on or off
            final boolean ccOn = SettingsManager.getInstance().isVideoPlayerCCOn();
            subtitleWidget.setVisibility(ccOn ? View.VISIBLE : View.GONE);
            controlHandler.setCCButtonOn(ccOn);
            controlHandler.setCCButtonVisibility(View.VISIBLE);
            controlHandler.setSubtitleChangeListener(new VideoPlayerControlHandler.OnCCButtonChangeListener() {
                @Override
                public void onCCOn() {
                    SettingsManager.getInstance().setVideoPlayerCCOn(true);
                    subtitleWidget.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCCOff() {
                    SettingsManager.getInstance().setVideoPlayerCCOn(false);
                    subtitleWidget.setVisibility(View.GONE);
                }
            });
        } else {
            subtitleWidgetEnabled = false;
            subtitleWidget.setVisibility(View.GONE);
            controlHandler.setCCButtonVisibility(View.GONE);
        }
    }

    /**
     * Called when the audio capabilities of the device change.
     */
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // A null stored value never equals the argument, so the first report is always stored.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        // Without a player, or when the capabilities differ, they are stored for the next DASH
        // builder. Otherwise the player is told it is not backgrounded.
        if (player == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
        } else if (player != null) {
            player.setBackgrounded(false);
        }
    }

    /**
     * The user agent comes from the http.agent system property. For example, setVideoPath with
     * "ad.mp4" yields TYPE_MP4, which maps to the extractor builder with an Mp4Extractor.
     */
    public VerveExoPlayer.RendererBuilder getRendererBuilder(ExoVideoPlayerFragment exoPlayerFragment, int streamType, String videoUrl) {
        String userAgent = System.getProperty("http.agent");

        // The MP4 type uses the extractor. Every other value, including TYPE_OTHER, uses the
        // default builder.
        switch (streamType) {
            case VideoPlayerParams.TYPE_SS:
                return new ExoSmoothStreamingRendererBuilder(exoPlayerFragment, userAgent, videoUrl);
            case VideoPlayerParams.TYPE_HLS:
                return new ExoHlsRendererBuilder(userAgent, videoUrl);
            case VideoPlayerParams.TYPE_DASH:
                return new ExoDashRendererBuilder(userAgent, videoUrl, audioCapabilities);
            case VideoPlayerParams.TYPE_MP4:
                return new ExoExtractorRendererBuilder(exoPlayerFragment, userAgent, Uri.parse(videoUrl), new Mp4Extractor());
            default:
                return new ExoDefaultRendererBuilder(exoPlayerFragment.getActivity(), Uri.parse(videoUrl));
        }
    }
}
