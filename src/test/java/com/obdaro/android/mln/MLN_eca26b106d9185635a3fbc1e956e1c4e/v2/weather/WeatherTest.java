/*
 * End-to-end weather checks on the launched app. They cover the title-bar temperature icon and the
 * forecast it opens, and the unit and city settings for that forecast. They also cover the
 * postal-code dialog, the Forecast section with its own city chooser and the device's location,
 * and the Radar and Traffic map links. City choice goes through pickCity. It takes the activity
 * that an opener started for a result, searches, picks the first row and hands the result code
 * back to the opener. Most checks wait on the joined texts of the content placeholder read by
 * content().
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather;

import static com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.DetailsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.SettingsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather.AccuWeatherFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather.AccuWeatherLocationActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather.WsiForecastLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The weather in the title bar, the forecasts and their settings. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private static String content(NavigationActivity activity) {
        // The content fragment chosen from the menu or the title icon is shown inside
        // news_placeholder, so its texts are read from there.
        return texts(activity.findViewById(R.id.news_placeholder));
    }

    /** Searches the location screen that the opener has just started and picks the first city. */
    private static <T extends Activity> void pickCity(Activity opener, Class<T> screen, String query) {
        // The location screen must have been started for a result. Otherwise no entry is returned
        // and reading its intent fails.
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        T location = Robolectric.buildActivity(screen, started.intent).setup().get();
        ((EditText) location.findViewById(R.id.locationQuery)).setText(query);
        location.findViewById(R.id.locationButton).performClick();
        ListView cities = (ListView) location.findViewById(R.id.listContainer);
        // The search fills the list asynchronously, so the wait needs both an adapter and at least
        // one row before clicking row 0.
        AppTestSupport.waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
        cities.performItemClick(null, 0, 0);
        // Picking a city must finish the location screen. Its result code is then passed to the
        // opener with receiveResult, because activities built separately are not linked. The
        // result data is null.
        assertTrue(location.isFinishing());
        shadowOf(opener).receiveResult(started.intent, shadowOf(location).getResultCode(), null);
        // Gives the opener 1500 ms to reload with the new city before the caller reads its texts.
        AppTestSupport.settle(1500);
    }

    @Test
    public void titleIconShowsTheTemperatureAndOpensTheForecast() {
        NavigationActivity activity = AppTestSupport.launch().get();
        // The icon's text is the temperature alone followed by a newline, here 58 degrees.
        AppTestSupport.waitFor(() -> texts(activity.findViewById(R.id.weatherIcon)).equals("58°\n"));
        activity.findViewById(R.id.weatherIcon).performClick();
        // Tapping the icon swaps the content fragment for the forecast of Little Rock at 58°F and
        // Sunny.
        AppTestSupport.waitFor(() -> content(activity).contains("Little Rock\n58°F\nSunny"));
        assertTrue(activity.getContentFragment() instanceof AccuWeatherFragment);

        AppTestSupport.pickSection(activity, "News");
        ((ListView) activity.findViewById(R.id.listNews)).performItemClick(null, 0, 0);
        // The article screen is built from the intent that the news row click started. On this
        // screen the weather icon starts a separate WeatherActivity instead of swapping a
        // fragment.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.weatherIcon).performClick();
        Intent weather = shadowOf(details).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), weather.getComponent().getClassName());
        WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class, weather).setup().get();
        AppTestSupport.waitFor(() -> texts(screen.getWindow().getDecorView()).contains("Little Rock\n58°F"));
    }

    @Test
    public void accuWeatherTurnsToCelsiusAndFollowsTheChosenCity() {
        NavigationActivity activity = AppTestSupport.launch().get();
        ActivityController<SettingsActivity> settings = AppTestSupport.openSettings(activity);
        // The units row and then the location row are tapped on the same Settings screen, so the
        // forecast below shows the chosen city in Celsius.
        AppTestSupport.tapRow(settings.get(), SettingsActivity.SettingsType.SETTINGS_ACCUWEATHER_UNITS);
        AppTestSupport.tapRow(settings.get(), SettingsActivity.SettingsType.SETTINGS_ACCUWEATHER_LOCATION);
        pickCity(settings.get(), AccuWeatherLocationActivity.class, "Memphis");
        settings.get().finish();
        // Settings is finished first. The Weather menu row then reopens the forecast so it picks
        // up both changes.
        AppTestSupport.tapMenuRow(activity, "Weather");
        AppTestSupport.waitFor(() -> content(activity).contains("Memphis\n12°C"));
        // The title icon follows the same settings and shows 12 degrees.
        assertEquals("12°\n", texts(activity.findViewById(R.id.weatherIcon)));
        System.out.println("ACCU " + content(activity));
    }

    @Test
    public void postalDialogWithAnEmptyThenAValidCode() {
        NavigationActivity activity = AppTestSupport.launch().get();
        VerveUtils.showPostalDialog(null, activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing OK with the postal field empty stores location mode 1 and the last postal value
        // "0".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(100);
        assertEquals(1, SettingsManager.getInstance().getLocationMode());
        assertEquals("0", SettingsManager.getInstance().getLastPostal());

        VerveUtils.showPostalDialog(null, activity);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editPostal)).setText("38103");
        // After 38103 is entered and accepted, the cached weather must reload with Memphis as its
        // city.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> VerveApplication.getInstance().getCAPI().getCachedAccuWeatherData() != null
                && "Memphis".equals(VerveApplication.getInstance().getCAPI().getCachedAccuWeatherData().getLocalCity()));
    }

    @Test
    public void wsiForecastFollowsTheSectionsCodeThenTheChosenCity() {
        NavigationActivity activity = AppTestSupport.launch().get();
        AppTestSupport.pickSection(activity, "Forecast");
        // Before any city is chosen, the Forecast section shows Little Rock, AR.
        AppTestSupport.waitFor(() -> content(activity).contains("Little Rock, AR"));
        ActivityController<SettingsActivity> settings = AppTestSupport.openSettings(activity);
        AppTestSupport.tapRow(settings.get(), SettingsActivity.SettingsType.SETTINGS_WSI_WEATHER_LOCATION);
        // The city chosen in Settings for query 72701 is Fayetteville, AR.
        pickCity(settings.get(), WsiForecastLocationActivity.class, "72701");
        settings.get().finish();
        // Switching to News and back to Forecast rebuilds the section, so it reads the newly
        // chosen city.
        AppTestSupport.tapMenuRow(activity, "News");
        AppTestSupport.pickSection(activity, "Forecast");
        AppTestSupport.waitFor(() -> content(activity).contains("Fayetteville, AR"));

        // The section's own location button starts the same chooser, with the main activity as
        // opener. Picking 38103 changes the forecast to Memphis, TN.
        activity.findViewById(R.id.locationButton).performClick();
        pickCity(activity, WsiForecastLocationActivity.class, "38103");
        AppTestSupport.waitFor(() -> content(activity).contains("Memphis, TN"));
    }

    @Test
    public void wsiForecastPrefersTheDevicesLocationToTheSectionsCode() {
        Location memphis = new Location(LocationManager.GPS_PROVIDER);
        memphis.setLatitude(35.1);
        memphis.setLongitude(-90.0);
        LocationManager manager = (LocationManager) VerveApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // Permission is granted, GPS is enabled and a location is simulated before launch, so the
        // section finds the device's position when it first loads and shows Memphis instead of its
        // own city.
        shadowOf(VerveApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(memphis);
        NavigationActivity activity = AppTestSupport.launch().get();
        AppTestSupport.pickSection(activity, "Forecast");
        AppTestSupport.waitFor(() -> content(activity).contains("Memphis, TN"));
    }

    @Test
    public void radarAndTrafficShowTheMapOfTheirLink() {
        NavigationActivity activity = AppTestSupport.launch().get();
        String server = AppTestSupport.SERVER.getBaseUrl() + "weather/wsi/";
        AppTestSupport.pickSection(activity, "Radar");
        // map_view's tag holds the map URL. Radar and Traffic share the same centre and base path
        // and differ only in image name and zoom, 7 for radar and 10 for traffic.
        assertEquals(server + "radar.png?lat=34.74&lon=-92.33&zoom=7", activity.findViewById(R.id.map_view).getTag());
        AppTestSupport.pickSection(activity, "Traffic");
        assertEquals(server + "traffic.png?lat=34.74&lon=-92.33&zoom=10", activity.findViewById(R.id.map_view).getTag());
    }
}
