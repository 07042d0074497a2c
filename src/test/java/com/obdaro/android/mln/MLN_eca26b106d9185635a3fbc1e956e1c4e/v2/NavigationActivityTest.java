/*
 * Exercises the navigation screen end to end under Robolectric: the side menu's groups and
 * sections, the mapping from hierarchy block types to content fragments, menu titles when opened
 * deep in the tree, search, the breaking-news bar and the reactions to the server's status
 * response. Tests change what the server returns by editing the hierarchy JSON or serving
 * status.json before launching, then drive taps and wait for asynchronous loads with waitFor and
 * settle. content reads all text under the news placeholder, which is how most assertions see the
 * current section. clearOverlay runs after each test to drop the served overrides.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import static com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport.menuPage;
import static com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport.pickSection;
import static com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.TestPageFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather.AccuWeatherFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.NewsListFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.NewsPhotoCentricFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.NewsSummariesFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.StaticLinkFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.SubmitStoryFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.VerveFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather.WsiForecastFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather.WsiRadarFragment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The navigation screen's jobs: the side menu, search, the breaking-news bar and the server's status. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @After
    public void clearOverlay() throws Exception {
        AppTestSupport.clearOverlay();
    }

    /**
     * Joins the texts of the views under the content area, so checks can match substrings without
     * knowing the list's layout.
     */
    private static String content(NavigationActivity activity) {
        return texts(activity.findViewById(R.id.news_placeholder));
    }

    @Test
    public void menuGoesIntoAGroupAndBackAndPicksASection() {
        NavigationActivity activity = AppTestSupport.launch().get();
        AppTestSupport.openMenu(activity);
        AppTestSupport.tapMenuRow(activity, "Sports");
        assertTrue(texts(menuPage(activity)).contains("Local Sports"));
        // The menu button on a group page returns to the parent page; settling for 600 ms lets
        // that slide finish before the next tap.
        menuPage(activity).findViewById(R.id.button_menu).performClick();
        AppTestSupport.settle(600);
        AppTestSupport.tapMenuRow(activity, "Photos");
        // Picking a section must close the menu, swap in the section's fragment and update the
        // title.
        assertFalse(activity.getSlideMenuHelper().isMenuShown());
        assertTrue(activity.getContentFragment() instanceof NewsPhotoCentricFragment);
        assertTrue(texts(activity.findViewById(R.id.toptitle)).contains("Photos"));
        AppTestSupport.waitFor(() -> content(activity).contains("Holiday lights downtown"));
    }

    @Test
    public void eachBlockTypeGetsItsFragment() throws Exception {
        JSONObject hierarchy = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/content/hierarchy.json"))));
        // Two staticLink sections are appended: one whose URL names a test page, and one whose
        // wsiradar URL carries a non-numeric lat, to check which fragment each one gets.
        hierarchy.getJSONArray("children").put(new JSONObject().put("id", 90).put("name", "Publisher page")
                .put("type", "staticLink").put("xmlUrl", "http://wlappurl/test/page"))
                .put(new JSONObject().put("id", 91).put("name", "Bad radar")
                .put("type", "staticLink").put("xmlUrl", "http://wlappurl/wsiradar?server=x&lat=north"));
        AppTestSupport.serve("hierarchy.json", hierarchy.toString());
        // A category_layout preference of summaries must make the first content fragment a
        // NewsSummariesFragment, which is checked right after launch.
        AppTestSupport.servePreferences("category_layout", "summaries");
        NavigationActivity activity = AppTestSupport.launch().get();
        assertTrue(activity.getContentFragment() instanceof NewsSummariesFragment);
        // sections and fragments are parallel arrays: the section at each index must open the
        // class at the same index, so Radar and Traffic both expect WsiRadarFragment while Bad
        // radar expects VerveFragment.
        String[] sections = {"Weather", "Forecast", "Radar", "Traffic", "Submit a Story", "About Us", "Publisher page", "Bad radar"};
        Class<?>[] fragments = {AccuWeatherFragment.class, WsiForecastFragment.class, WsiRadarFragment.class,
                WsiRadarFragment.class, SubmitStoryFragment.class, StaticLinkFragment.class, TestPageFragment.class, VerveFragment.class};
        for (int i = 0; i < sections.length; i++) {
            pickSection(activity, sections[i]);
            // The section name is the failure message, so a mismatch names the section that opened
            // the wrong fragment.
            assertEquals(sections[i], fragments[i], activity.getContentFragment().getClass());
        }
    }

    @Test
    public void aMenuOpenedThreeLevelsDownTitlesEachPageWithItsParent() throws Exception {
        JSONObject hierarchy = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/content/hierarchy.json"))));
        // Turns the first child of the third top-level entry into a Grouping holding Teams (123),
        // which in turn holds the section Scores (124), giving a path three levels deep.
        hierarchy.getJSONArray("children").getJSONObject(2).getJSONArray("children").getJSONObject(0).put("type", "Grouping")
                .put("children", new JSONArray().put(new JSONObject().put("id", 123).put("name", "Teams").put("type", "Grouping")
                .put("children", new JSONArray().put(new JSONObject().put("id", 124).put("name", "Scores").put("type", "contentModule")))));
        AppTestSupport.serve("hierarchy.json", hierarchy.toString());
        NavigationActivity launched = AppTestSupport.launch().get();
        // A second screen is built from an intent for ids 123 and 124, the new group and section,
        // so its menu opens three levels down.
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, NavigationActivity.createIntent(123, 124, launched)).setup().get();
        AppTestSupport.openMenu(activity);
        View pages = activity.findViewById(R.id.menu_pager);
        // Menu pages are looked up by tags 2 and 3; each page's top title must name its parent,
        // Sports and then Local Sports.
        assertEquals("Sports", ((TextView) pages.findViewWithTag(2).findViewById(R.id.side_menu_top_title_text)).getText().toString());
        assertEquals("Local Sports", ((TextView) pages.findViewWithTag(3).findViewById(R.id.side_menu_top_title_text)).getText().toString());
    }

    @Test
    public void searchShowsOfflineResultsThenOnlineOnesAndCloseRestoresTheTitle() {
        NavigationActivity activity = AppTestSupport.launch().get();
        AppTestSupport.openMenu(activity);
        menuPage(activity).findViewById(R.id.button_search).performClick();
        AppTestSupport.settle(400);
        assertTrue(activity.isSearchMenuShown());
        EditText query = (EditText) activity.findViewById(R.id.search_text);
        // A whitespace-only query must not start a search, so no search display block is set on
        // the content API.
        query.setText("   ");
        activity.findViewById(R.id.button_go).performClick();
        AppTestSupport.settle(300);
        assertTrue(activity.getContentFragment() instanceof NewsListFragment);
        assertNull(VerveApplication.getInstance().getCAPI().getSearchDisplayBlock());

        query.setText("park");
        activity.findViewById(R.id.button_go).performClick();
        // Offline results come first and end with a "Continue searching online" row; the video
        // match is not among them yet.
        AppTestSupport.waitFor(() -> content(activity).contains("Continue searching online"));
        assertTrue(content(activity).contains("City council approves new park"));
        assertFalse(content(activity).contains("Watch: the new park plans"));
        ListView results = (ListView) activity.findViewById(R.id.listNews);
        // The last row is the continue-online row; tapping it must bring in online matches such as
        // the video.
        results.performItemClick(null, results.getAdapter().getCount() - 1, 0);
        AppTestSupport.waitFor(() -> content(activity).contains("Watch: the new park plans"));

        // The query holds spaces, & and #, which must survive URL encoding: parsing the search
        // block's URL must give the exact text back as q.
        query.setText("Salt & Pepper #1");
        activity.findViewById(R.id.button_go).performClick();
        // Waiting until "park" is gone ensures the earlier results were replaced before the URL is
        // read.
        AppTestSupport.waitFor(() -> !content(activity).contains("park"));
        String searched = VerveApplication.getInstance().getCAPI().getSearchDisplayBlock().getXmlUrl();
        assertEquals("Salt & Pepper #1", Uri.parse(searched).getQueryParameter("q"));

        // Closing search must hide it, set the title back to News and restore that section's
        // content.
        activity.findViewById(R.id.button_close).performClick();
        AppTestSupport.settle(800);
        assertFalse(activity.isSearchMenuShown());
        assertTrue(texts(activity.findViewById(R.id.toptitle)).contains("News"));
        assertTrue(content(activity).contains("Bridge repairs start next week"));
    }

    @Test
    public void breakingNewsBarOpensTheItemAndStaysHiddenOnceDismissed() {
        NavigationActivity activity = AppTestSupport.launch().get();
        View bar = activity.findViewById(R.id.breakingNewsBar);
        // The bar becomes visible only once breaking news has loaded, so the test waits for
        // VISIBLE.
        AppTestSupport.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        // The exact text includes the close button's X and the newline texts adds after each view.
        assertEquals("Breaking: highway closed after crash\nX\n", texts(bar));
        bar.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), opened.getComponent().getClassName());

        // Once dismissed, the bar must stay GONE even after switching to Videos and back to News.
        bar.findViewById(R.id.closeButton).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        pickSection(activity, "Videos");
        pickSection(activity, "News");
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void serverStatusOffersTheUpdateReloadsTheHierarchyAndReRegisters() throws Exception {
        // A latestAppVersion of 9.0 must bring up the update offer dialog at launch.
        AppTestSupport.serve("status.json", "{\"hierarchyVersion\": 1, \"latestAppVersion\": \"9.0\"}");
        NavigationActivity activity = AppTestSupport.launch().get();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(texts(update.getWindow().getDecorView()).contains("A new version of News is available."));

        // A hierarchyVersion that went up must restart NavigationActivity with CLEAR_TOP to reload
        // the menu tree.
        AppTestSupport.serve("status.json", "{\"hierarchyVersion\": 2}");
        nextStatus(activity);
        Intent reload = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), reload.getComponent().getClassName());
        // Masking the flags isolates CLEAR_TOP, so other flags on the intent don't affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, reload.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With the hierarchy version unchanged at 2, a registrationEpoch alone must send the app
        // back to the splash screen.
        AppTestSupport.serve("status.json", "{\"hierarchyVersion\": 2, \"registrationEpoch\": 99999999999999}");
        nextStatus(activity);
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The client asks for the server's status at most once a minute, when content is loaded. */
    private static void nextStatus(NavigationActivity activity) {
        // Advancing the main looper by 61 seconds passes the once-a-minute limit, so the next
        // content load asks for status again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Reloading the content is what triggers the status request; settling for 1000 ms lets the
        // response be handled.
        activity.replaceContentFragment();
        AppTestSupport.settle(1000);
    }
}
