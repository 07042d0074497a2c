/*
 * A title-bar widget that shows an icon and the current temperature for whichever weather provider
 * has a display block. initialize picks the provider once, builds the icon and text child views,
 * and draws from cached data. refreshWeatherIcon asks the CAPI to load fresh data with this view
 * as the listener, and either callback redraws from the cache again. When the provider has no
 * cached data, or no provider is found, the view hides itself with GONE. showWeatherScreen opens
 * WeatherActivity for the same provider.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather.AccuWeatherData;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather.WsiForecast;

/**
 * View that shows the current weather icon and temperature of the available provider
 */
public class WeatherIconView extends LinearLayout implements WeatherDataListener {

    /**
     * Possible weather providers supported by the view
     */
    public static enum WeatherProvider {
        /**
         * Unknown/Not set provider.
         */
        UNKNOWN,

        /**
         * AccuWeather
         */
        ACCUWEATHER,

        /**
         * WSI Weather
         */
        WSI,
    }

    /**
     * Chosen once in initialize and never changed afterwards; every switch in this class branches
     * on it.
     */
    private WeatherProvider provider;
    private ImageView imgCurrentCondWeather;
    private TextView textCurrentCondTemperature;

    /**
     * Constructor for the view
     * @param context Context
     */
    public WeatherIconView(Context context) {
        // Both constructors end in initialize, so the provider and the child views exist as soon
        // as the view is built, whether it is created in code or inflated from XML.
        super(context);
        initialize(context);
    }

    /**
     * Constructor for the view
     * @param context Context
     * @param attrs Attributes
     */
    public WeatherIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        // AccuWeather is checked first, so when both blocks exist AccuWeather wins; with neither
        // block the provider is UNKNOWN and the view stays hidden.
        if (VerveApplication.getInstance().getCAPI().getAccuWeatherBlock() != null) {
            provider = WeatherProvider.ACCUWEATHER;
        } else if (VerveApplication.getInstance().getCAPI().getWsiForecastBlock() != null) {
            provider = WeatherProvider.WSI;
        } else {
            provider = WeatherProvider.UNKNOWN;
        }

        // Configure layout
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);

        // Add the icon
        imgCurrentCondWeather = new ImageView(this.getContext());
        // The icon is a fixed 30 by 30 dp square, converted to pixels for the current screen
        // density.
        addView(imgCurrentCondWeather,
                new LinearLayout.LayoutParams(VerveUtils.pixFromDip(30, this.getContext()),
                        VerveUtils.pixFromDip(30, this.getContext())));

        // Add the temperature text
        boolean isPrimaryColorDark =
                VerveUtils.isColorDark(this.getResources().getColor(R.color.appv2_primary));
        textCurrentCondTemperature = new TextView(this.getContext());
        textCurrentCondTemperature
                .setPadding(VerveUtils.pixFromDip(5, this.getContext()), 0, 0, 0);
        textCurrentCondTemperature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The text is white on a dark primary color and black otherwise, so it contrasts with the
        // app's primary color.
        textCurrentCondTemperature.setTextColor(this.getResources().getColor(
                isPrimaryColorDark ? R.color.solid_white : R.color.solid_black));
        addView(textCurrentCondTemperature, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Refresh the view
        refreshView();
    }

    /**
     * Gets the current weather provider in use
     * @return Weather provider
     */
    public WeatherProvider getWeatherProvider() {
        return this.provider;
    }

    /**
     * Refreshes the weather icon by fetching the weather from the CAPI
     */
    public void refreshWeatherIcon() {
        // Nothing is loaded for UNKNOWN; for the other providers the result arrives later through
        // onWeatherDataReady or onWeatherDataFailed.
        switch (provider) {
            case ACCUWEATHER:
                VerveApplication.getInstance().getCAPI().loadAccuWeatherData(false, this);
                break;
            case WSI:
                VerveApplication.getInstance().getCAPI().loadWsiWeatherData(false, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onWeatherDataReady() {
        refreshView();
    }

    /**
     * A failure also redraws from the cache, so the view shows whatever the CAPI still has cached
     * and hides only when that is null.
     */
    @Override
    public void onWeatherDataFailed(Exception ex) {
        refreshView();
    }

    /**
     * Draws only from the CAPI's cached data and never starts a load; a null cache or an UNKNOWN
     * provider sets GONE, and a successful draw sets VISIBLE again.
     */
    private void refreshView() {
        switch (provider) {
            case ACCUWEATHER:
                AccuWeatherData weatherData =
                        VerveApplication.getInstance().getCAPI().getCachedAccuWeatherData();
                if (weatherData == null) {
                    this.setVisibility(View.GONE);
                } else {
                    imgCurrentCondWeather.setImageDrawable(VerveUtils.getAccuWeatherSmallIcon(
                            weatherData.getCurrentCondWeatherIcon(), getContext()));
                    textCurrentCondTemperature.setText(String.format(this.getResources().getString(
                            R.string.accu_weather_temperature),
                            weatherData.getCurrentCondTemperature()));

                    this.setVisibility(View.VISIBLE);
                }
                break;
            case WSI:
                WsiForecast wsiForecast =
                        VerveApplication.getInstance().getCAPI().getCachedWsiWeatherData();
                if (wsiForecast == null) {
                    this.setVisibility(View.GONE);
                } else {
                    // Units mode 0 shows tempF and any other value shows tempC; for example, mode
                    // 1 with tempC 21 formats 21 into the temperature string, which is the
                    // AccuWeather string reused here for WSI.
                    int unitsMode = SettingsManager.getInstance().getWsiWeatherUnitsMode();
                    imgCurrentCondWeather.setImageDrawable(VerveUtils.getWsiWeatherIcon(
                            wsiForecast.getIconCode(), getContext()));
                    textCurrentCondTemperature.setText(String.format(this.getResources().getString(
                            R.string.accu_weather_temperature),
                            unitsMode == 0 ? wsiForecast.getTempF() : wsiForecast.getTempC()));
                    this.setVisibility(View.VISIBLE);
                }
                break;
            default:
                this.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the weather activity/screen for the current provider
     * @param context Context to use when starting the activity
     */
    public void showWeatherScreen(Context context) {
        // Both known providers open WeatherActivity with the provider carried in the intent;
        // UNKNOWN does nothing.
        switch (provider) {
            case ACCUWEATHER:
            case WSI:
                Intent intent = WeatherActivity.createIntent(provider, context);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

}
