/*
 * Reporting hooks for video playback and for the hosting activity's lifecycle. Implementations
 * receive seek, play, pause, resume, buffering, end and error events, plus create, resume, pause
 * and destroy of a VideoPlayerReportingActivity.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VideoPlayerReportingActivity;
import com.vervewireless.capi.Verve;

public interface VideoPlayHandler {

	public abstract void reportOnSeekEnd(int duration);

	public abstract void reportOnSeekStart(int duration);

	public abstract void reportOnVideoPlayEnd();

	public abstract void reportOnVideoError(final String errorMessage);

	public abstract void reportOnVideoPause();

	public abstract void reportOnVideoResume(boolean isContentVideo);

	public abstract void reportOnVideoPlay();

	public abstract void reportOnBufferingEnd();

	public abstract void reportOnBufferingStart();

	public abstract void reportOnActivityResume(VideoPlayerReportingActivity activity);

	public abstract void reportOnActivityPause(VideoPlayerReportingActivity activity);

	public abstract void reportOnActivityDestroy(VideoPlayerReportingActivity activity);

	public abstract void reportOnActivityCreate(VideoPlayerReportingActivity activity);

	/**
	 * Gives the handler the Verve instance it reports through.
	 */
	public abstract void init(Verve verve);

}
