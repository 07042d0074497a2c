/*
 * Plain holder for one city from the weather server's list, filled from its JSON and stored in the
 * settings as the chosen weather location.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather;

/**
 * A city the weather server knows.
 */
public class AccuWeatherCity {

    private String city;
    private String adminArea;
    private String countryCode;
    private String country;
    /**
     * The server's key for the city; the downloader matches a saved city by this value alone, so
     * the other fields don't affect lookup.
     */
    private String locationId;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public void setAdminArea(String adminArea) {
        this.adminArea = adminArea;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * Serves as the row text of the city list; empty parts stay, so a city with no admin area or
     * country reads "Springfield, , ".
     */
    @Override
    public String toString() {
        return city + ", " + adminArea + ", " + country;
    }
}
