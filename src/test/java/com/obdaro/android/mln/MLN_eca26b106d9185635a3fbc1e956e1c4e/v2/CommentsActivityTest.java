/*
 * Opens the first news article's comments with the given server preferences, then checks the HTML
 * that the comments WebView loads. Disqus gets the forum name, the story URL as the formatter
 * rewrites it, and the title; with no Disqus, Facebook comments get the app id and the unchanged
 * story URL. The helper taps the comment link inside the article, builds CommentsActivity from the
 * intent that tap starts, and lets it settle before reading the page.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An article's comments, from Disqus or Facebook as the server's preferences say. */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    @After
    public void clearOverlay() throws Exception {
        AppTestSupport.clearOverlay();
    }

    /** Opens the first article's comments with the preferences given, and returns their page. */
    private static String comments(String... preferences) throws Exception {
        AppTestSupport.servePreferences(preferences);
        DetailsActivity details = AppTestSupport.openNewsItem(0);
        WebView article = AppTestSupport.articleView(details, 0);
        // The comment link is handed to the article's WebViewClient as if tapped in the page.
        shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, "http://comment_action/");
        // Built from the intent the details activity started, so the extras are the ones the app
        // itself set.
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, AppTestSupport.nextStarted(details)).setup().get();
        AppTestSupport.settle(300);
        return shadowOf(AppTestSupport.find(comments.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void disqusThreadUsesTheStoryUrlAsTheFormatterRewritesIt() throws Exception {
        // Both Disqus and Facebook are served, and Disqus is used; the formatter's value holds a
        // pattern and a replacement split at ";;;".
        String html = comments("disqus_comments", "newsforum", "facebook_comments", "1234",
                "comment_url_formatter", "(.*)/pages/(.*)\\.html;;;https://news.example/story/\\1");
        assertTrue(html, html.contains("disqus_shortname = 'newsforum'") && html.contains("disqus_url = 'https://news.example/story/n-1'")
                && html.contains("disqus_title = 'City council approves new park'"));
    }

    @Test
    public void facebookCommentsWithoutDisqusAndAnUnmatchedFormatterKeepTheStoryUrl() throws Exception {
        // "nomatch" fits no part of the story URL, so the URL stays as served.
        String html = comments("facebook_comments", "1234", "comment_url_formatter", "nomatch;;;x");
        assertTrue(html, html.contains("appId=1234") && html.contains("data-href=\"" + AppTestSupport.SERVER.getBaseUrl() + "pages/n-1.html\""));
    }
}
