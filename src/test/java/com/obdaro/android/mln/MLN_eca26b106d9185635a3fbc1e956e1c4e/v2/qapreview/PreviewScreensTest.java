/*
 * Checks the QA-preview and ad-preview screens under Robolectric. Each screen is built through its
 * full setup and given settle time, and then the texts under its window are searched for a heading
 * or row label. The link tests go through followLink. It launches the navigation screen with a
 * URI, checks which preview activity that screen started, builds that activity from the started
 * intent, and reads both it and the Settings screen. SettingsManager is one shared instance, so
 * leaveAdminMode puts the user mode back to NORMAL after each test.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.qapreview;

import static com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.adpreview.AdPreviewParametersActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.adpreview.AdPreviewScreenShotsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The QA-preview and ad-preview tools. */
@RunWith(RobolectricTestRunner.class)
public class PreviewScreensTest {

    /**
     * Builds the activity through create, start and resume, calls settle(200), and only then joins
     * the texts under the decor view. Callers match a label with contains, so extra text on the
     * screen does not fail them.
     */
    private static String screen(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        AppTestSupport.settle(200);
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void previewScreensShowTheirSettingsAndTheChainSwitchesNetworksOff() {
        AppTestSupport.launch();
        assertTrue(screen(QAPreviewActivity.class).contains("QA preview settings"));
        assertTrue(screen(QAPreviewParametersActivity.class).contains("Mediation chain"));
        assertTrue(screen(AdPreviewParametersActivity.class).contains("Add a parameter"));
        assertTrue(screen(AdPreviewScreenShotsActivity.class).contains("Show the capture button"));

        // The chain screen is built here rather than through screen() because the test needs the
        // activity itself to reach its list of networks.
        Activity chain = Robolectric.buildActivity(QAPreviewMediationChainActivity.class).setup().get();
        AppTestSupport.settle(200);
        // The three network names must appear one per line in this order, so the row at index 1
        // clicked below is the one named "dfp".
        assertTrue(texts(chain.getWindow().getDecorView()).contains("verve\ndfp\nadx"));
        ListView networks = AppTestSupport.find(chain.getWindow().getDecorView(), ListView.class);
        // getChildAt counts visible list rows, so index 1 is the second network. Clicking its
        // switch must record that network as off in SettingsManager.
        networks.getChildAt(1).findViewById(R.id.adnetwork_switch_button).performClick();
        assertFalse(SettingsManager.getInstance().isQAPreviewGlobalAdNetworkEnabledInChain("dfp"));
    }

    /** The admin mode is kept for the life of the process; later tests run without it. */
    @After
    public void leaveAdminMode() {
        SettingsManager.getInstance().setUserMode(SettingsManager.UserMode.NORMAL);
    }

    /**
     * Opens the link at the launcher and the preview screen that the navigation screen starts;
     * returns that screen's texts and the Settings rows.
     */
    private static String[] followLink(String link, Class<? extends Activity> screen) {
        // nextStarted reads the intent the navigation screen started for the link. The class-name
        // check fails the test at once if the link opened a different screen.
        NavigationActivity navigation = AppTestSupport.launch(Uri.parse(link)).get();
        Intent started = AppTestSupport.nextStarted(navigation);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The preview screen is built from the started intent rather than a bare one, so it
        // receives whatever the link passed on.
        Activity opened = Robolectric.buildActivity(screen, started).setup().get();
        AppTestSupport.settle(200);
        // Settings is opened from the same navigation screen, and only its content view is read.
        // The admin and preview rows that a link adds show up there.
        String settings = texts(AppTestSupport.openSettings(navigation).get().findViewById(android.R.id.content));
        return new String[] {texts(opened.getWindow().getDecorView()), settings};
    }

    @Test
    public void aQAPreviewLinkMakesAnAdminAndOpensQAPreview() {
        // The link carries ad unit, size, creative id, network and flight. The opened screen must
        // show the ad unit value "banner", and Settings must gain both an Admin row and the QA
        // preview settings row.
        String[] shown = followLink("newsapp://qapreview?adunit=banner&size=320x50&creativeid=7&network=verve&flight=3", QAPreviewActivity.class);
        assertTrue(shown[0].contains("banner"));
        assertTrue(shown[1].contains("Admin"));
        assertTrue(shown[1].contains("QA preview settings"));
    }

    @Test
    public void anAdPreviewLinkStoresItsParametersAndOpensThem() {
        // A one-parameter ad-preview link opens the parameters screen listing "creative". Settings
        // gains the ad-preview row but not the QA preview row.
        String[] shown = followLink("newsapp://preview?creative=42", AdPreviewParametersActivity.class);
        assertTrue(shown[0].contains("creative"));
        assertTrue(shown[1].contains("Ad preview parameters"));
        assertFalse(shown[1].contains("QA preview settings"));
    }

    @Test
    public void aQAPreviewLinkWithoutItsFlightChangesNothing() {
        // This URI uses the host "qa" and carries no size and no flight. No screen may be started,
        // and neither admin mode nor QA preview may be switched on.
        NavigationActivity navigation = AppTestSupport.launch(Uri.parse("newsapp://qa?adunit=banner&creativeid=7&network=verve")).get();
        assertNull(Shadows.shadowOf(navigation).getNextStartedActivity());
        assertFalse(SettingsManager.getInstance().isAdmin());
        assertFalse(SettingsManager.getInstance().isQAPreviewActivated());
    }
}
