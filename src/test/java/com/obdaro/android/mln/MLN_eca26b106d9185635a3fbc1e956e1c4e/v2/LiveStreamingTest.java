/*
 * Drives the title bar's live-stream button against live items served through AppTestSupport and
 * checks where each kind of item leads. tapLive serves the given JSON as livestreaming.json,
 * launches the navigation screen, waits until the live-stream placeholder is shown, taps the
 * button and lets queued work settle for 300 ms; each test then inspects what that tap produced.
 * An m3u8 item starts the video player, an iframe item puts its markup into a static page, and an
 * unavailable item opens a dialog with the schedule. clearOverlay runs after every test so a
 * served item does not carry into the next one.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import static com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.StaticLinkFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer.VideoPlayerActivity;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The title bar's live stream button, as the server's live item says. */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamingTest {

    /**
     * Shared off-air schedule, spliced into the live item's JSON; its times are given at GMT-06:00
     * so the test can check conversion into another zone.
     */
    private static final String SCHEDULE = "\"dayParts\": [{\"day\": \"Monday\", \"dayOfWeek\": 2, \"fromTime\": \"18:00\","
            + " \"toTime\": \"19:30\", \"gmt\": \"GMT-06:00\"}]";

    @After
    public void clearOverlay() throws Exception {
        AppTestSupport.clearOverlay();
    }

    private static NavigationActivity tapLive(String item) throws Exception {
        AppTestSupport.serve("livestreaming.json", item);
        NavigationActivity activity = AppTestSupport.launch().get();
        // The click is made only after the placeholder is shown, so the tap does not race the
        // launch.
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.liveStreamPlaceholder).isShown());
        activity.findViewById(R.id.liveStreamButton).performClick();
        AppTestSupport.settle(300);
        return activity;
    }

    @Test
    public void hlsStreamPlaysInThePlayer() throws Exception {
        // The {{base}} token is expected to be resolved to the test server's base URL, which the
        // last assertion checks.
        NavigationActivity activity = tapLive("{\"available\": true, \"deliveryMethod\": \"m3u8\", \"deliveryValue\": \"{{base}}video/live.m3u8\"}");
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // Building the player from the captured intent runs its setup, so getVideoUrl reflects
        // what the intent carried.
        VideoPlayerActivity live = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
        assertEquals(AppTestSupport.SERVER.getBaseUrl() + "video/live.m3u8", live.getVideoUrl());
    }

    @Test
    public void iframeStreamShowsInAPage() throws Exception {
        NavigationActivity activity = tapLive("{\"available\": true, \"deliveryMethod\": \"iframe\", \"deliveryValue\": \"<iframe src='https://live.example/'></iframe>\"}");
        assertTrue(activity.getContentFragment() instanceof StaticLinkFragment);
        WebView page = AppTestSupport.find(activity.findViewById(R.id.news_placeholder), WebView.class);
        // The iframe markup must reach the WebView unchanged, loaded as data with a base URL.
        assertEquals("<iframe src='https://live.example/'></iframe>", shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void offAirShowsTheScheduleInLocalTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Pinning the default zone to GMT makes the expected text fixed: Monday 18:00 to 19:30 at
        // GMT-06:00 is Tuesday 00:00 to 01:30 in GMT, shown as 12:00 AM to 1:30 AM.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        try {
            tapLive("{\"available\": false, " + SCHEDULE + "}");
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains("Schedule:\nTuesday 12:00 AM to Tuesday 1:30 AM"));
        } finally {
            // Restoring the zone in finally keeps a failed assertion from leaving GMT as the
            // default for later tests in the same JVM.
            TimeZone.setDefault(zone);
        }
    }
}
