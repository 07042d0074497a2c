/*
 * Shows the cached AccuWeather data. Each resume shows the progress view, asks the content API to
 * load the weather with this fragment as listener, and logs a page view. Both the ready and failed
 * callbacks lead to showData. It reads whatever the content API has cached rather than a value
 * passed in, toggles the progress, empty and content views, fills the current conditions and
 * rebuilds one row per forecast day, then asks the host activity to refresh its title.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.VerveFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather.WeatherActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather.WeatherDataListener;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The AccuWeather forecast: the current conditions over their background, then the coming days,
 * in °F or °C as the settings say.
 */
public class AccuWeatherFragment extends VerveFragment implements WeatherDataListener {

    private View progressContainer;
    private View emptyContainer;
    private View contentContainer;

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.accuweather_screen, null);
        progressContainer = view.findViewById(R.id.progressContainer);
        emptyContainer = view.findViewById(R.id.emptyContainer);
        contentContainer = view.findViewById(R.id.contentContainer);
        return view;
    }

    @Override
    public void onVResume() {
        super.onVResume();
        // The progress view is shown before the request so it stays visible until a callback hides
        // it in showData.
        progressContainer.setVisibility(View.VISIBLE);
        VerveApplication.getInstance().getCAPI().loadAccuWeatherData(false, this);
        VerveApplication.getInstance().getCAPI().reportPageView(VerveApplication.getInstance().getCAPI().getAccuWeatherBlock(),
                null, false, null, null);
    }

    @Override
    public void onNetworkStatusChanged(boolean isAvailable) {
        // Reloads only when the network comes back and nothing is cached yet, so a screen with
        // data doesn't refetch on every connectivity change.
        if (isAvailable && VerveApplication.getInstance().getCAPI().getCachedAccuWeatherData() == null) {
            VerveApplication.getInstance().getCAPI().loadAccuWeatherData(true, this);
        }
    }

    @Override
    public void onWeatherDataReady() {
        showData();
    }

    @Override
    public void onWeatherDataFailed(Exception ex) {
        // A failure still redraws from the cache: older cached data is shown if present, otherwise
        // the empty view.
        showData();
    }

    private void showData() {
        View view = getView();
        // A callback can arrive after the view is destroyed; getView is then null and the method
        // returns before any lookup on it.
        if (view == null) {
            return;
        }
        progressContainer.setVisibility(View.GONE);
        AccuWeatherData data = VerveApplication.getInstance().getCAPI().getCachedAccuWeatherData();
        emptyContainer.setVisibility(data == null ? View.VISIBLE : View.GONE);
        contentContainer.setVisibility(data == null ? View.GONE : View.VISIBLE);
        if (data == null) {
            return;
        }
        // Mode 0 means Fahrenheit, the same rule the downloader used when it chose which
        // temperatures to parse, so the label matches the numbers.
        String unit = getString(SettingsManager.getInstance().getAccuWeatherUnitsMode() == 0
                ? R.string.weather_unit_fahrenheit : R.string.weather_unit_celsius);
        ((TextView) view.findViewById(R.id.textCityName)).setText(data.getLocalCity());
        ((TextView) view.findViewById(R.id.textTemperature)).setText(data.getCurrentCondTemperature() + unit);
        ((TextView) view.findViewById(R.id.textWeather)).setText(data.getCurrentCondText());
        ((TextView) view.findViewById(R.id.textHumidity)).setText(getString(R.string.humidity_, data.getCurrentCondHumidity()));
        ((TextView) view.findViewById(R.id.textWind)).setText(data.getCurrentCondWind());
        ((ImageView) view.findViewById(R.id.imgForecast)).setImageDrawable(
                VerveUtils.getAccuWeatherBigIcon(data.getCurrentCondWeatherIcon(), getActivity()));
        view.findViewById(R.id.croppedBackground).setBackgroundDrawable(
                VerveUtils.getAccuWeatherBG(data.getCurrentCondWeatherIcon(), data.isDaytime(), getActivity()));

        ViewGroup days = (ViewGroup) view.findViewById(R.id.forecastContainer);
        // Rows are cleared first because showData runs again on each resume and each reload;
        // otherwise the days would be appended twice.
        days.removeAllViews();
        // Full weekday name in the device's language, e.g. Monday.
        SimpleDateFormat dayName = new SimpleDateFormat("EEEE", Locale.getDefault());
        for (AccuWeatherData.Day day : data.getForecast()) {
            // Each row is inflated with the container as parent but not attached, then added at
            // the end. With the high-low setting on, a day of 75 and 60 reads 75 / 60 with the
            // unit after each number; otherwise it reads 60 / 75.
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.accuweather_forecast_item, days, false);
            ((TextView) row.findViewById(R.id.textDay)).setText(dayName.format(day.getDate()));
            ((ImageView) row.findViewById(R.id.imgForecast)).setImageDrawable(VerveUtils.getAccuWeatherSmallIcon(day.getIcon(), getActivity()));
            ((TextView) row.findViewById(R.id.textTemperature)).setText(VerveUtils.isHighLowTemperatures()
                    ? day.getHigh() + unit + " / " + day.getLow() + unit : day.getLow() + unit + " / " + day.getHigh() + unit);
            days.addView(row);
        }

        // The title is refreshed on whichever of the two known host activities contains the
        // fragment; any other host gets no refresh.
        if (getActivity() instanceof NavigationActivity) {
            ((NavigationActivity) getActivity()).refreshTitle();
        } else if (getActivity() instanceof WeatherActivity) {
            ((WeatherActivity) getActivity()).refreshTitle();
        }
    }
}
