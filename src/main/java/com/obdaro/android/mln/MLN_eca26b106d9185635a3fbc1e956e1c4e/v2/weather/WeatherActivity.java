/*
 * Hosts the weather screen for one provider. onVCreate reads the provider from the launching
 * intent, picks the matching display block and forecast fragment, and wires up the title bar, back
 * button, breaking-news bar and bottom ad. The lifecycle hooks onVResume, onVPause and onVDestroy
 * pass events to the ad view, so the views found in onVCreate must exist before they run.
 * WeatherIconView builds the launching intent through createIntent, and refreshTitle and
 * onNetworkStatusChanged pass events on to the title icon and the hosted fragment.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads.MediationAdView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.BreakingNewsBarView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveFragmentActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather.AccuWeatherFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.VerveFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather.WeatherIconView.WeatherProvider;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather.WsiForecastFragment;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

public class WeatherActivity extends VerveFragmentActivity {

    /**
     * Tag under which the forecast fragment is added, so a fragment kept by the fragment manager
     * across recreation can be found again instead of being added a second time.
     */
    private static final String TAG_WEATHER_FRAGMENT = "weathercontent";

    private MediationAdView adView;
    private BreakingNewsBarView breakingNewsBarView;
    private VerveFragment fragment;
    private DisplayBlock weatherBlock;
    private WeatherProvider weatherProvider;
    private WeatherIconView weatherIcon;

    /**
     * The "provider" extra key must match the one read back in onVCreate, and the enum travels in
     * the intent as a Serializable.
     */
    public static Intent createIntent(WeatherProvider provider, Context c) {
        Intent intent = new Intent(c, WeatherActivity.class);
        intent.putExtra("provider", provider);
        return intent;
    }

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        this.setContentView(R.layout.weather_activity);

        // Get provider info from the intent
        weatherProvider = (WeatherProvider) getIntent().getSerializableExtra("provider");
        // Only WSI selects the WSI forecast block; every other value, including UNKNOWN or a
        // missing extra read as null, falls to the AccuWeather block.
        weatherBlock =
                weatherProvider == WeatherProvider.WSI ? VerveApplication.getInstance().getCAPI()
                        .getWsiForecastBlock() : VerveApplication.getInstance().getCAPI()
                        .getAccuWeatherBlock();

        // Get the fragment/create it if necessary
        fragment = (VerveFragment) getSupportFragmentManager().findFragmentByTag(TAG_WEATHER_FRAGMENT);
        // The tagged fragment is reused when it is already of the provider's type, and is
        // reattached only if detached; otherwise a new fragment of that type is added to the
        // placeholder under the same tag. The else branch follows the same rule for AccuWeather.
        if (weatherProvider == WeatherProvider.WSI) {
            if (fragment != null && fragment instanceof WsiForecastFragment) {
                if (fragment.isDetached()) {
                    getSupportFragmentManager().beginTransaction().attach(fragment).commit();
                }
            } else {
                fragment = new WsiForecastFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_placeholder, fragment, TAG_WEATHER_FRAGMENT).commit();
            }
        } else {
            if (fragment != null && fragment instanceof AccuWeatherFragment) {
                if (fragment.isDetached()) {
                    getSupportFragmentManager().beginTransaction().attach(fragment).commit();
                }
            } else {
                fragment = new AccuWeatherFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_placeholder, fragment, TAG_WEATHER_FRAGMENT).commit();
            }
        }

        // Set up the icon on the title bar
        weatherIcon = (WeatherIconView) findViewById(R.id.weatherIcon);

        // Set up the title on the title bar
        String title = weatherBlock.getName();
        // The title text is set only once, here, from the block name; refreshTitle does not change
        // it.
        TextView titleText = (TextView) findViewById(R.id.textLeft);
        titleText.setText(title);

        // Set up the back button
        Button buttonBack = (Button) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WeatherActivity.this.finish();
            }
        });

        breakingNewsBarView = (BreakingNewsBarView) findViewById(R.id.breakingNewsBar);

        adView = (MediationAdView) findViewById(R.id.adview_bottom);
    }

    @Override
    protected void onVResume(boolean resumedAfterFullscreenAd) {
        super.onVResume(resumedAfterFullscreenAd);

        // The ad view and the breaking-news bar refresh on every resume, but a new banner is
        // requested only when the resume does not follow a full-screen ad.
        adView.onResume();
        breakingNewsBarView.requestBreakingNewsAndShowBar();

        if (!resumedAfterFullscreenAd) {
            adView.loadBannerAd(weatherBlock, null);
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

    /**
     * Returns null whenever the bar is not VISIBLE, so both INVISIBLE and GONE count as no bar;
     * the same rule holds for the content item below.
     */
    public DisplayBlock getVisibleBreakingNewsBarDisplayBlock() {
        return (breakingNewsBarView.getVisibility() == View.VISIBLE ? breakingNewsBarView
                .getDisplayBlock() : null);
    }

    public ContentItem getVisibleBreakingNewsBarContentItem() {
        return (breakingNewsBarView.getVisibility() == View.VISIBLE ? breakingNewsBarView
                .getContentItem() : null);
    }

    /**
     * Called when data is refreshed
     */
    public void refreshTitle() {
        // This only asks the title-bar icon to reload its weather data; the icon view then redraws
        // itself through its WeatherDataListener callbacks.
        weatherIcon.refreshWeatherIcon();
    }

    @Override
    public void onNetworkStatusChanged(boolean isOnline) {
        // Passes the status to the hosted fragment, which onVCreate assigns in every branch, so
        // this relies on onVCreate having run first.
        fragment.onNetworkStatusChanged(isOnline);
    }
}
