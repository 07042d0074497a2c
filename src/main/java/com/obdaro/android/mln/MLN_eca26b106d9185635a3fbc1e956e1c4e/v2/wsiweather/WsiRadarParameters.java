package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The map of a radar or traffic link: its server, centre and zoom, from the link's query
 * ("server=...&lat=34.7&lon=-92.3&zoom=7").
 */
public class WsiRadarParameters {

    /** The link's query lacks a value or has one that is not a number in range. */
    public static class WsiRadarParametersException extends Exception {
        public WsiRadarParametersException(String message) {
            super(message);
        }
    }

    private final String server;
    private final double latitude;
    private final double longitude;
    private final int zoom;

    public WsiRadarParameters(String query) throws WsiRadarParametersException {
        if (TextUtils.isEmpty(query)) {
            throw new WsiRadarParametersException("No map parameters");
        }
        Uri uri = Uri.parse("http://wlappurl/?" + query);
        server = uri.getQueryParameter("server");
        if (TextUtils.isEmpty(server)) {
            throw new WsiRadarParametersException("No map server");
        }
        latitude = number(uri, "lat", -90, 90);
        longitude = number(uri, "lon", -180, 180);
        zoom = (int) number(uri, "zoom", 1, 20);
    }

    private static double number(Uri uri, String name, double min, double max) throws WsiRadarParametersException {
        String value = uri.getQueryParameter(name);
        try {
            double d = Double.parseDouble(value);
            if (d < min || d > max) {
                throw new WsiRadarParametersException(name + " out of range: " + value);
            }
            return d;
        } catch (NumberFormatException | NullPointerException e) {
            throw new WsiRadarParametersException("Bad " + name + ": " + value);
        }
    }

    /** The map image for these parameters. */
    public String getMapUrl(boolean traffic) {
        return (server.endsWith("/") ? server : server + "/") + (traffic ? "traffic.png" : "radar.png")
                + "?lat=" + latitude + "&lon=" + longitude + "&zoom=" + zoom;
    }
}
