/*
 * Probes whether a video URL has a timed-text track. It prepares a separate MediaPlayer
 * asynchronously, scans its tracks in onPrepared, and reports the result once through the
 * listener. Streams of other types, empty URLs, MP4 URLs while MP4 subtitles are off, and devices
 * below API 16 get false without probing. Unless the player is in place, a cancelable progress
 * dialog is shown, and a back press releases the probe and reports cancellation instead. The
 * listener is held weakly and clearListener drops it, after which results are discarded.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Subtitle track checker, that checks whether or not given URL of video, contains a SubtitleTrack
 */
@SuppressLint("NewApi")
public class VideoSubtitleTrackChecker implements MediaPlayer.OnPreparedListener {

	public interface SubtitleCheckerListener {
		void onSubtitleCheckFinished(final boolean hasSubtitles);
		void onOperationCanceled();
	}

	private Context context;
	private WeakReference<SubtitleCheckerListener> subtitleListenerRef;
	private String url;
	private boolean isInPlacePlayer;
	/**
	 * Probe player; it is non-null only from its creation until releasePlayer.
	 */
	private MediaPlayer mp;
	
	public VideoSubtitleTrackChecker(final Context ctx, final String url, final boolean isInPlacePlayer) {
		this.context = ctx;
		this.url = url;
		this.isInPlacePlayer = isInPlacePlayer;
	}
	
	public void check(final SubtitleCheckerListener subtitleListener) {
		if (subtitleListener == null) {
			// Rejected up front, because the outcome reaches the caller only through this
			// listener.
			throw new NullPointerException("Subtitle listener must not be null !!!");
		}
		subtitleListenerRef = new WeakReference<SubtitleCheckerListener>(subtitleListener);
		
		// only stream types TYPE_OTHER and TYPE_MP4 are probed for subtitle tracks
		if ((VideoPlayerParams.getStreamType(url) != VideoPlayerParams.TYPE_OTHER &&
				VideoPlayerParams.getStreamType(url) != VideoPlayerParams.TYPE_MP4)) {
			finish(false);
		} 
		else if (TextUtils.isEmpty(url) || (url.toLowerCase(Locale.getDefault()).endsWith("mp4") && !VerveUtils.areSubtitlesMP4Enabled())) {
			Logger.logDebug("VideoSubtitleChecker - subtitles disabled for mp4 in CPROV");
			finish(false);
		}
		else {
			if (!isInPlacePlayer) {
                VerveUtils.showCancelableProgressDialog(context.getString(R.string.loading_video_), "", context, new DialogInterface.OnKeyListener() {

                    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent keyEvent) {
                        // Acts on key down only, so one back press cancels once. Returning false
                        // leaves the key to the dialog's default handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        	releasePlayer();
                        	cancel();
                        }
                        return false;
                    }
                });
			}
			
			// getTrackInfo needs API 16, so older devices get false right away, and finish closes
			// the dialog just shown.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				finish(false);
			}
			else {
				try {
					mp = new MediaPlayer();
					mp.setOnPreparedListener(this);
					// The application context is passed to the player. Any failure while creating
					// it or starting preparation releases the player and reports false.
					mp.setDataSource(context.getApplicationContext(), Uri.parse(url));
					mp.prepareAsync();
				} catch (Exception e) {
					releasePlayer();
					finish(false);
				}
			}
		}
	}
	
	@Override
	public void onPrepared(final MediaPlayer mp) {
		// Stops at the first timed-text track; an exception while reading tracks leaves the answer
		// false. The player is released before the listener runs.
		boolean hasSubtitles = false;
		try {
			MediaPlayer.TrackInfo[] trackInfo = mp.getTrackInfo();
			for (int i = 0; i < trackInfo.length; i++) {
				if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
					hasSubtitles = true;
					break;
				}
			}
		}
		catch (Exception e) {
			Logger.logDebug("Subtitle track find exception: " + e.getMessage());
		}
		releasePlayer();
		finish(hasSubtitles);
	}
	
	private void releasePlayer() {
		// A player still preparing is released too, which also stops its prepared callback.
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}
	
	private void finish(final boolean hasSubtitles) {
		Logger.logDebug("VideoSubtitleChecker hasSubtitles: " + hasSubtitles);
		// Called on every result path, whether or not this check showed a dialog.
		VerveUtils.closeProgressDialog();
		final SubtitleCheckerListener subtitleListener = getSubtitleListener();
		// If the listener was collected or cleared, the result is dropped without notice.
		if (subtitleListener != null) {
			subtitleListener.onSubtitleCheckFinished(hasSubtitles);
		}
	}
	
	private void cancel() {
		Logger.logDebug("VideoSubtitleChecker - canceled");
		VerveUtils.closeProgressDialog();
		final SubtitleCheckerListener subtitleListener = getSubtitleListener();
		if (subtitleListener != null) {
			subtitleListener.onOperationCanceled();
		}
	}

    private SubtitleCheckerListener getSubtitleListener() {
        if (subtitleListenerRef == null || subtitleListenerRef.get() == null) {
            return null;
        }
        return subtitleListenerRef.get();
    }

    public void clearListener() {
        // Later results and cancellations still close the dialog but notify no one.
        subtitleListenerRef = null;
    }
}
