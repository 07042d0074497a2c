/*
 * Runs each request on its own new thread and delivers the outcome on the main thread through a
 * WsiForecastLoadListener. A forecast goes to finished, city lists go to retrievedCities, and an
 * IOException, JSONException or ParseException goes to failed. The server base is the "server"
 * query parameter of the forecast block's XML URL, falling back to the radar block, with a
 * trailing slash added if missing. Both city searches download the whole cities.json list and then
 * sort or filter it on the device.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather;

import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Loads WSI forecasts and finds WSI cities, from the weather server that the forecast (or radar)
 * block names in its "server" parameter. Answers arrive on the main thread.
 */
public class WsiForecastLoader {

    /**
     * Bound to the main looper, so every listener call runs on the UI thread whichever worker
     * thread produced the result.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadForecast(final String cityId, final WsiForecastLoadListener listener) {
        run(listener, new Job() {
            @Override
            public void run() throws IOException, JSONException, ParseException {
                // The path is the server base plus "forecast/" plus the city id plus ".json". For
                // example, city id 123 fetches forecast/123.json under the base.
                final WsiForecast forecast = parseForecast(fetch(server() + "forecast/" + cityId + ".json"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.finished(forecast);
                    }
                });
            }
        });
    }

    /** The cities nearest to the location first. */
    public void searchCities(final Location location, final WsiForecastLoadListener listener) {
        run(listener, new Job() {
            @Override
            public void run() throws IOException, JSONException {
                final List<JSONObject> cities = cities();
                // Sorts nearest first using distance(). The whole list is delivered, not just the
                // closest entries.
                Collections.sort(cities, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Double.compare(distance(a, location), distance(b, location));
                    }
                });
                post(listener, cities);
            }
        });
    }

    /** The cities of a postal code. */
    public void searchCities(final String zipcode, final WsiForecastLoadListener listener) {
        run(listener, new Job() {
            @Override
            public void run() throws IOException, JSONException {
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject c : cities()) {
                    // The match is exact, so the caller must trim the query. optString yields ""
                    // when zipCode is absent, so an empty query matches exactly the cities without
                    // a zipCode.
                    if (c.optString("zipCode").equals(zipcode)) {
                        found.add(c);
                    }
                }
                // An empty result still arrives through retrievedCities, not failed.
                post(listener, found);
            }
        });
    }

    private interface Job {
        void run() throws IOException, JSONException, ParseException;
    }

    /**
     * Only the three checked exception types are caught and passed to failed via the main-thread
     * handler.
     */
    private void run(final WsiForecastLoadListener listener, final Job job) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } catch (final IOException | JSONException | ParseException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.failed(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * cityId and cityName are required, and one missing throws JSONException, which fails the
     * whole search. stateAbbr and zipCode default to "".
     */
    private void post(final WsiForecastLoadListener listener, List<JSONObject> cities) throws JSONException {
        final List<WsiForecastCity> result = new ArrayList<WsiForecastCity>();
        for (JSONObject c : cities) {
            WsiForecastCity city = new WsiForecastCity();
            city.setCityId(c.getString("cityId"));
            city.setCityName(c.getString("cityName"));
            city.setStateAbbr(c.optString("stateAbbr"));
            city.setZipCode(c.optString("zipCode"));
            result.add(city);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.retrievedCities(result);
            }
        });
    }

    private static double distance(JSONObject city, Location location) {
        // Uses straight-line distance in raw degrees. A city at 34,-92 and a location at 35,-93
        // give hypot(-1, 1) ≈ 1.414. A missing lat or lon yields NaN, and Double.compare places
        // NaN above every number, so such cities sort last.
        return Math.hypot(city.optDouble("lat") - location.getLatitude(), city.optDouble("lon") - location.getLongitude());
    }

    /** The server of the forecast block, or of the radar block without one. */
    static String server() throws IOException {
        // The forecast block takes precedence; the radar block is consulted only when there is no
        // forecast block.
        DisplayBlock block = VerveApplication.getInstance().getCAPI().getWsiForecastBlock();
        if (block == null) {
            block = VerveApplication.getInstance().getCAPI().getWsiRadarBlock();
        }
        String server = block != null ? Uri.parse(block.getXmlUrl()).getQueryParameter("server") : null;
        if (TextUtils.isEmpty(server)) {
            throw new IOException("No WSI weather server");
        }
        // Normalises the base so relative paths append cleanly. For example, "wx" becomes "wx/"
        // and "wx/" stays unchanged.
        return server.endsWith("/") ? server : server + "/";
    }

    private static List<JSONObject> cities() throws IOException, JSONException {
        // The response must be an object with a "cities" array; otherwise getJSONArray throws
        // JSONException.
        JSONArray array = fetch(server() + "cities.json").getJSONArray("cities");
        List<JSONObject> cities = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            cities.add(array.getJSONObject(i));
        }
        return cities;
    }

    /**
     * Requires cityId, cityName, tempF, tempC, icon and daily, and each day needs date, icon, hiF,
     * loF, hiC and loC; a missing one throws and fails the load. The other fields default to 0 or
     * "".
     */
    private static WsiForecast parseForecast(JSONObject o) throws JSONException, ParseException {
        WsiForecast forecast = new WsiForecast();
        forecast.setCityId(o.getString("cityId"));
        forecast.setCityName(o.getString("cityName"));
        forecast.setStateAbbr(o.optString("stateAbbr"));
        forecast.setTempF(o.getInt("tempF"));
        forecast.setTempC(o.getInt("tempC"));
        forecast.setFeelsLikeF(o.optInt("feelsLikeF"));
        forecast.setFeelsLikeC(o.optInt("feelsLikeC"));
        forecast.setHumidity(o.optInt("humidity"));
        forecast.setWndSpdMph(o.optInt("windMph"));
        forecast.setWndDirCardinal(o.optString("windDir"));
        forecast.setPrecip(o.optString("precip"));
        forecast.setIconCode(o.getInt("icon"));
        forecast.setSky(o.optString("sky"));
        forecast.setDayNight(o.optString("dayNight"));
        JSONArray daily = o.getJSONArray("daily");
        for (int i = 0; i < daily.length(); i++) {
            JSONObject d = daily.getJSONObject(i);
            WsiForecastDay day = new WsiForecastDay();
            // A new formatter is built for each day. It parses "yyyy-MM-dd" with Locale.US in the
            // formatter's default time zone, so the stored Date is midnight in that zone.
            day.setDateUtc(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(d.getString("date")));
            day.setIconCode(d.getInt("icon"));
            day.setSky(d.optString("sky"));
            day.setHiTempF(d.getInt("hiF"));
            day.setLoTempF(d.getInt("loF"));
            day.setHiTempC(d.getInt("hiC"));
            day.setLoTempC(d.getInt("loC"));
            forecast.getDailyForecast().add(day);
        }
        return forecast;
    }

    private static JSONObject fetch(String url) throws IOException, JSONException {
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is read as UTF-8 and parsed as one JSON object, and
            // try-with-resources closes the stream even when parsing throws.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
