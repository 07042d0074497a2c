/*
 * Checks the rules beneath the weather screens. It covers which background drawable and small icon
 * a weather code and time of day select. It covers that the content API manager keeps its cached
 * weather until a load is forced. It covers which radar link queries WsiRadarParameters accepts
 * and the map URL it builds. Backgrounds are compared by the resource id the drawable was created
 * from, read through Robolectric's shadow.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentApiManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather.WsiRadarParameters;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the weather screens: icons and backgrounds, the weather cache, map links. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    @After
    public void clearOverlay() throws Exception {
        AppTestSupport.clearOverlay();
    }

    private static int background(int icon, boolean day) {
        Drawable drawable = VerveUtils.getAccuWeatherBG(icon, day, VerveApplication.getInstance());
        // Returns the drawable resource id that getAccuWeatherBG used, so tests compare it with
        // R.drawable constants.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void accuWeatherBackgroundFollowsTheCodeAndTheTimeOfDay() {
        // Trace: code 12 gives the day rain background for day and the night one for night. Code
        // 33 gives the night sun background even when day is asked for, and code 99 gives the day
        // sun background even at night.
        assertEquals(R.drawable.weather_daytime_bg_rain, background(12, true));
        assertEquals(R.drawable.weather_nighttime_bg_rain, background(12, false));
        assertEquals(R.drawable.weather_nighttime_bg_sun, background(33, true));
        assertEquals(R.drawable.weather_daytime_bg_sun, background(99, false));
        // Code 1 has a small icon, while code 99 returns null.
        assertNotNull(VerveUtils.getAccuWeatherSmallIcon(1, VerveApplication.getInstance()));
        assertNull(VerveUtils.getAccuWeatherSmallIcon(99, VerveApplication.getInstance()));
    }

    @Test
    public void weatherIsKeptUntilAForcedReload() throws Exception {
        AppTestSupport.launch();
        ContentApiManager capi = VerveApplication.getInstance().getCAPI();
        // The cache must first be filled by the load that launch starts, so the changed forecast
        // served next cannot reach it through that load.
        AppTestSupport.waitFor(() -> capi.getCachedAccuWeatherData() != null);
        String forecast = new String(Files.readAllBytes(Paths.get("stubs/content/weather/accu/forecast/326862.json")));
        // The served forecast changes tempF from 58 to 70, so the temperature read below tells
        // whether the cache or a fresh fetch answered.
        AppTestSupport.serve("weather/accu/forecast/326862.json", forecast.replace("\"tempF\": 58", "\"tempF\": 70"));
        boolean[] ready = {false};
        WeatherDataListener listener = new WeatherDataListener() {
            @Override
            public void onWeatherDataReady() {
                ready[0] = true;
            }

            @Override
            public void onWeatherDataFailed(Exception ex) {
                fail(ex.toString());
            }
        };
        capi.loadAccuWeatherData(false, listener);
        // Read right after a non-forced load: the cached value is still 58.
        assertEquals(58, capi.getCachedAccuWeatherData().getCurrentCondTemperature());
        capi.loadAccuWeatherData(true, listener);
        // The forced load fetches again, and the wait ends only once the cache holds 70.
        AppTestSupport.waitFor(() -> capi.getCachedAccuWeatherData().getCurrentCondTemperature() == 70);
    }

    @Test
    public void mapLinksNeedAServerAndACentreAndZoomInRange() throws Exception {
        // The four refused queries: empty, no server, latitude 91 (outside plus or minus 90), and
        // a zoom that is not a number.
        String[] bad = {"", "lat=34&lon=-92&zoom=7", "server=s&lat=91&lon=-92&zoom=7", "server=s&lat=34&lon=-92&zoom=far"};
        for (String query : bad) {
            try {
                new WsiRadarParameters(query);
                // fail is reached only if the constructor accepted the query. Its AssertionError
                // is not caught by the catch for WsiRadarParametersException.
                fail(query);
            } catch (WsiRadarParameters.WsiRadarParametersException expected) {
                // refused
            }
        }
        // For an accepted query, getMapUrl(false) joins the server, "radar.png", the latitude and
        // longitude as doubles (34 becomes 34.0) and the zoom as given.
        assertEquals("s/radar.png?lat=34.0&lon=-92.0&zoom=7", new WsiRadarParameters("server=s&lat=34&lon=-92&zoom=7").getMapUrl(false));
    }
}
