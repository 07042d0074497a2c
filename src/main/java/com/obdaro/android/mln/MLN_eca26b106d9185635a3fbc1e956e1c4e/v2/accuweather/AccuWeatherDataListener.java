package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather;

/**
 * Receives the weather of a download.
 */
public interface AccuWeatherDataListener {

    void onWeatherDataRecieved(AccuWeatherData data);

    void onWeatherDataFailed(Exception ex);
}
