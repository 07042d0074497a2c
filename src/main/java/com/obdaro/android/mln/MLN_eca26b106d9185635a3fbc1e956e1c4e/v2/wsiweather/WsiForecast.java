/*
 * A mutable holder for one WSI weather reading: the city, current conditions in both Fahrenheit
 * and Celsius, wind, precipitation, icon code, a day or night flag, and a list of WsiForecastDay
 * entries. Values are filled through the setters and read back through the matching getters.
 * WeatherIconView reads the icon code and one of the two temperatures.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather;

import java.util.ArrayList;
import java.util.List;

public class WsiForecast {

    private String cityId;
    private String cityName;
    private String stateAbbr;
    /**
     * Numeric fields start at 0, so a value that was never set reads the same as a real reading of
     * 0.
     */
    private int tempF = 0;
    private int tempC = 0;
    private int feelsLikeF = 0;
    private int feelsLikeC = 0;
    private int humidity = 0;
    private int wndSpdMph = 0;
    private String wndDirCardinal;
    private String precip;
    private int iconCode = 0;
    private String sky;
    private String dayNight;
    /**
     * Starts as an empty list rather than null; setDailyForecast replaces the reference, and
     * getDailyForecast hands out this same list, so changes a caller makes to it show up here.
     */
    private List<WsiForecastDay> dailyForecast = new ArrayList<WsiForecastDay>();

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getStateAbbr() {
        return stateAbbr;
    }

    public int getTempF() {
        return tempF;
    }

    public int getTempC() {
        return tempC;
    }

    public int getFeelsLikeF() {
        return feelsLikeF;
    }

    public int getFeelsLikeC() {
        return feelsLikeC;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getWndSpdMph() {
        return wndSpdMph;
    }

    public String getWndDirCardinal() {
        return wndDirCardinal;
    }

    public String getPrecip() {
        return precip;
    }

    public int getIconCode() {
        return iconCode;
    }

    public String getSky() {
        return sky;
    }

    /**
     * isNight is true only when dayNight equals "N" exactly, so any other value, including null
     * when it was never set, makes isDay true.
     */
    public boolean isDay() {
        return !isNight();
    }

    public boolean isNight() {
        return "N".equals(dayNight);
    }

    public List<WsiForecastDay> getDailyForecast() {
        return dailyForecast;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setStateAbbr(String stateAbbr) {
        this.stateAbbr = stateAbbr;
    }

    public void setTempF(int tempF) {
        this.tempF = tempF;
    }

    public void setTempC(int tempC) {
        this.tempC = tempC;
    }

    public void setFeelsLikeF(int feelsLikeF) {
        this.feelsLikeF = feelsLikeF;
    }

    public void setFeelsLikeC(int feelsLikeC) {
        this.feelsLikeC = feelsLikeC;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setWndSpdMph(int wndSpdMph) {
        this.wndSpdMph = wndSpdMph;
    }

    public void setWndDirCardinal(String wndDirCardinal) {
        this.wndDirCardinal = wndDirCardinal;
    }

    public void setPrecip(String precip) {
        this.precip = precip;
    }

    public void setIconCode(int iconCode) {
        this.iconCode = iconCode;
    }

    public void setSky(String sky) {
        this.sky = sky;
    }

    public void setDayNight(String dayNight) {
        this.dayNight = dayNight;
    }

    public void setDailyForecast(List<WsiForecastDay> dailyForecast) {
        this.dailyForecast = dailyForecast;
    }
}
