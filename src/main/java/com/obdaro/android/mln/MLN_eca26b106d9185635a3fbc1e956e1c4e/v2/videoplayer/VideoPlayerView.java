/*
 * Extends VideoView into a player that passes its lifecycle on to listeners and to registered
 * PlayerCallback objects, and that drives the playback control handler. A small state machine
 * (STOPPED, PAUSED, PLAYING) turns start, pause and completion into play, resume, pause and
 * completed callbacks. After completion, a videoAtEnd flag makes the next start rewind, and makes
 * a seek outside the details screen restart playback. The ready callback, the control handler and
 * the progress-bar callback are held through weak references, and every use checks for null.
 * isDetailsActivity and contentVideoPath decide which controls setVideoPath shows, so both should
 * be set before a path is loaded.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.vervewireless.advert.video.VideoPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class VideoPlayerView extends VideoView implements MediaPlayer.OnCompletionListener, VideoPlayer,
        VideoPlayerControlHandler.PlayerControlHandlerInterface {

    interface VideoPlayerViewListener {
        void onStart(boolean triggeredByUser);

        void onPause();
    }

    interface VideoPlayerViewSeekListener {
        void onSeek(int lastPosition, int newPosition, boolean isDetailsActivity);
    }

    interface VideoReadyCallback {
        void onVideoReadyCallback();
    }

    /**
     * Holds only what the callbacks need: STOPPED makes the next start report play, PAUSED makes
     * it report resume.
     */
    private enum PlaybackState {
        STOPPED,
        PAUSED,
        PLAYING
    }

    private WeakReference<VideoReadyCallback> videoReadyCallbackRef;
    private WeakReference<VideoPlayerControlHandler> controlHandlerRef;
    private WeakReference<VideoProgressBarVisibilityCallback> progressBarCallbackRef;
	private VideoPlayerViewListener stateListener;
	private VideoPlayerViewSeekListener seekListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
    private PlaybackState mPlaybackState;
	/**
	 * Set on completion and cleared by start or seek; while it is set, start rewinds to 0 first.
	 */
	private boolean videoAtEnd;
	
	private boolean isDetailsActivity;
	
	private String contentVideoPath;
    private boolean playingContentVideo;

    /**
     * Callbacks are notified in registration order. The same object can be added twice and then
     * gets each event twice, and remove drops one entry at a time.
     */
    private final List<PlayerCallback> mVideoPlayerCallbacks = new ArrayList<>(1);

	public VideoPlayerView(Context context) {
		super(context);
		init();
	}
	
	public VideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
        mPlaybackState = PlaybackState.STOPPED;
		// The view registers itself with VideoView for completion, so its own bookkeeping always
		// runs. The overridden setter only stores an outside listener, which onCompletion calls in
		// turn.
		super.setOnCompletionListener(this);
	}
	
	public void setStateListener(final VideoPlayerViewListener stateListener) {
		this.stateListener = stateListener;
	}

	public void setSeekListener(final VideoPlayerViewSeekListener seekListener) {
		this.seekListener = seekListener;
	}
	
	@Override
	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
		this.onCompletionListener = l;
	}

	@Override
	public void start() {
		start(true);
        final VideoReadyCallback videoReadyCallback = getVideoReadyCallback();
        if (videoReadyCallback != null) {
            videoReadyCallback.onVideoReadyCallback();
        }

	}

	public void start(boolean triggeredByUser) {
		// Passing true as isDetailsActivity keeps seekTo from restarting playback itself, which
		// would call start again from inside start.
		if (this.videoAtEnd) {
			this.seekTo(0, true);
			this.videoAtEnd = false;
		}
		
		super.start();
		
		if (this.stateListener != null) {
			this.stateListener.onStart(triggeredByUser);
		}

        // Example: a first start goes from STOPPED to PLAYING and reports onPlay. After a pause it
        // goes from PAUSED to PLAYING and reports onResume. A second start while PLAYING reports
        // nothing.
        final PlaybackState oldPlaybackState = mPlaybackState;
        mPlaybackState = PlaybackState.PLAYING;
        switch (oldPlaybackState) {
            case STOPPED:
                videoAdPlayerCallbackOnPlay();
                break;
            case PAUSED:
                videoAdPlayerCallbackOnResume();
                break;
        }
	}

    @Override
    public void play() {
        start();
    }

	@Override
	public void pause() {
		super.pause();
		
		if (this.stateListener != null) {
			this.stateListener.onPause();
		}

        // The next start then reports a resume.
        if (mPlaybackState == PlaybackState.PLAYING) {
            mPlaybackState = PlaybackState.PAUSED;
        }

        // onPause is sent on every call, even when the view was not playing.
        videoAdPlayerCallbackOnPause();
	}
	
	public void seekTo(int msec, final boolean isDetailsActivity) {
		// Both values are read before anything changes: isPlaying before the seek, and videoAtEnd
		// before it is cleared.
		boolean playing = this.isPlaying();
		boolean videoAtEnd = this.videoAtEnd;
		
		this.videoAtEnd = false;
		
		if (this.seekListener != null) {
			// The listener gets the position before the seek and the target position, both in
			// milliseconds.
			this.seekListener.onSeek(getCurrentPosition(), msec, isDetailsActivity);
		}
		
		super.seekTo(msec);
		
		// Seeking after the video finished restarts it outside the details screen, unless it was
		// already playing. For example, completion followed by seekTo(5000) starts playback at 5
		// s.
		if (videoAtEnd && !isDetailsActivity && !playing) {
			this.start();
		}
	}
	
	@Override
	public void seekTo(int msec) {
		seekTo(msec, false);
	}
	
	@Override
    public void disablePlaybackControls() {
        // In the details screen the control handler's enabled state is left unchanged.
        if (!isDetailsActivity) {
            final VideoPlayerControlHandler videoControlHandler = getVideoControlHandler();
            if (videoControlHandler != null) {
                videoControlHandler.setEnabled(false);
            }
        }
	}
	
	@Override
    public void enablePlaybackControls() {
        if (!isDetailsActivity) {
            final VideoPlayerControlHandler videoControlHandler = getVideoControlHandler();
            if (videoControlHandler != null) {
                videoControlHandler.setEnabled(true);
            }
        }
	}

    @Override
    public void addPlayerCallback(final PlayerCallback playerCallback) {
        mVideoPlayerCallbacks.add(playerCallback);
    }

    @Override
    public void removePlayerCallback(PlayerCallback playerCallback) {
        mVideoPlayerCallbacks.remove(playerCallback);
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
		// Set first, so the outside listener already sees the end state and a later start rewinds.
		this.videoAtEnd = true;
		
		if (this.onCompletionListener != null) {
			this.onCompletionListener.onCompletion(mp);
		}
        // STOPPED makes the next start report onPlay rather than onResume.
        mPlaybackState = PlaybackState.STOPPED;
        videoAdPlayerCallbackOnCompleted();
	}

    public void videoAdPlayerCallbackOnPlay() {
        for (final PlayerCallback playerCallback : mVideoPlayerCallbacks) {
            playerCallback.onPlay();
        }
    }

    public void videoAdPlayerCallbackOnPause() {
        for (final PlayerCallback playerCallback : mVideoPlayerCallbacks) {
            playerCallback.onPause();
        }
    }

    public void videoAdPlayerCallbackOnResume() {
        for (final PlayerCallback playerCallback : mVideoPlayerCallbacks) {
            playerCallback.onResume();
        }
    }

    public void videoAdPlayerCallbackOnCompleted() {
        for (final PlayerCallback playerCallback : mVideoPlayerCallbacks) {
            playerCallback.onCompleted();
        }
    }

    public void videoAdPlayerCallbackOnError() {
        for (final PlayerCallback playerCallback : mVideoPlayerCallbacks) {
            playerCallback.onError();
        }
    }

    public void setVideoReadyCallback(final VideoReadyCallback videoReadyCallback) {
        // Held weakly, so the view does not keep the callback alive; once it is collected, start
        // simply skips it.
        videoReadyCallbackRef = new WeakReference<VideoReadyCallback>(videoReadyCallback);
    }

    private VideoReadyCallback getVideoReadyCallback() {
        if (videoReadyCallbackRef == null || videoReadyCallbackRef.get() == null) {
            return null;
        }
        return videoReadyCallbackRef.get();
    }

    private VideoPlayerControlHandler getVideoControlHandler() {
        if (controlHandlerRef == null || controlHandlerRef.get() == null) {
            return null;
        }
        return controlHandlerRef.get();
    }

    public void setVideoPlayerControlHandler(VideoPlayerControlHandler controlHandler) {
        // Held weakly, like the ready callback; every user of the handler checks it for null.
        controlHandlerRef = new WeakReference<VideoPlayerControlHandler>(controlHandler);
    }

    @Override
    public void setVideoPath(String path) {
        // path must not be null, since it is compared with equals below. Outside the details
        // screen, controls are disabled and switched to the mixed-media layout. The progress
        // indicator is shown before the source is set.
        final VideoPlayerControlHandler videoControlHandler = getVideoControlHandler();
        if (videoControlHandler != null && ! isDetailsActivity) {
            videoControlHandler.setEnabled(false);
            videoControlHandler.showControls(VideoPlayerControlHandler.ControlsType.TYPE_MIXED_MEDIA);
        }

        final VideoProgressBarVisibilityCallback progressBarCallback = getProgressBarCallback();
        if (progressBarCallback != null) {
            progressBarCallback.onShowProgress();
        }

        // Only a match sets playingContentVideo; another path does not clear the flag, which only
        // setIsPlayingContentVideo does.
        if (path.equals(contentVideoPath)) {
            playingContentVideo = true;
            if (videoControlHandler != null && isDetailsActivity) {
                // This branch runs only in the details screen, so TYPE_INLINED is the layout
                // chosen.
                videoControlHandler.showControls(isDetailsActivity ?
                        VideoPlayerControlHandler.ControlsType.TYPE_INLINED :
                        VideoPlayerControlHandler.ControlsType.TYPE_MIXED_MEDIA);
            }
        } else {
            if (videoControlHandler != null && isDetailsActivity) {
                videoControlHandler.showControls(VideoPlayerControlHandler.ControlsType.TYPE_AD_PLAYING);
            }
        }

        if (videoControlHandler != null) {
            // Controls are hidden in every case, after their layout has been chosen.
            videoControlHandler.hide();
        }

        super.setVideoPath(path);
    }

    public void setIsDetailsActivity(boolean isDetailsActivity) {
        this.isDetailsActivity = isDetailsActivity;
    }

    public void setContentVideoPath(String contentVideoPath) {
        this.contentVideoPath = contentVideoPath;
    }

    public boolean isPlayingContentVideo() {
        return playingContentVideo;
    }

    public void setIsPlayingContentVideo(boolean isPlayingContentVideo) {
        this.playingContentVideo = isPlayingContentVideo;
    }

    public void setProgressBarCallback(VideoProgressBarVisibilityCallback progressBarCallback) {
        progressBarCallbackRef = new WeakReference<VideoProgressBarVisibilityCallback>(progressBarCallback);
    }

    public VideoProgressBarVisibilityCallback getProgressBarCallback() {
        return progressBarCallbackRef != null && progressBarCallbackRef.get() != null
                ? progressBarCallbackRef.get()
                : null;
    }
}
