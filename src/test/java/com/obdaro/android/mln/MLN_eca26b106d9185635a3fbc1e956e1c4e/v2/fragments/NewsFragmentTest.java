/*
 * Exercises a section list of the navigation screen against content served by the test server. It
 * covers row text and thumbnails, paging as the list reaches its end, what a tap starts in the
 * news section versus the Photos gallery, and a pull to refresh that replaces the rows.
 * serveThirtyItems builds one block of thirty items for the paging tests, while the others use the
 * stub content. AppTestSupport.clearOverlay runs after every test, because several tests change
 * what the server returns for a path.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import static com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.DetailsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.MixedMediaActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;

import com.vervewireless.capi.ContentItem;

import java.lang.reflect.Field;
import java.util.function.IntPredicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A section's list: its rows, its pages of 21, what a tap opens and a pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @After
    public void clearOverlay() throws Exception {
        AppTestSupport.clearOverlay();
    }

    /** Serves 30 items for the block, with an image each but those that the test leaves out. */
    private static void serveThirtyItems(int block, IntPredicate withImage) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < 30; i++) {
            // Only item 0 is premium, and item i is dated day 30 - i of the month, so dates fall
            // as the index rises: p-0 on day 30 down to p-29 on day 1.
            JSONObject item = new JSONObject().put("guid", "p-" + i).put("title", "Story " + i).put("premium", i == 0)
                    .put("pubDate", String.format("2026-12-%02dT09:00:00Z", 30 - i));
            if (withImage.test(i)) {
                // Every image row points at the same image file on the test server.
                item.put("media", new JSONArray().put(new JSONObject().put("url", "{{base}}/images/news1.png").put("mediaType", "image/png")));
            }
            items.put(item);
        }
        // JSONObject writes "/" as "\/", which would hide the server's "{{base}}/"
        AppTestSupport.serve("content/" + block + ".json", new JSONObject().put("items", items).toString().replace("\\/", "/"));
    }

    @Test
    public void listShowsItemRowsAndLoadsTheNextPageAtTheEnd() throws Exception {
        serveThirtyItems(10, i -> true);
        NavigationActivity activity = AppTestSupport.launch().get();
        ListView list = (ListView) activity.findViewById(R.id.listNews);
        // A first page of 21 items gives an adapter count of 22, one above the items held; once
        // all 30 are loaded the count is 30 with no extra row.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 22);
        // A row's texts are its title, the premium label (here for item 0) and its formatted date,
        // each followed by a newline.
        assertEquals("Story 0\nPremium\nDec 30, 2026 9:00 AM\n", texts(list.getChildAt(0)));
        ImageView thumb = (ImageView) list.getChildAt(0).findViewById(R.id.imgIcon);
        // Thumbnails load apart from the row text, so the wait ends only once a drawable is set.
        AppTestSupport.waitFor(() -> thumb.getDrawable() != null);

        // Position 21 is the row just past the 21 items; selecting it reaches the end of the list,
        // which fetches the remaining 9.
        list.setSelection(21);
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 30);
        // The second page is appended in order: item 29 sits at position 29.
        assertEquals("p-29", ((ContentItem) list.getAdapter().getItem(29)).getGuid());
    }

    @Test
    public void aGalleryLoadsThePageAfterTheItemsItLeftOut() throws Exception {
        // Items 1, 11 and 21 have no photo: the first page of 21 shows 19 and the next 8 more.
        serveThirtyItems(13, i -> i % 10 != 1);
        NavigationActivity activity = AppTestSupport.launch().get();
        AppTestSupport.pickSection(activity, "Photos");
        ListView list = (ListView) activity.findViewById(R.id.listNews);
        // 19 photo items plus the one extra row give 20.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 20);
        // Position 19 is that extra row; selecting it asks for the next page.
        list.setSelection(19);
        // 19 + 8 = 27, with no extra row once the block is used up.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 27);
        // p-29 is the last item that has a photo, so it lands at index 26.
        assertEquals("p-29", ((ContentItem) list.getAdapter().getItem(26)).getGuid());
    }

    @Test
    public void tapOpensAnArticleInNewsAndTheMediaViewerInPhotos() {
        NavigationActivity activity = AppTestSupport.launch().get();
        AppTestSupport.waitFor(() -> texts(activity.findViewById(R.id.news_placeholder)).contains("Bridge repairs"));
        ((ListView) activity.findViewById(R.id.listNews)).performItemClick(null, 1, 1);
        assertEquals(DetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AppTestSupport.pickSection(activity, "Photos");
        AppTestSupport.waitFor(() -> texts(activity.findViewById(R.id.news_placeholder)).contains("Holiday lights"));
        ((ListView) activity.findViewById(R.id.listNews)).performItemClick(null, 0, 0);
        assertEquals(MixedMediaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPullShowsTheChangedListWhileTheOldRowsStay() throws Exception {
        NavigationActivity activity = AppTestSupport.launch().get();
        View content = activity.findViewById(R.id.news_placeholder);
        AppTestSupport.waitFor(() -> texts(content).contains("Bridge repairs"));
        // The block is replaced by a single item, so the refreshed list can be told apart from the
        // old rows.
        AppTestSupport.serve("content/10.json", new JSONObject().put("items", new JSONArray()
                .put(new JSONObject().put("guid", "late").put("title", "Late edition"))).toString());

        SwipeRefreshLayout pull = (SwipeRefreshLayout) activity.findViewById(R.id.listNews).getParent();
        long start = SystemClock.uptimeMillis();
        for (int y = 0; y <= 1000; y += 100) {
            // A down at y 0, then ten moves in steps of 100 to y 1000, drag the layout far enough
            // for the release to start a refresh.
            pull.dispatchTouchEvent(MotionEvent.obtain(start, start, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(pull.isRefreshing());
        // Robolectric ends the spinner's animation without the view's callback that tells the
        // listener, so the test tells it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The check runs on every poll: at each moment the content shows either the old rows or
        // the new one, never an empty list, and the wait ends once the new item appears.
        AppTestSupport.waitFor(() -> {
            assertTrue(texts(content).contains("Bridge repairs") || texts(content).contains("Late edition"));
            return texts(content).contains("Late edition");
        });
        // The spinner is stopped once the new rows are shown.
        assertFalse(pull.isRefreshing());
    }
}
