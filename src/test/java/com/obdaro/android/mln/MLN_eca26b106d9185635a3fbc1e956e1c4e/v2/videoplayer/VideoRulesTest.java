/*
 * Checks the rules beneath video playback, each test on its own. They cover which media rendition
 * getVideoMediaItem picks for the active network type, which player fragment getFragment returns,
 * and what the subtitle checker reports. They also cover how Back on its loading dialog cancels a
 * probing MediaPlayer and which callbacks VideoPlayerView fires. Content items are built from JSON
 * by TestContent.item. The network type is set through the shadow ConnectivityManager before each
 * choice, and the choice reads whatever type was set last.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.advert.video.VideoPlayer;
import com.vervewireless.capi.TestContent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Which rendition plays, in which player, and when subtitles are looked for. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

    /**
     * The three entries differ in mediaType and URL extension. MP4 and 3GP carry different
     * fileSize values, and HLS has none.
     */
    private static final String MP4 = "{\"url\": \"http://v.example/a.mp4\", \"mediaType\": \"video/mp4\", \"fileSize\": 900}";
    private static final String GP3 = "{\"url\": \"http://v.example/a.3gp\", \"mediaType\": \"video/3gpp\", \"fileSize\": 100}";
    private static final String HLS = "{\"url\": \"http://v.example/a.m3u8\", \"mediaType\": \"application/x-mpegURL\"}";

    /**
     * Joins the given entries into the media array of a one-item JSON object with guid "v".
     * Calling it with no entries gives an empty array.
     */
    private static ContentItem video(String... media) throws Exception {
        return TestContent.item("{\"guid\": \"v\", \"media\": [" + String.join(",", media) + "]}");
    }

    /**
     * Makes a connected network of the given type the active one, which getVideoMediaItem reads
     * when it chooses a rendition.
     */
    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) VerveApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    private static String chosen(ContentItem item) {
        // getUrl is called on the result directly, so this helper cannot be used when no video
        // rendition exists. The image-only case below calls getVideoMediaItem itself and checks
        // for null.
        return VerveUtils.getVideoMediaItem(VerveApplication.getInstance(), item).getUrl();
    }

    @Test
    public void renditionIsHlsFirstThenMp4OnWifiAnd3gpOnMobile() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        // On mobile, HLS wins even when listed last. Without HLS, 3GP is taken over MP4. With MP4
        // alone, MP4 is still used.
        assertEquals("http://v.example/a.m3u8", chosen(video(MP4, GP3, HLS)));
        assertEquals("http://v.example/a.3gp", chosen(video(MP4, GP3)));
        assertEquals("http://v.example/a.mp4", chosen(video(MP4)));
        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the same MP4 and 3GP pair gives MP4, so the network type alone flips that
        // choice.
        assertEquals("http://v.example/a.mp4", chosen(video(MP4, GP3)));
        // An item whose only media is an image yields null rather than a video rendition.
        assertNull(VerveUtils.getVideoMediaItem(VerveApplication.getInstance(),
                video("{\"url\": \"http://v.example/a.png\", \"mediaType\": \"image/png\"}")));
    }

    @Test
    public void exoPlaysUnlessNativeIsForcedOrAFileStreamHasSubtitles() {
        VideoPlayerParams mp4 = new VideoPlayerParams("t", "http://v.example/a.mp4", false);
        // With all three flags false, getFragment returns the default fragment. Setting its third
        // argument to true returns the native fragment instead.
        assertTrue(VideoPlayerFragment.getFragment(mp4, false, false, false) instanceof ExoVideoPlayerFragment);
        assertTrue(VideoPlayerFragment.getFragment(mp4, false, true, false) instanceof NativeVideoPlayerFragment);
        // With subtitles marked, the MP4 params built with false move to the native fragment under
        // the same flags. The m3u8 params built with true stay on the default fragment.
        mp4.setHasSubtitles(true);
        assertTrue(VideoPlayerFragment.getFragment(mp4, false, false, false) instanceof NativeVideoPlayerFragment);
        VideoPlayerParams hls = new VideoPlayerParams("t", "http://v.example/a.m3u8", true);
        assertTrue(VideoPlayerFragment.getFragment(hls, false, false, false) instanceof ExoVideoPlayerFragment);
    }

    @Test
    public void subtitlesAreLookedForOnlyInFileStreamsAndInMp4OnlyWhenConfigured() {
        assertFalse(hasSubtitles("http://v.example/a.m3u8"));
        assertFalse(hasSubtitles("http://v.example/a.mp4")); // "subtitles" is not on in video_config
    }

    @Test
    public void backOnTheLoadingDialogCancelsOnceAndReleasesTheProbe() {
        List<MediaPlayer> probes = new ArrayList<>();
        // Every MediaPlayer created is recorded so the probe can be inspected. A preparation delay
        // of 5000 ms keeps the probe still preparing when Back is pressed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> probes.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 5000)); // still preparing
        // Index 0 counts cancels and index 1 counts finished checks. An array lets the anonymous
        // listener update the counts.
        int[] cancelsAndResults = {0, 0};
        VideoSubtitleTrackChecker.SubtitleCheckerListener listener = new VideoSubtitleTrackChecker.SubtitleCheckerListener() {
            @Override
            public void onSubtitleCheckFinished(boolean hasSubtitles) {
                cancelsAndResults[1]++;
            }

            @Override
            public void onOperationCanceled() {
                cancelsAndResults[0]++;
            }
        };
        // Checking a 3GP URL with the last flag false shows a loading dialog and creates the probe
        // player recorded above.
        new VideoSubtitleTrackChecker(Robolectric.setupActivity(Activity.class), "http://v.example/a.3gp", false).check(listener);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Both key events are sent because a dialog acts on Back only when the key is released
        // after being pressed.
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Cancelling must release the probe, which leaves the shadow player in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(probes.get(0)).getState());
        // Idling the looper for 6 seconds passes the 5000 ms preparation delay. The expected {1,
        // 0} means exactly one cancel and no late result from the released probe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // past the preparation
        assertArrayEquals(new int[] {1, 0}, cancelsAndResults);
    }

    @Test
    public void playerTellsItsCallbacksOfPlayPauseResumeAndTheEnd() {
        VideoPlayerView view = new VideoPlayerView(VerveApplication.getInstance());
        List<String> events = new ArrayList<>();
        view.addPlayerCallback(new VideoPlayer.PlayerCallback() {
            @Override
            public void onPlay() {
                events.add("play");
            }

            @Override
            public void onPause() {
                events.add("pause");
            }

            @Override
            public void onResume() {
                events.add("resume");
            }

            @Override
            public void onCompleted() {
                events.add("completed");
            }

            @Override
            public void onError() {
                events.add("error");
            }
        });
        // Trace: the first start gives play and pause gives pause. A start after a pause gives
        // resume, completion gives completed, and a start after completion gives play again.
        view.start();
        view.pause();
        view.start();
        view.onCompletion(null);
        view.start();
        assertEquals(List.of("play", "pause", "resume", "completed", "play"), events);
    }

    private static boolean hasSubtitles(String url) {
        // found starts as true, so a false result can only come from the listener. The value is
        // read right after check returns, so these cases rely on the listener being called within
        // check.
        boolean[] found = {true};
        VideoSubtitleTrackChecker.SubtitleCheckerListener listener = new VideoSubtitleTrackChecker.SubtitleCheckerListener() {
            @Override
            public void onSubtitleCheckFinished(boolean hasSubtitles) {
                found[0] = hasSubtitles;
            }

            @Override
            public void onOperationCanceled() {
            }
        };
        new VideoSubtitleTrackChecker(VerveApplication.getInstance(), url, true).check(listener);
        return found[0];
    }
}
