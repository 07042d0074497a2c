/*
 * Full-screen activity that hosts one VideoPlayerFragment built from the VideoPlayerParams in its
 * intent. On a fresh start it waits for the limited-ad-tracking result before adding the fragment;
 * on recreation it takes up the fragment the framework restored. When the fragment asks for a
 * native fallback, the activity swaps in a fallback fragment and records that in its saved state.
 * The video metadata getters delegate to the fragment and return zero values while there is none.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.GetLimitedAdTrackingTask;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveFragmentActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VideoPlayerReportingActivity;

public class VideoPlayerActivity extends VideoPlayerReportingActivity implements VideoPlayerFragment.NativePlayerFallback {

	private static final String INTENT_VIDEO_PARAMS = "video_params";

	private static final String IS_FALLBACK = "VideoPlayerActivity.isFallback";

	private VideoPlayerParams params;
	
	private VideoPlayerFragment fragment;
	private boolean isFallback;

	/**
	 * Params travel as a parcelable extra, alongside a transition extra set to the no-transition
	 * state name.
	 */
	public static Intent createIntent(VideoPlayerParams videoPlayerParams, Context context) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra(INTENT_VIDEO_PARAMS, videoPlayerParams);
		intent.putExtra("FragmentActivity.ApplayTransitionAnimation",
				VerveFragmentActivity.TransitionAnimationStates.ANIMATION_NO_TRANSITION.name());

		return intent;
	}

	// ==============================================================================================================
	// Activity Lifecycle
	// ==============================================================================================================

	@Override
	protected void onVCreate(Bundle savedInstanceState) {
		super.onVCreate(savedInstanceState);
		setContentView(R.layout.video_player_activity);

		// Missing params are a hard failure because every params getter below dereferences them.
		params = (VideoPlayerParams) getIntent().getParcelableExtra(INTENT_VIDEO_PARAMS);
		if (params == null) {
			throw new IllegalStateException("Params are not set.");
		}

		final Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (savedInstanceState == null) {
			// The fragment is added only once this callback runs, so until then fragment is null
			// and the getters return their defaults.
			handleLimitedAdTracking(new GetLimitedAdTrackingTask.LimitedAdTrackingCallback() {
				@Override
				public void onSuccess(boolean isLimitedAdTrackingEnabled) {
					final FragmentManager fm = getSupportFragmentManager();

					fragment = VideoPlayerFragment.getFragment(params, false, false, isLimitedAdTrackingEnabled);
					fragment.setNativePlayerFallback(VideoPlayerActivity.this);
					final FragmentTransaction transaction = fm.beginTransaction();
					transaction.add(R.id.video_player_placeholder, fragment);
					transaction.commit();
				}
			});

		}

		if (savedInstanceState != null) {
			isFallback = savedInstanceState.getBoolean(IS_FALLBACK);
			// The restored fragment is taken up again, with this screen as its fallback.
			fragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.video_player_placeholder);
			if (fragment != null) {
				fragment.setNativePlayerFallback(this);
			}
		}
	}

	@Override
	public void onNativePlayerFallback(VerveFragmentActivity activity) {
		if(!isFinishing()) {
			// The limited-tracking flag is copied from the old fragment before removal so that the
			// replacement keeps the same value.
			boolean isLimitedAdTracking = fragment.isLimitedAdTracking();
			final FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().remove(fragment).commit();
			// Runs the removal now, before a new fragment is added to the same placeholder.
			fm.executePendingTransactions();

			// Built like the first fragment except for the third argument, which is true here.
			fragment = VideoPlayerFragment.getFragment(params, false, true, isLimitedAdTracking);
			fm.beginTransaction().add(R.id.video_player_placeholder, fragment).commit();
			fm.executePendingTransactions();
			isFallback = true;
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated activity knows the fallback has already happened.
		outState.putBoolean(IS_FALLBACK, isFallback);
	}

	// ==============================================================================================================
	// PlayerParams details
	// ==============================================================================================================

	@Override
	public String getVideoUrl() {
		return params.getVideoUrl();
	}

	@Override
	public String getVideoTitle() {
		return params.getTitle();
	}

	@Override
	public boolean isLiveStream() {
		return params.isLiveStream();
	}

	// ==============================================================================================================
	// MLN Video MetaData details
	// ==============================================================================================================

	@Override
	public boolean isVideoPlaying() {
		return fragment != null ? fragment.isVideoPlaying() : false;
	}

	@Override
	public float getVideoCurrentPosition() {
		return fragment != null ? fragment.getVideoCurrentPosition() : 0f;
	}

	@Override
	public float getVideoDration() {
		// The int duration from the fragment is widened to float.
		return fragment != null ? fragment.getVideoDuration() : 0.f;
	}

	@Override
	public Point getVideoSize() {
		// Returns a zero point when there is no fragment, but the fragment itself may still return
		// null.
		return fragment != null ? fragment.getVideoSize() : new Point(0, 0);
	}

	@Override
	public Point getVideoViewSize() {
		return fragment != null ? fragment.getVideoViewSize() : new Point(0, 0);
	}

}
