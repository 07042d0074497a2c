/*
 * Drives the full-screen video player the way a user reaches it. playFirstVideo launches the app
 * and opens the Videos section. It opens the first item in the mixed-media viewer and sends the
 * viewer's page a play link. It then builds the player from the intent the viewer started. The
 * tests reach the fragment in the player's placeholder to check pause and resume, seeking and
 * captions. One test covers a missing stream, which offers another app, and a 403 error after
 * rotation, which falls back to the native fragment. clearOverlay runs after each test because one
 * test serves a changed content/14.json.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.MixedMediaActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The full-screen player, started from a video gallery. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @After
    public void clearOverlay() throws Exception {
        AppTestSupport.clearOverlay();
    }

    /** Plays the first video of the Videos section full screen. */
    private static ActivityController<VideoPlayerActivity> playFirstVideo() {
        NavigationActivity activity = AppTestSupport.launch().get();
        AppTestSupport.pickSection(activity, "Videos");
        ListView list = (ListView) activity.findViewById(R.id.listNews);
        // The Videos section must list exactly two items. The wait ends only when the adapter
        // count is 2, so a list with another count times out here.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        // The viewer is built from the intent that the list click started, so it opens the first
        // item's media.
        MixedMediaActivity viewer = Robolectric.buildActivity(MixedMediaActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        AppTestSupport.settle(300);
        WebView page = (WebView) viewer.findViewById(R.id.gallery_pager).findViewById(R.id.webView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://playvideo");
        // The controller is returned instead of the activity so that a test can call recreate on
        // it to rebuild the screen as on rotation.
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, AppTestSupport.nextStarted(viewer)).setup();
        AppTestSupport.settle(500);
        return player;
    }

    private static VideoPlayerFragment fragment(VideoPlayerActivity player) {
        // The active player fragment lives in video_player_placeholder. Tests check its class to
        // tell the default fragment from the native one.
        return (VideoPlayerFragment) player.getSupportFragmentManager().findFragmentById(R.id.video_player_placeholder);
    }

    @Test
    public void playerPlaysPausesAndKeepsCaptionsOnOrOff() {
        VideoPlayerActivity player = playFirstVideo().get();
        assertTrue(fragment(player) instanceof ExoVideoPlayerFragment);
        // Playback starts asynchronously, so the assertions wait until isVideoPlaying reports
        // true.
        AppTestSupport.waitFor(player::isVideoPlaying);
        assertTrue(player.getVideoUrl().endsWith("video/park.m3u8"));

        TextView play = (TextView) player.findViewById(R.id.controlButton);
        // Tapping the controls area reveals the play/pause button. isShown confirms the button is
        // visible before the test taps it.
        player.findViewById(R.id.video_controls).performClick();
        assertTrue(play.isShown());
        play.performClick();
        // The position is taken right after pausing. After 300 ms it must be unchanged, with zero
        // tolerance, and the button must read "Play". After the second tap it must have moved past
        // that value while the button reads "Pause".
        float paused = player.getVideoCurrentPosition();
        AppTestSupport.settle(300);
        assertEquals("Play", play.getText().toString());
        assertEquals(paused, player.getVideoCurrentPosition(), 0);
        play.performClick();
        AppTestSupport.settle(300);
        assertEquals("Pause", play.getText().toString());
        assertTrue(player.getVideoCurrentPosition() > paused);

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar); // dropped at the start
        assertTrue(player.getVideoCurrentPosition() < paused);

        ((ExoVideoPlayerFragment) fragment(player)).onText("Hello");
        View cc = player.findViewById(R.id.toggleSubtitleButton);
        assertEquals(View.VISIBLE, cc.getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.subtitleWidget).getVisibility());
        cc.performClick();
        assertTrue(SettingsManager.getInstance().isVideoPlayerCCOn());
        assertEquals(View.VISIBLE, player.findViewById(R.id.subtitleWidget).getVisibility());
    }

    @Test
    public void missingStreamOffersAnotherAppAndA403FallsBackToTheNativePlayer() throws Exception {
        // The content file is read from disk and served again with the stream path swapped for one
        // that does not exist. The first video therefore fails to load and shows the error view.
        String videos = new String(Files.readAllBytes(Paths.get("stubs/content/content/14.json")));
        AppTestSupport.serve("content/14.json", videos.replace("video/park.m3u8", "video/missing.m3u8"));
        ActivityController<VideoPlayerActivity> screen = playFirstVideo();
        VideoPlayerActivity player = screen.get();
        AppTestSupport.waitFor(() -> player.findViewById(R.id.errorTextView).isShown());
        // The error view's button must start a VIEW intent whose data is the missing stream's URL,
        // so another app can try it.
        player.findViewById(R.id.openExternalButton).performClick();
        Intent elsewhere = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, elsewhere.getAction());
        assertTrue(elsewhere.getDataString().endsWith("video/missing.m3u8"));

        // The player screen is rebuilt on rotation; its restored player still falls back.
        VideoPlayerActivity rotated = screen.recreate().get();
        // The rebuilt screen is given time to restore its player fragment before the error is
        // delivered to it.
        AppTestSupport.settle(300);
        ((ExoVideoPlayerFragment) fragment(rotated)).onError(new IOException("Server returned HTTP response code: 403 for URL: x"));
        AppTestSupport.settle(300);
        // The error above names an HTTP 403 in its message. After it, the placeholder must hold
        // the native fragment, even though the activity was recreated.
        assertTrue(fragment(rotated) instanceof NativeVideoPlayerFragment);
    }
}
