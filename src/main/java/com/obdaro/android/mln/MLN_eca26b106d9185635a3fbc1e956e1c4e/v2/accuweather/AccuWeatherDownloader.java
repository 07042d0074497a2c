/*
 * Fetches weather JSON on a fresh background thread per request and hands the result to a listener
 * on the main thread. Both requests first take the server base from the block's XML URL, then read
 * the full city list. The weather load picks one city by the settings and fetches its forecast,
 * which parse turns into AccuWeatherData in the chosen unit. Nothing is cached here, so each call
 * downloads the city list again.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather;

import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.vervewireless.capi.DisplayBlock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Loads the weather from the weather server that the AccuWeather block names (its "server"
 * parameter): for the city chosen in the settings, else the postal code entered by hand, else the
 * city nearest to the device, else the server's first city.
 */
public class AccuWeatherDownloader {

    /** Receives the cities of a search. */
    public interface CitiesListener {
        void onCitiesRecieved(List<AccuWeatherCity> cities);

        void onCitiesFailed(Exception ex);
    }

    /**
     * Tied to the main looper so every listener callback runs on the UI thread and may touch
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadWeatherData(final DisplayBlock accuWeatherBlock, final AccuWeatherDataListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String server = getServer(accuWeatherBlock);
                    JSONObject city = findCity(server);
                    // The forecast URL is built from the chosen city's locationId, so a city entry
                    // without that key fails here with a JSONException.
                    final AccuWeatherData data = parse(city, fetch(server + "forecast/" + city.getString("locationId") + ".json"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWeatherDataRecieved(data);
                        }
                    });
                } catch (final IOException | JSONException | ParseException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWeatherDataFailed(e);
                        }
                    });
                }
            }
        }).start();
    }

    /** The cities whose name or postal code contains the query, case aside. */
    public void searchCities(final DisplayBlock accuWeatherBlock, final String query, final CitiesListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<AccuWeatherCity> found = new ArrayList<AccuWeatherCity>();
                    // The query is trimmed and lower-cased once; an empty query matches every
                    // city, since any name contains the empty string.
                    String q = query.trim().toLowerCase(Locale.US);
                    JSONArray cities = cities(getServer(accuWeatherBlock));
                    for (int i = 0; i < cities.length(); i++) {
                        JSONObject c = cities.getJSONObject(i);
                        // Names match on a substring, case aside, but the postal code must equal
                        // the trimmed, lower-cased query in full; e.g. query " Spr " finds
                        // "Springfield", while postal "12345" needs exactly "12345".
                        if (c.getString("city").toLowerCase(Locale.US).contains(q) || c.optString("postal").equals(q)) {
                            found.add(toCity(c));
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCitiesRecieved(found);
                        }
                    });
                } catch (final IOException | JSONException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCitiesFailed(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static String getServer(DisplayBlock block) throws IOException {
        // The server base is the "server" query parameter of the block's XML URL; a missing or
        // empty parameter fails the request with an IOException.
        String server = Uri.parse(block.getXmlUrl()).getQueryParameter("server");
        if (TextUtils.isEmpty(server)) {
            throw new IOException("No weather server in " + block.getXmlUrl());
        }
        // A trailing slash is added when absent so that "cities.json" and "forecast/..." join onto
        // it; a value "weather" becomes "weather/".
        return server.endsWith("/") ? server : server + "/";
    }

    /**
     * Only one rule applies per call, because saved, postal and location are fixed before the
     * loop. A saved city matches by locationId. The postal rule needs location mode 1 and a postal
     * code other than empty or "0".
     */
    private static JSONObject findCity(String server) throws IOException, JSONException {
        SettingsManager settings = SettingsManager.getInstance();
        AccuWeatherCity saved = settings.getAccuWeatherLocation();
        JSONArray cities = cities(server);
        String postal = settings.getLastPostal();
        Location location = settings.getLastLocation();
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            if (saved != null) {
                if (c.getString("locationId").equals(saved.getLocationId())) {
                    return c;
                }
            } else if (settings.getLocationMode() == 1 && !TextUtils.isEmpty(postal) && !"0".equals(postal)) {
                if (c.optString("postal").equals(postal)) {
                    return c;
                }
            } else if (location != null) {
                // Distance is straight-line in degrees of latitude and longitude, not on the
                // globe; e.g. a city at 40, -74 and a device at 41, -73 gives hypot(-1, -1) ≈
                // 1.41.
                double d = Math.hypot(c.getDouble("lat") - location.getLatitude(), c.getDouble("lon") - location.getLongitude());
                if (d < bestDistance) {
                    bestDistance = d;
                    best = c;
                }
            } else {
                return c;
            }
        }
        // Reached when the list is empty, or when a saved city or postal code found no match; the
        // load then fails rather than falling back to another rule.
        if (best == null) {
            throw new IOException("Unknown weather location");
        }
        return best;
    }

    private static JSONArray cities(String server) throws IOException, JSONException {
        // The cities file must be a JSON object with a "cities" array; anything else throws
        // JSONException.
        return fetch(server + "cities.json").getJSONArray("cities");
    }

    private static AccuWeatherCity toCity(JSONObject c) throws JSONException {
        AccuWeatherCity city = new AccuWeatherCity();
        city.setLocationId(c.getString("locationId"));
        city.setCity(c.getString("city"));
        city.setAdminArea(c.optString("adminArea"));
        city.setCountryCode(c.optString("countryCode"));
        city.setCountry(c.optString("country"));
        return city;
    }

    private static AccuWeatherData parse(JSONObject city, JSONObject o) throws JSONException, ParseException {
        // Units mode 0 means Fahrenheit; any other value picks the Celsius keys, here and for
        // every forecast day.
        boolean celsius = SettingsManager.getInstance().getAccuWeatherUnitsMode() != 0;
        AccuWeatherData data = new AccuWeatherData();
        data.localCity = city.getString("city");
        data.localCountryCode = city.optString("countryCode");
        data.localAdminArea = city.optString("adminArea");
        JSONObject current = o.getJSONObject("current");
        data.currentCondWeatherIcon = current.getInt("icon");
        data.currentCondTemperature = current.getInt(celsius ? "tempC" : "tempF");
        data.currentCondText = current.optString("text");
        data.currentCondHumidity = current.optInt("humidity");
        // Wind speed stays in mph whatever the unit; with no wind keys the text is " 0 mph".
        data.currentCondWind = current.optString("windDir") + " " + current.optInt("windMph") + " mph";
        data.isDaytime = current.optBoolean("daytime", true);
        JSONArray daily = o.getJSONArray("daily");
        for (int i = 0; i < daily.length(); i++) {
            JSONObject d = daily.getJSONObject(i);
            AccuWeatherData.Day day = new AccuWeatherData.Day();
            // A new formatter per day; the date must be yyyy-MM-dd or a ParseException fails the
            // whole load.
            day.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(d.getString("date"));
            day.icon = d.getInt("icon");
            day.high = d.getInt(celsius ? "highC" : "highF");
            day.low = d.getInt(celsius ? "lowC" : "lowF");
            day.text = d.optString("text");
            data.forecast.add(day);
        }
        return data;
    }

    private static JSONObject fetch(String url) throws IOException, JSONException {
        // Reads the whole body as UTF-8 and parses it as one JSON object; try-with-resources
        // closes the stream on success and on error.
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
