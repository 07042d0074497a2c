package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather;

import java.util.List;

/**
 * Receives the cities of a search or the forecast of a city.
 */
public interface WsiForecastLoadListener {

    void retrievedCities(List<WsiForecastCity> cities);

    void finished(WsiForecast forecast);

    void failed(Exception ex);
}
