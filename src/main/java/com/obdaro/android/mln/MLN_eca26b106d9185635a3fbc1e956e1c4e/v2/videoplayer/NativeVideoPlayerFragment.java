/*
 * Plays a content video through a VideoPlayerView that an AdVideoView also uses as its custom
 * player, so ads can run before the content in the same view. initView builds both views, and
 * initVideoControls and initVideoPlayer then dereference video, so video must already exist when
 * they run. The fragment receives MediaPlayer prepared, completion, error and info callbacks, plus
 * ready and progress callbacks from the view, and turns them into progress, error and control
 * state. Pause, resume, rotation and full-screen toggles keep the playback position in
 * currentPosition and videoLastPosition so playback continues where it stopped.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.vervewireless.advert.video.AdVideoView;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class NativeVideoPlayerFragment extends VideoPlayerFragment implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		VideoPlayerView.VideoReadyCallback, VideoProgressBarVisibilityCallback {

	/**
	 * Shared by the ad view and the controls; destroy sets it to null, which is why the getters
	 * check it before use.
	 */
	private VideoPlayerView video;
	/**
	 * Position saved before a configuration change or full-screen toggle; onPrepared seeks back to
	 * it and resets it to 0, and 0 means there is nothing to restore.
	 */
	private int videoLastPosition;

	/**
	 * Held weakly so this fragment does not keep the MediaPlayer reachable; getVideoSize treats a
	 * cleared reference as "no size known".
	 */
	private WeakReference<MediaPlayer> mediaPlayer;

	// ==============================================================================================================
	// View & FragmentFactory related
	// ==============================================================================================================
	public static NativeVideoPlayerFragment newInstance(final VideoPlayerParams params) {
		final NativeVideoPlayerFragment f = new NativeVideoPlayerFragment();
		f.setVideoParams(params);
		return f;
	}

	// --------------------------------------------------------------------------------------------------------------
	// Lifecycle
	// --------------------------------------------------------------------------------------------------------------

	@Override
	public void onVResume() {
		super.onVResume();

		hideError();

		// Three cases: a pending forced ad request, content already playing after the ad, or an ad
		// that still has to start or resume.
		if (isForceNativeCallback) {
			isForceNativeCallback = false;
			videoAdRequested = true;
			mAdVideo.requestAndPlayAds();
		} else if (isVideoAdFinished() && isPlayingContentVideo())  {
			// A buffer above 0 means content was already loaded, so it counts as ready at once;
			// otherwise readiness waits for onVideoReadyCallback or onPrepared.
			if (video.getBufferPercentage() > 0) {
				onVideoReady();
			} else {
				videoReady = false;
			}
			video.resume();
			// Restores the position saved by onVPause; 0 means none was saved, for example when
			// nothing was buffered at pause time.
			if (currentPosition > 0) {
				video.seekTo((int) currentPosition, true);
			}
			controlHandler.show();
		} else {
			// Make sure that in case we left the app when video ad is playing we do play it back right on application showing again.
			if (!videoAdRequested) {
				mAdVideo.requestAndPlayAds();
				videoAdRequested = true;
			} else {
				// The ad was already requested on an earlier resume, so it is resumed rather than
				// requested a second time.
				mAdVideo.resume();
			}
		}

	}

	@Override
	public void onVPause() {
		super.onVPause();

		// Once the ad is finished only the content view is paused; while the ad runs, mAdVideo
		// stores its own position for the next resume.
		if (isVideoAdFinished()) {
			video.pause();

			// Position is kept only if something was buffered, so a pause before loading leaves
			// the previous currentPosition untouched.
			if (video.getBufferPercentage() > 0)
				currentPosition = video.getCurrentPosition();
		} else {
			mAdVideo.savePosition();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Captured before the base class handles the change, so onPrepared can seek back to it
		// once the player is prepared again.
		videoLastPosition = video.getCurrentPosition();

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onVCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// initVideoControls and initVideoPlayer both dereference video, so they must run after
		// initUI.
		final View view = initUI();
		initVideoControls(view);
		initVideoPlayer();

		return view;
	}

	@Override
	protected void initVideoControls(View view) {

		// Controls are inflated without a parent and then laid over the video, centred and filling
		// the root.
		final View controlsView = LayoutInflater.from(view.getContext()).inflate(R.layout.video_player_controls, null);
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootView.addView(controlsView, params);

		controlHandler = new VideoPlayerControlHandler(controlsView, this,
				new VideoPlayerControlHandler.VideoControlCallback() {
					@Override
					public void toggleFullScreen() {
						// Saved so the player returns to the same spot after the full-screen
						// switch, through the same restore path that onPrepared uses after
						// rotation.
						videoLastPosition = video.getCurrentPosition();
						if (videoCloseAndFullScreenCallback != null) {
							videoCloseAndFullScreenCallback.onToggleFullScreenVideo();
						}
					}

					@Override
					public void onTogglePlay() {

					}

					@Override
					public void onCloseVideo() {
						if (videoCloseAndFullScreenCallback != null) {
							videoCloseAndFullScreenCallback.onCloseVideo();
						}
					}

				}, true);

		video.setVideoPlayerControlHandler(controlHandler);
		controlHandler.setPlayerControl(video);

		// On the details screen the controls start in the ad-playing layout.
		if (isDetailsActivity) {
			controlHandler.showControls(VideoPlayerControlHandler.ControlsType.TYPE_AD_PLAYING);
		}
	}

	@Override
	protected boolean isPlayingContentVideo() {
		return video != null ? video.isPlayingContentVideo() : false;
	}

	@Override
	protected void setIsPlayingContentVideo(boolean isPlayingContentVideo) {
		if (video != null) {
			video.setIsPlayingContentVideo(isPlayingContentVideo);
		}
	}

	@Override
	protected void destroy() {
		// The view is suspended before it is dropped; afterwards the getters see null and return
		// their defaults.
		video.suspend();
		video = null;

		super.destroy();
	}

	private void initVideoPlayer() {
		video.setOnPreparedListener(this);
		video.setOnErrorListener(this);
		// Autoplay is skipped on the details screen even when the params ask for it.
		if (params.isAutoPlay() && !isDetailsActivity) {
			video.start(false);
		}
	}

	@Override
	protected void initView(final ViewGroup root, int video_id) {
		video = new VideoPlayerView(root.getContext());
		video.setProgressBarCallback(this);
		video.setIsDetailsActivity(isDetailsActivity);
		video.setContentVideoPath(getVideoUrl());
		video.setVideoReadyCallback(this);
		video.setId(video_id);
		video.setStateListener(new VideoViewStateListener());
		video.setOnCompletionListener(this);

		final RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// The ad view wraps the content: it gets the same content path, uses video as its custom
		// player, and is the view added to the root.
		mAdVideo = new AdVideoView(root.getContext());
		mAdVideo.setEnableUserAdPause(false);
		// With a forced native callback no ad tag is set here; onVResume then requests ads
		// directly.
		if (!isForceNativeCallback) {
			mAdVideo.setAdTagUrl(getAdTagUrl());
		}
		mAdVideo.setContentVideoPath(getVideoUrl());
		mAdVideo.setCustomVideoPlayer(video, video);
		rootView.addView(mAdVideo, videoParams);
	}

	@Override
	protected void initSubtitleWidget(final ViewGroup rootView, int video_id) {
		subtitleWidget = new VideoPlayerSubtitleWidget(rootView.getContext());
		subtitleWidget.setDefaultSubtitleStyle();

		final RelativeLayout.LayoutParams subtitleWidgetParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Aligned to the video's left, right and bottom edges by id, so subtitles sit over the
		// lower part of the picture.
		subtitleWidgetParams.addRule(RelativeLayout.ALIGN_LEFT, video_id);
		subtitleWidgetParams.addRule(RelativeLayout.ALIGN_RIGHT, video_id);
		subtitleWidgetParams.addRule(RelativeLayout.ALIGN_BOTTOM, video_id);

		rootView.addView(subtitleWidget, subtitleWidgetParams);
	}

	private void onVideoReady() {
		// Readiness is set only for content: while an ad is running, or once the view is gone,
		// videoReady stays as it was.
		if(isViewCreated() && isVideoAdFinished()) {
			videoReady = true;
		}
	}


	@Override
	public boolean isVideoPlaying() {
		return video == null ? false : video.isPlaying();
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		// Callbacks that arrive after the view is gone are ignored.
		if(isViewCreated()) {
			mediaPlayer = new WeakReference<MediaPlayer>(mp);

			onVideoReady();
			if (video.isPlaying()) {
				onVideoEnterPlayMode();
			}

			final String videoUrl = params.getVideoUrl();
			// Subtitles load only for URLs ending in "mp4", compared in lower case so "MP4"
			// matches too, and only when the setting allows it.
			if (!TextUtils.isEmpty(videoUrl) && videoUrl.toLowerCase(Locale.getDefault()).endsWith("mp4")
					&& VerveUtils.areSubtitlesMP4Enabled()) {
				loadSubtitles(mp);

			}

			// The info listener is attached to each prepared player, so render-start and buffering
			// events reach onInfo.
			initOnInfoListener(mp);

			// Resume player after screen rotation
			if (videoLastPosition > 0) {
				// Posted so it runs after this callback returns; it restarts, seeks to the saved
				// spot, then clears it so a later prepare does not seek again.
				video.post(new Runnable() {
					@Override
					public void run() {
						// Restore position of AdVideo view.
						if (!video.isPlayingContentVideo() && videoAdRequested) {
							mAdVideo.restorePosition();
						}
						video.start();
						video.seekTo(videoLastPosition);
						videoLastPosition = 0;
						controlHandler.update();
					}
				});
			}
		}
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		if(isViewCreated()) {
			// Lets the screen turn off and hands end of playback to the base class.
			setKeepScreenOn(false);
			onVideoPlayEnd();
		}
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		if(isViewCreated()) {
			video.videoAdPlayerCallbackOnError();
			hideProgressView();
			// The user sees the short message from getMediaErrorString, while the detailed text
			// from getErrorString goes to onError.
			showErrorView(getMediaErrorString(what));
			videoReady = false;
			onError(getErrorString(what, extra));
		}

		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	private String getErrorString(final int what, final int extra) {
		// Joins text for both codes, and unlisted codes add nothing: what=SERVER_DIED with
		// extra=MEDIA_ERROR_IO gives both sentences, while two unlisted codes give an empty
		// string.
		final StringBuilder sb = new StringBuilder();
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			sb.append("Media server died.");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			sb.append("Unspecified media player info.");
			break;
		default:
			break;
		}
		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_IO:
			sb.append(" File or network related operation errors.");
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			sb.append(" Bitstream is not conforming to the related coding standard or file spec");
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			sb.append(" Some operation takes too long to complete, usually more than 3-5 seconds.");
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			sb.append(" Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.");
			break;
		default:
			break;
		}

		return sb.toString();
	}

	private String getMediaErrorString(final int what) {
		// Checked in order: no connectivity, then live stream, then unknown error code, else the
		// generic text, so a live stream with no network shows the no-connection message.
		return !VerveUtils.checkForNetworkConnectivity(getActivity()) ? getString(R.string.video_error_no_connection)
				: (params.isLiveStream() ? getString(R.string.video_error_live_streaming_not_available) : 
					what == MediaPlayer.MEDIA_ERROR_UNKNOWN ? getString(R.string.video_error_unsupported_media)
							: getString(R.string.error_888));
	}

	@Override
	protected void tryAgain() {
		// Retries from the stored position and shows progress until a render-start or
		// buffering-end info hides it.
		hideError();
		video.setVisibility(View.VISIBLE);
		showProgressView();
		video.resume();
		if (currentPosition > 0) {
			video.seekTo((int) currentPosition, true);
		}
	}

	// ==============================================================================================================
	// Events and listeners for VideoProgressBarVisibilityCallback on AdCreative
	// ==============================================================================================================

	@Override
	public void onShowProgress() {
		showProgressView();
	}

	@Override
	public void onHideProgress() {
		hideProgressView();
	}

	// ==============================================================================================================
	// Getters for mln_meta_data
	// ==============================================================================================================

	@Override
	public Point getVideoViewSize() {
		// Returns null, not a zero point, until the view has been laid out with both sides above
		// 0.
		Point point = null;
		if (video != null) {
			final int w = video.getWidth();
			final int h = video.getHeight();
			if (w > 0 && h > 0) {
				point = new Point(w, h);
			}
		}

		return point;
	}

	@Override
	public Point getVideoSize() {
		Point point = null;
		// Null when no player was prepared yet or the reference has been cleared.
		final MediaPlayer mp = mediaPlayer != null ? mediaPlayer.get() : null;
		if (mp != null) {
			final int w = mp.getVideoWidth();
			final int h = mp.getVideoHeight();
			if (w > 0 && h > 0) {
				point = new Point(w, h);
			}
		}

		return point;
	}

	@Override
	public int getVideoDuration() {
		// 0 once destroy has cleared video.
		return video == null ? 0 : video.getDuration();
	}

	@Override
	public long getVideoCurrentPosition() {
		return video == null ? 0 : video.getCurrentPosition();
	}

	// ==============================================================================================================
	// Subtitles support
	// ==============================================================================================================

	private void loadSubtitles(final MediaPlayer mp) {
		// loadSubtitleTrack reports whether a track was found; without one, both the widget and
		// the CC button are hidden.
		final boolean loaded = subtitleWidget.loadSubtitleTrack(mp);
		if (loaded) {
			// The CC choice is read from and written to the SettingsManager singleton, so each
			// later subtitle load starts from the last choice.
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
			subtitleWidget.setVisibility(View.GONE);
			controlHandler.setCCButtonVisibility(View.GONE);
		}
	}

	// ==============================================================================================================
	// MediaPlayer OnInfoListener
	// ==============================================================================================================
	@SuppressLint("NewApi")
	private void initOnInfoListener(final MediaPlayer mp) {
		mp.setOnInfoListener(this);
	}

	@Override
	public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			hideProgressView();
			// Controls are enabled on the first rendered frame only on the details screen or for
			// content, so elsewhere they stay disabled during an ad.
			if (isDetailsActivity || isPlayingContentVideo()) {
				controlHandler.setEnabled(true);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			showProgressView();
			onBufferingStart();
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			hideProgressView();
			onBufferingEnd();
			break;
		}

		// Returns true for every info code, including codes not handled above.
		return true;
	}


	// ==============================================================================================================
	// OnVideoReady Callback - called when ContentVideo is ready to be played.
	// ==============================================================================================================
	@Override
	public void onVideoReadyCallback() {
		// Called by VideoPlayerView; it uses the same onVideoReady check as onPrepared and
		// onVResume.
		onVideoReady();
	}

}
