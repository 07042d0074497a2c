/*
 * Launches the app with the shared test helpers and checks four things: the first section's items
 * and the "News" title load, the side menu lists sections, and the device registered with the
 * server under the app's key and version.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: registration with the app's key, the edition, the hierarchy and the first section's items. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Test
    public void launchShowsTheMenuAndTheFirstSectionsItems() {
        NavigationActivity activity = AppTestSupport.launch().get();
        View menu = activity.findViewById(R.id.menu_placeholder);
        View content = activity.findViewById(R.id.news_placeholder);
        // Waits because the items arrive after background loading.
        AppTestSupport.waitFor(() -> AppTestSupport.texts(content).contains("City council approves new park"));
        assertTrue(AppTestSupport.texts(activity.findViewById(R.id.toptitle)).contains("News"));
        activity.findViewById(R.id.topbar).findViewById(R.id.button_menu).performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.texts(menu).contains("Sports"));
        assertTrue(AppTestSupport.texts(menu).contains("Weather"));
        // The device id must appear in a body posted to /register, together with the registration
        // key and version.
        String device = VerveApplication.getInstance().getCAPI().getDeviceId();
        assertTrue(AppTestSupport.SERVER.getPosted().stream().anyMatch(posted -> posted.path.equals("/register")
                && posted.body.contains(device) && posted.body.contains("\"appRegKey\":\"news-android\",\"appRegVersion\":\"1.0.0\"")));
    }
}
