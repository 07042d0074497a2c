/*
 * A mutable holder for a WSI forecast location, whose city id, name, state abbreviation and zip
 * code are set and read through plain accessors.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather;

public class WsiForecastCity {

    private String cityId;
    private String cityName;
    private String stateAbbr;
    private String zipCode;
    /**
     * A new city counts as the default location until setIsDefaultLocation(false) is called.
     */
    private boolean isDefaultLocation = true;

    public WsiForecastCity() { }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getStateAbbr() {
        return stateAbbr;
    }

    public String getZipCode() {
        return zipCode;
    }

    public boolean isDefaultLocation() {
        return isDefaultLocation;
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

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setIsDefaultLocation(boolean isDefault) {
        isDefaultLocation = isDefault;
    }
}
