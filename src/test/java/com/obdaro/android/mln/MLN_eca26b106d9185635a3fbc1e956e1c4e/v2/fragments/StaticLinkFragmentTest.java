/*
 * Checks how links of type staticLink open. A menu entry with a tel or sms URL, or one ending in
 * #browser, starts the dialer, a SENDTO intent or a view intent and leaves the content as it was.
 * A static link section loads its page in a WebView whose client hands the same kinds of links to
 * other apps and lets ordinary links load in place. The browser screen shows its title and URL and
 * closes on back.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import static com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.BrowserActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.DetailsActivityTest;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Static links: in the menu, in a static link section and in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class StaticLinkFragmentTest {

    @After
    public void clearOverlay() throws Exception {
        AppTestSupport.clearOverlay();
    }

    @Test
    public void menuLinksOpenTheDialerSmsOrTheBrowser() throws Exception {
        // Starts from the stub hierarchy, so the usual sections stay and the three links are
        // appended to its children.
        JSONObject hierarchy = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/content/hierarchy.json"))));
        JSONArray children = hierarchy.getJSONArray("children");
        String[][] links = {{"Call us", "tel:5551234"}, {"Text us", "sms:5551234"}, {"Website", "http://news.example/home#browser"}};
        for (int i = 0; i < links.length; i++) {
            // Each link gets its own id, 91 to 93, with its URL in xmlUrl.
            children.put(new JSONObject().put("id", 91 + i).put("name", links[i][0]).put("type", "staticLink").put("xmlUrl", links[i][1]));
        }
        AppTestSupport.serve("hierarchy.json", hierarchy.toString());
        NavigationActivity activity = AppTestSupport.launch().get();
        String[] opened = {Intent.ACTION_DIAL, Intent.ACTION_SENDTO, Intent.ACTION_VIEW};
        for (int i = 0; i < links.length; i++) {
            AppTestSupport.pickSection(activity, links[i][0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(opened[i], intent.getAction());
            // The #browser suffix only selects the view intent; it is removed from the URL that is
            // handed over.
            assertEquals(links[i][1].replace("#browser", ""), intent.getDataString());
        }
        // None of the picks replaced the content: the news list is still the content fragment.
        assertTrue(activity.getContentFragment() instanceof NewsListFragment);
    }

    @Test
    public void staticLinkSectionAndBrowserShowTheirPageAndKeepOtherLinksInIt() {
        NavigationActivity activity = AppTestSupport.launch().get();
        AppTestSupport.pickSection(activity, "About Us");
        WebView page = AppTestSupport.find(activity.findViewById(R.id.news_placeholder), WebView.class);
        assertEquals(AppTestSupport.SERVER.getBaseUrl() + "pages/about.html", shadowOf(page).getLastLoadedUrl());
        // A true return means the client took the link and started another app instead of loading
        // it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:5551234"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:desk@news.example"));
        assertEquals("mailto:desk@news.example", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://news.example/x#browser"));
        assertEquals("http://news.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
        // A false return leaves an ordinary http link for the WebView to load itself.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://news.example/y"));
        shadowOf(page).setCanGoBack(true); // the page follows the link itself
        // Once a page inside the section has finished, the back button goes back in the WebView,
        // calling goBack exactly once.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://news.example/y");
        activity.findViewById(R.id.button_link_back).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // The browser is built straight from the intent of its own factory, with a title and a
        // URL.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.createIntent("Terms", "http://news.example/terms", activity)).setup().get();
        AppTestSupport.settle(300);
        assertTrue(texts(browser.findViewById(R.id.textLeft)).contains("Terms"));
        assertEquals("http://news.example/terms", shadowOf(AppTestSupport.find(browser.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        browser.findViewById(R.id.button_back).performClick();
        // Its back button finishes the screen.
        assertTrue(browser.isFinishing());
    }
}
