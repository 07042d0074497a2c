package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather;

import java.util.Date;

/**
 * Represents a generic weather data object with the last time it got updated
 */
public class WeatherData {

    private Date lastUpdate;
    /**
     * The type is not checked here, so the reader must know which provider's object was stored.
     */
    private Object data;

    /**
     * Creates a weather data object
     * @param lastUpdate Last update of the weather
     * @param data Weather data object
     */
    public WeatherData(Date lastUpdate, Object data) {
        super();
        // The Date is kept as passed, not copied, so later changes to it by the caller show here.
        this.lastUpdate = lastUpdate;
        this.data = data;
    }

    /**
     * Gets the last update time of the weather data
     * @return The last update time
     */
    public Date getLastUpdate() {
        return this.lastUpdate;
    }

    /**
     * Gets the weather data object
     * @return The weather data object
     */
    public Object getData() {
        return this.data;
    }

}
