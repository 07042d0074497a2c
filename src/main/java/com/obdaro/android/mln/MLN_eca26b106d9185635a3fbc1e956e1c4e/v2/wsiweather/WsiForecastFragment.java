/*
 * Shows the current conditions and a day-by-day forecast, always read from the forecast cached by
 * the application's getCAPI() object. Each resume shows progress and requests a load passing
 * false. A location change returned from WsiForecastLocationActivity, or the network coming back
 * while nothing is cached, requests one passing true. Both the ready and the failed callbacks end
 * in showData, which hides progress and shows either the empty or the content container depending
 * on whether a forecast is cached. Values appear in Fahrenheit when the settings' units mode is 0
 * and in Celsius otherwise, and the host activity's title is refreshed after each render.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.SettingsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.VerveFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather.WeatherActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather.WeatherDataListener;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The WSI forecast: now and the coming days for the saved city, the device's location or the
 * section's postal code, in °F or °C as the settings say.
 */
public class WsiForecastFragment extends VerveFragment implements WeatherDataListener {

    /**
     * Set in onVCreateView and null before it. showData leaves exactly one of the empty and
     * content containers visible and hides progress.
     */
    private View progressContainer;
    private View emptyContainer;
    private View contentContainer;

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wsi_forecast, null);
        progressContainer = view.findViewById(R.id.progressContainer);
        emptyContainer = view.findViewById(R.id.emptyContainer);
        contentContainer = view.findViewById(R.id.contentContainer);
        // The request code sent here is the one onVActivityResult checks before reloading.
        view.findViewById(R.id.locationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(WsiForecastLocationActivity.createIntent(getActivity()), SettingsActivity.CODE_CHANGE_WSI_WEATHER_LOCATION);
            }
        });
        return view;
    }

    @Override
    public void onVResume() {
        super.onVResume();
        // Progress stays up until onWeatherDataReady or onWeatherDataFailed reaches showData,
        // which is the only place that hides it.
        progressContainer.setVisibility(View.VISIBLE);
        VerveApplication.getInstance().getCAPI().loadWsiWeatherData(false, this);
        // Every resume, not only the first, reports a page view against the forecast block.
        VerveApplication.getInstance().getCAPI().reportPageView(VerveApplication.getInstance().getCAPI().getWsiForecastBlock(),
                null, false, null, null);
    }

    /** A city picked on the location screen replaces the cached forecast. */
    @Override
    public void onVActivityResult(int requestCode, int resultCode, Intent data) {
        super.onVActivityResult(requestCode, resultCode, data);
        // Both the request code and the CODE_UPDATE_WSI_WEATHER_DATA result must match. Leaving
        // the location screen with its back button sets no result, so the forecast already shown
        // stays.
        if (requestCode == SettingsActivity.CODE_CHANGE_WSI_WEATHER_LOCATION && resultCode == SettingsActivity.CODE_UPDATE_WSI_WEATHER_DATA) {
            progressContainer.setVisibility(View.VISIBLE);
            VerveApplication.getInstance().getCAPI().loadWsiWeatherData(true, this);
        }
    }

    @Override
    public void onNetworkStatusChanged(boolean isAvailable) {
        // Reloads only when the network is available and nothing is cached, so a cached forecast
        // is not fetched again on every connectivity change.
        if (isAvailable && VerveApplication.getInstance().getCAPI().getCachedWsiWeatherData() == null) {
            VerveApplication.getInstance().getCAPI().loadWsiWeatherData(true, this);
        }
    }

    @Override
    public void onWeatherDataReady() {
        showData();
    }

    @Override
    public void onWeatherDataFailed(Exception ex) {
        // A failure still renders. If an earlier forecast is cached it is shown; otherwise the
        // empty container appears.
        showData();
    }

    private void showData() {
        View view = getView();
        // The load can finish after the view is destroyed. getView() is then null and the render
        // is skipped before any container is touched.
        if (view == null) {
            return;
        }
        progressContainer.setVisibility(View.GONE);
        WsiForecast forecast = VerveApplication.getInstance().getCAPI().getCachedWsiWeatherData();
        emptyContainer.setVisibility(forecast == null ? View.VISIBLE : View.GONE);
        contentContainer.setVisibility(forecast == null ? View.GONE : View.VISIBLE);
        if (forecast == null) {
            return;
        }
        // Units mode 0 selects Fahrenheit and any other value Celsius. For example, tempF 72 with
        // mode 0 shows "72" followed by the Fahrenheit unit string.
        boolean fahrenheit = SettingsManager.getInstance().getWsiWeatherUnitsMode() == 0;
        String unit = getString(fahrenheit ? R.string.weather_unit_fahrenheit : R.string.weather_unit_celsius);
        ((TextView) view.findViewById(R.id.wsi_forecast_tvLocation)).setText(forecast.getCityName() + ", " + forecast.getStateAbbr());
        ((TextView) view.findViewById(R.id.wsi_forecast_tvTemperature)).setText((fahrenheit ? forecast.getTempF() : forecast.getTempC()) + unit);
        ((TextView) view.findViewById(R.id.wsi_forecast_tvPrognosis)).setText(forecast.getSky());
        ((TextView) view.findViewById(R.id.wsi_forecast_tvFeelsLike)).setText(getString(R.string.feels_like,
                (fahrenheit ? forecast.getFeelsLikeF() : forecast.getFeelsLikeC()) + unit));
        ((TextView) view.findViewById(R.id.wsi_forecast_tvHumidity)).setText(getString(R.string.humidity_, forecast.getHumidity()));
        ((TextView) view.findViewById(R.id.wsi_forecast_tvWind)).setText(getString(R.string.wind_direction_at_speed_mph,
                forecast.getWndDirCardinal(), forecast.getWndSpdMph()));
        ((TextView) view.findViewById(R.id.wsi_forecast_tvPrecip)).setText(getString(R.string.precipitation_, forecast.getPrecip()));
        ((ImageView) view.findViewById(R.id.wsi_forecast_ivNow)).setImageDrawable(VerveUtils.getWsiWeatherIcon(forecast.getIconCode(), getActivity()));
        // The background depends on both the icon code and whether it is day, so the same icon can
        // show a day or a night background.
        view.findViewById(R.id.wsi_forecast_ivBG).setBackgroundDrawable(VerveUtils.getWsiWeatherBG(forecast.getIconCode(), forecast.isDay(), getActivity()));

        ViewGroup days = (ViewGroup) view.findViewById(R.id.wsi_forecast_grid);
        // Clearing first keeps repeated renders, one per resume or reload, from stacking duplicate
        // day rows.
        days.removeAllViews();
        // "EEE d" gives the short weekday and day of month in the device locale, for example "Mon
        // 5".
        SimpleDateFormat dayName = new SimpleDateFormat("EEE d", Locale.getDefault());
        for (WsiForecastDay day : forecast.getDailyForecast()) {
            // Inflating with the grid as parent but without attaching gives the row the grid's
            // layout params; the row is added explicitly at the end of the loop.
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.wsi_forecast_day, days, false);
            int hi = fahrenheit ? day.getHiTempF() : day.getHiTempC();
            int lo = fahrenheit ? day.getLoTempF() : day.getLoTempC();
            // Sets the column order. With high 80 and low 62, true gives "80" then "62", and false
            // gives "62" then "80", each followed by the unit string.
            boolean highFirst = VerveUtils.isHighLowTemperatures();
            ((TextView) row.findViewById(R.id.wsi_forecast_day_tvDate)).setText(dayName.format(day.getDateUtc()));
            ((ImageView) row.findViewById(R.id.wsi_forecast_day_ivPrognosis)).setImageDrawable(VerveUtils.getWsiWeatherIcon(day.getIconCode(), getActivity()));
            ((TextView) row.findViewById(R.id.wsi_forecast_day_tvDegreesFirst)).setText((highFirst ? hi : lo) + unit);
            ((TextView) row.findViewById(R.id.wsi_forecast_day_tvDegreesLast)).setText((highFirst ? lo : hi) + unit);
            ((TextView) row.findViewById(R.id.wsi_forecast_day_tvPrognosis)).setText(day.getSky());
            days.addView(row);
        }

        // The fragment can sit in either of these two activities, and whichever one holds it
        // refreshes its title. Any other host gets no title refresh.
        if (getActivity() instanceof NavigationActivity) {
            ((NavigationActivity) getActivity()).refreshTitle();
        } else if (getActivity() instanceof WeatherActivity) {
            ((WeatherActivity) getActivity()).refreshTitle();
        }
    }
}
