/*
 * Screen that shows the live-stream fragment with a back button, a breaking-news bar and a bottom
 * banner ad around it. onVCreate reuses a fragment already registered under its tag, re-attaching
 * it if detached, and otherwise creates one from the live streaming item's delivery value. The
 * lifecycle hooks pass resume, pause and destroy on to the banner, and network changes go to the
 * fragment.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads.MediationAdView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.BreakingNewsBarView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.StaticLinkFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.VerveFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather.WeatherIconView;
import com.vervewireless.capi.DisplayBlock;

public class LiveStreamingActivity extends VerveFragmentActivity {

	/**
	 * Lets onVCreate find the fragment the fragment manager restored after a configuration change
	 * instead of adding a second copy.
	 */
	private static final String TAG_LIVE_STREAMING_FRAGMENT = "LiveStreamingIframeContent";
    private DisplayBlock liveStreamingBlock;
    private BreakingNewsBarView breakingNewsBarView;
    private WeatherIconView weatherIcon;

    private MediationAdView adView;

    private VerveFragment fragment;

	public static Intent createIntent(Context context) {
		return new Intent(context, LiveStreamingActivity.class);
	}

	@Override
	protected void onVCreate(Bundle savedInstanceState) {
		super.onVCreate(savedInstanceState);
		// Reuses the weather screen layout, so every id looked up below has to exist in that
		// layout.
		setContentView(R.layout.weather_activity);

        // Supplies both the title text and the block the banner ad is loaded for on resume.
        liveStreamingBlock = VerveApplication.getInstance().getCAPI().getLiveStreamingDisplayBlock();

       fragment = (VerveFragment) getSupportFragmentManager().findFragmentByTag(TAG_LIVE_STREAMING_FRAGMENT);
		if (fragment == null) {
			// The fragment is built from the delivery value of the live streaming item held by the
			// content API.
			fragment = StaticLinkFragment.createLiveStreamingFragment(this, VerveApplication.getInstance().getCAPI().getLiveStreamingItem().getDeliveryValue());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_placeholder, fragment, TAG_LIVE_STREAMING_FRAGMENT)
					.commit();
		} else {
			//If Fragment is non-null, then it is currently being
			//retained across a configuration change.
			if (fragment.isDetached()) {
				getSupportFragmentManager().beginTransaction()
						.attach(fragment)
						.commit();
			}
		}

        weatherIcon = (WeatherIconView) findViewById(R.id.weatherIcon);

        //setting up top action bar

        String title = liveStreamingBlock.getName();
        TextView titleText = (TextView) findViewById(R.id.textLeft);

        titleText.setText(title);

        Button buttonBack = (Button) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        breakingNewsBarView = (BreakingNewsBarView) findViewById(R.id.breakingNewsBar);

        // onVResume, onVPause and onVDestroy all use this view, so it has to be found here.
        adView = (MediationAdView) findViewById(R.id.adview_bottom);
	}

    @Override
    protected void onVResume(boolean resumedAfterFullscreenAd) {
        super.onVResume(resumedAfterFullscreenAd);
        adView.onResume();
        breakingNewsBarView.requestBreakingNewsAndShowBar();


        // After a full-screen ad the current banner is kept; on any other resume a new banner is
        // loaded for the live streaming block.
        if (!resumedAfterFullscreenAd) {
            adView.loadBannerAd(liveStreamingBlock, null);
        }

    }

    @Override
    protected void onVPause() {
        super.onVPause();
        adView.onPause();
    }

    @Override
    protected void onVDestroy() {
        super.onVDestroy();
        adView.onDestroy();
    }

    public DisplayBlock getVisibleBreakingNewsBarDisplayBlock() {
        // Returns null while the bar is hidden, so callers get a block only when breaking news is
        // actually on screen.
        return breakingNewsBarView.getVisibility() == View.VISIBLE ? breakingNewsBarView.getDisplayBlock() : null;
    }

    @Override
    public void onNetworkStatusChanged(boolean hasConnection) {
        // Relies on onVCreate having set fragment before the first network change arrives.
        fragment.onNetworkStatusChanged(hasConnection);
    }

    @Override
    protected boolean isHandlingLiveStreamingItem() {
        // Always true; LiveStreamingItemHandler separately ignores live-stream taps while this
        // activity is current.
        return true;
    }
}
