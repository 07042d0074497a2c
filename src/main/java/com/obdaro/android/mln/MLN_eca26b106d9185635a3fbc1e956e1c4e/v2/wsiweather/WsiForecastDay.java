/*
 * A mutable holder for one day of a WSI daily forecast: its UTC date, high and low temperatures in
 * both Fahrenheit and Celsius, icon code and sky text, as held in WsiForecast's daily list.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather;

import java.util.Date;

public class WsiForecastDay {

    private Date dateUtc;
    /**
     * Temperatures and the icon code default to 0, and dateUtc stays null until its setter runs,
     * so an unset high reads as 0.
     */
    private int hiTempF = 0;
    private int loTempF = 0;
    private int hiTempC = 0;
    private int loTempC = 0;
    private int iconCode = 0;
    private String sky;

    public WsiForecastDay() { }

    public Date getDateUtc() {
        return dateUtc;
    }

    public int getHiTempF() {
        return hiTempF;
    }

    public int getLoTempF() {
        return loTempF;
    }

    public int getHiTempC() {
        return hiTempC;
    }

    public int getLoTempC() {
        return loTempC;
    }

    public int getIconCode() {
        return iconCode;
    }

    public String getSky() {
        return sky;
    }

    public void setDateUtc(Date dateUtc) {
        this.dateUtc = dateUtc;
    }

    public void setHiTempF(int hiTempF) {
        this.hiTempF = hiTempF;
    }

    public void setLoTempF(int loTempF) {
        this.loTempF = loTempF;
    }

    public void setHiTempC(int hiTempC) {
        this.hiTempC = hiTempC;
    }

    public void setLoTempC(int loTempC) {
        this.loTempC = loTempC;
    }

    public void setIconCode(int iconCode) {
        this.iconCode = iconCode;
    }

    public void setSky(String sky) {
        this.sky = sky;
    }
}
