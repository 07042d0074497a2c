/*
 * Result of one weather download, filled field by field by the downloader in this package (the
 * fields are package-private for that) and then only read through getters by the screen.
 * Temperatures are plain integers in whichever unit the settings chose at parse time, so changing
 * the unit needs a new download.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The current conditions and the daily forecast of one city, with temperatures in the unit chosen
 * in the settings.
 */
public class AccuWeatherData {

    /** One day of the forecast. */
    public static class Day {
        /**
         * Midnight of the forecast day, parsed from a yyyy-MM-dd string in the default time zone.
         */
        Date date;
        int icon;
        int high;
        int low;
        String text;

        public Date getDate() {
            return date;
        }

        public int getIcon() {
            return icon;
        }

        public int getHigh() {
            return high;
        }

        public int getLow() {
            return low;
        }

        public String getText() {
            return text;
        }
    }

    String localCity;
    String localCountryCode;
    String localAdminArea;
    int currentCondWeatherIcon;
    int currentCondTemperature;
    String currentCondText;
    int currentCondHumidity;
    /**
     * Direction and speed joined as text, always in mph, for example "NW 12 mph".
     */
    String currentCondWind;
    boolean isDaytime;
    /**
     * Kept in server order; the getter hands out this live list, not a copy.
     */
    final List<Day> forecast = new ArrayList<Day>();

    public String getLocalCity() {
        return localCity;
    }

    public String getLocalCountryCode() {
        return localCountryCode;
    }

    public String getLocalAdminArea() {
        return localAdminArea;
    }

    public int getCurrentCondWeatherIcon() {
        return currentCondWeatherIcon;
    }

    public int getCurrentCondTemperature() {
        return currentCondTemperature;
    }

    public String getCurrentCondText() {
        return currentCondText;
    }

    public int getCurrentCondHumidity() {
        return currentCondHumidity;
    }

    public String getCurrentCondWind() {
        return currentCondWind;
    }

    public boolean isDaytime() {
        return isDaytime;
    }

    public List<Day> getForecast() {
        return forecast;
    }
}
