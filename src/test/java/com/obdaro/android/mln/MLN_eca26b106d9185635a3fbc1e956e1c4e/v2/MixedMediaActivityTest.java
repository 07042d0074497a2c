/*
 * Checks the photo viewer and gallery articles against the app's served content. The first test
 * opens the Photos section, taps the first list row and builds the viewer from the intent the
 * navigation screen started. It then swipes the pager, reading each page's counter and caption
 * text and its WebView's HTML and settings. The second test serves a gallery item as
 * content/10.json, opens it in the details screen and checks the header HTML and the thumbnail
 * grid that follows a finished header load.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import static com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The media viewer and the gallery articles. */
@RunWith(RobolectricTestRunner.class)
public class MixedMediaActivityTest {

    @After
    public void clearOverlay() throws Exception {
        AppTestSupport.clearOverlay();
    }

    @Test
    public void viewerSwipesThePhotosWithTheirCaptions() {
        NavigationActivity activity = AppTestSupport.launch().get();
        AppTestSupport.pickSection(activity, "Photos");
        ListView list = (ListView) activity.findViewById(R.id.listNews);
        // Content loads asynchronously; clicking before both rows exist would hit an empty
        // adapter.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        MixedMediaActivity viewer = Robolectric.buildActivity(MixedMediaActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Settling lets the pager lay out its pages before the decor view's text is read.
        AppTestSupport.settle(500);
        assertTrue(texts(viewer.getWindow().getDecorView()).contains("1 of 2\nSave\nThe holiday lights on Main Street, in pictures."));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.gallery_pager);
        pager.setCurrentItem(1);
        AppTestSupport.settle(500);
        assertTrue(texts(viewer.getWindow().getDecorView()).contains("2 of 2\nSave\nScenes from the first snowfall of the winter."));
        WebView page = (WebView) pager.getChildAt(1).findViewById(R.id.webView);
        String photo = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The HTML itself is the failure message, so a mismatch shows what was loaded.
        assertTrue(photo, photo.contains("images/photo2.png") && photo.contains("display: none"));
        // An https page never loads http content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
    }

    @Test
    public void galleryArticleShowsItsHeaderAndAThreeColumnGrid() throws Exception {
        // Serving the gallery JSON as content/10.json makes the first news item open as a gallery.
        AppTestSupport.serve("content/10.json", new String(Files.readAllBytes(Paths.get("stubs/content/content/13.json"))));
        DetailsActivity details = AppTestSupport.openNewsItem(0);
        ListView thumbs = (ListView) details.findViewById(R.id.listThumbs);
        // The header is row 0 of the thumbs list, taken straight from the adapter rather than from
        // the laid-out children.
        WebView header = (WebView) thumbs.getAdapter().getView(0, null, thumbs);
        String html = shadowOf(header).getLastLoadDataWithBaseURL().data;
        // The header must carry the title and the formatted date, and no "###" may remain in it.
        assertTrue(html, html.contains("<h1>Holiday lights downtown</h1>") && html.contains("Dec 16, 2026 7:00 PM") && !html.contains("###"));
        // Calling the client's onPageFinished by hand triggers what follows a completed header
        // load; the grid is checked only after that.
        shadowOf(header).getWebViewClient().onPageFinished(header, "");
        AppTestSupport.settle(500);
        // Child 1 is the first thumbnail row, and it must hold three cells.
        assertEquals(3, ((ViewGroup) thumbs.getChildAt(1)).getChildCount());
    }
}
