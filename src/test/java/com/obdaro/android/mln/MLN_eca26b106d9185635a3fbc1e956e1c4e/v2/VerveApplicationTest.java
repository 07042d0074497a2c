/*
 * Checks the application's foreground location timer. With fine-location permission granted and
 * the app set to the foreground, nothing is stored while no fix exists. After a simulated GPS fix
 * and fifteen minutes of main-looper time, the stored location carries that fix's latitude.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own timers. */
@RunWith(RobolectricTestRunner.class)
public class VerveApplicationTest {

    @Test
    public void inTheForegroundTheLocationIsAskedForAgainEveryFifteenMinutes() {
        VerveApplication app = VerveApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.setAppState(VerveApplication.AppState.IN_FOREGROUND, null);
        // Runs what the state change posted; no fix has been simulated yet, so the stored location
        // must still be null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SettingsManager.getInstance().getLastLocation());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.75);
        here.setLongitude(-92.29);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(here);
        // Advances the main looper's clock by one full interval, so the repeated request runs and
        // picks up the fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals(34.75, SettingsManager.getInstance().getLastLocation().getLatitude(), 0.001);
    }
}
