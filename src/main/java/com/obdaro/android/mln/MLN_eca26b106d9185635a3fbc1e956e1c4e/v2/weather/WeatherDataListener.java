package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather;

/**
 * Interface for receiving weather data updates
 */
public interface WeatherDataListener {

    /**
     * Notifies that the weather data is ready.
     */
    void onWeatherDataReady();

    /**
     * Notifies of an error getting weather data
     * @param ex Exception that occurred
     */
    void onWeatherDataFailed(Exception ex);

}
