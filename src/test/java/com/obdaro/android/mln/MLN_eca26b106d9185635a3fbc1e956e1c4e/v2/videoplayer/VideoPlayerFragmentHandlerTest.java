/*
 * Plays a video inside an article's media pager. The test serves the video content of
 * content/14.json in place of content/10.json, so the first news item opens with a video on its
 * first media page. The video fragment is found by the handler's tag, and full screen is read from
 * the window's FLAG_FULLSCREEN bit. The single test covers a whole lifetime: playing in place,
 * replacement by a second play, entering full screen and leaving it with Back, and removal when
 * the article pager moves on.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.DetailsActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A video in an article's media pager, played in place. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFragmentHandlerTest {

    @After
    public void clearOverlay() throws Exception {
        AppTestSupport.clearOverlay();
    }

    private static VideoPlayerFragment video(DetailsActivity details) {
        // The handler adds the fragment under VIDEO_PLAYER_FRAGMENT_TAG, so it is looked up by
        // tag. Null means no video is showing.
        return (VideoPlayerFragment) details.getSupportFragmentManager().findFragmentByTag(VideoPlayerFragmentHandler.VIDEO_PLAYER_FRAGMENT_TAG);
    }

    private static boolean fullScreen(DetailsActivity details) {
        // Masks the window flags with FLAG_FULLSCREEN. Any nonzero result counts as full screen.
        return (details.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void videoPlaysOverThePagerGoesFullScreenAndBackAndClosesWithThePage() throws Exception {
        AppTestSupport.serve("content/10.json", new String(Files.readAllBytes(Paths.get("stubs/content/content/14.json"))));
        DetailsActivity details = AppTestSupport.openNewsItem(0);
        // Page 0 of the article pager is found by its "page0" tag, and the media ViewPager is
        // searched for inside that page. Clicking the media pager's first child starts the video.
        ViewPager media = AppTestSupport.find(details.findViewById(R.id.details_gallery_pager).findViewWithTag("page0"), ViewPager.class);
        media.getChildAt(0).performClick();
        AppTestSupport.waitFor(() -> video(details) != null);
        assertTrue(video(details) instanceof ExoVideoPlayerFragment);
        assertFalse(fullScreen(details));
        // What the video play handlers read while it plays.
        assertEquals(AppTestSupport.SERVER.getBaseUrl() + "video/park.mp4 Watch: the new park plans", details.getVideoUrl() + " " + details.getVideoTitle());

        // A second video started while one plays takes the place of the first, placeholder and all.
        VideoPlayerFragment first = video(details);
        media.getChildAt(0).performClick();
        // The wait ends only when a different fragment instance is under the tag, which shows that
        // the second click replaced the first player.
        AppTestSupport.waitFor(() -> video(details) != first);
        ViewGroup root = (ViewGroup) details.findViewById(R.id.detailsRootView);
        int placeholders = 0;
        // Counts the direct children of the root view that contain a videoFragmentPlaceholder.
        // Exactly one means the second play did not add a second placeholder.
        for (int i = 0; i < root.getChildCount(); i++) {
            placeholders += root.getChildAt(i).findViewById(R.id.videoFragmentPlaceholder) != null ? 1 : 0;
        }
        assertEquals(1, placeholders);

        video(details).getView().findViewById(R.id.toggleFullScreenButton).performClick();
        assertTrue(fullScreen(details));
        // Back while in full screen must only leave full screen. The activity must not start
        // finishing.
        details.onBackPressed();
        assertFalse(fullScreen(details));
        assertFalse(details.isFinishing());

        ((ViewPager) details.findViewById(R.id.details_gallery_pager)).setCurrentItem(1);
        AppTestSupport.settle(300);
        // After the article pager moves to page 1 and settles, no fragment may remain under the
        // video tag.
        assertNull(video(details));
    }
}
