/*
 * Opens articles from the served news listing through AppTestSupport and checks the reader: its "n
 * of 6" label, the filled template, the media and more-articles views, swiping and showarticle
 * jumps, the media indicator's label, sharing from the side panel on a landscape tablet, web
 * items, and where article links lead. Each article's page is found inside the gallery pager by
 * its "pageN" tag.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.StaticTextView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.ViewPagerIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The article reader: its pages, its template and where its links lead. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    /**
     * The reader's "n of total" label text.
     */
    private static String pageOf(DetailsActivity details) {
        return ((TextView) details.findViewById(R.id.textRight)).getText().toString();
    }

    @Test
    public void articleFillsItsTemplateSwipesAndJumpsToAnotherArticle() {
        // Index 1 shows as "2 of 6": the label counts from 1.
        DetailsActivity details = AppTestSupport.openNewsItem(1);
        assertEquals("2 of 6", pageOf(details));
        String html = shadowOf(AppTestSupport.articleView(details, 1)).getLastLoadDataWithBaseURL().data;
        // The template must hold the headline, the formatted date and the body text, with no "###"
        // left.
        assertTrue(html, html.contains("<h1>Bridge repairs start next week</h1>") && html.contains("Dec 16, 2026 10:30 AM")
                && html.contains("replace the deck joints") && !html.contains("###"));
        ViewPager media = AppTestSupport.find(details.findViewById(R.id.details_gallery_pager).findViewWithTag("page1"), ViewPager.class);
        // This article has a single media item.
        assertEquals(1, media.getAdapter().getCount());
        View moreArticles = details.findViewById(R.id.details_gallery_pager).findViewWithTag("page1").findViewById(R.id.more_articles);
        assertEquals(View.VISIBLE, moreArticles.getVisibility());
        assertEquals("Library extends weekend hours", ((StaticTextView) moreArticles.findViewById(R.id.more_article1_title)).getText());

        ((ViewPager) details.findViewById(R.id.details_gallery_pager)).setCurrentItem(2);
        // Lets the pager finish moving to the third article.
        AppTestSupport.settle(400);
        assertEquals("3 of 6", pageOf(details));
        WebView third = AppTestSupport.articleView(details, 2);
        // "showarticle/4" names the index, so the reader jumps to the fifth article: "5 of 6".
        shadowOf(third).getWebViewClient().shouldOverrideUrlLoading(third, "http://showarticle/4");
        AppTestSupport.settle(400);
        assertEquals("5 of 6", pageOf(details));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void manyMediaItemsAreCountedInALabelOfTheIndicatorsTextSize() {
        Context context = RuntimeEnvironment.getApplication();
        ViewPagerIndicatorView indicator = new ViewPagerIndicatorView(context, null);
        // With 40 items the indicator is a text label; selecting index 2 reads "3 of 40".
        indicator.initialize(context, 40, 300, 0);
        indicator.selectIndicator(2);
        TextView label = (TextView) indicator.getChildAt(0);
        assertEquals("3 of 40", label.getText().toString());
        // Text size is a float, so half a pixel of slack is allowed.
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.details_media_items_indicator_font_size), label.getTextSize(), 0.5f);
    }

    @Test
    public void tabletLandscapeSharesFromTheSidePanel() throws Exception {
        // Set before the article opens, so the reader lays out as a tablet in landscape.
        RuntimeEnvironment.setQualifiers("xlarge-land");
        // A fake app that takes plain-text sends, so sharing has a target to choose.
        ComponentName messenger = SharingTest.installApp("messenger", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        DetailsActivity details = AppTestSupport.openNewsItem(0);
        View controls = details.findViewById(R.id.details_gallery_pager).findViewWithTag("page0").findViewById(R.id.detail_controls);
        // The side panel's controls must be on screen in this layout.
        assertTrue(controls.isShown());
        controls.findViewById(R.id.button_share).performClick();
        assertEquals(messenger, SharingTest.chooseFirstApp(details).getComponent());
    }

    @Test
    public void webItemLoadsItsLink() {
        // Index 5 is a web item: its view loads the item's link rather than template data.
        DetailsActivity details = AppTestSupport.openNewsItem(5);
        assertEquals("6 of 6", pageOf(details));
        assertEquals(AppTestSupport.SERVER.getBaseUrl() + "pages/budget.html", shadowOf(AppTestSupport.articleView(details, 5)).getLastLoadedUrl());
    }

    @Test
    public void aLinkFromAPageWithoutAHostIsNotLookedUp() {
        // An array so the lambda can write its result.
        String[] notFound = new String[1];
        // The page "about:blank" has no host, so no lookup is made and the link goes straight to
        // the not-found callback.
        new InterAppLinkHandler("about:blank", "http://elsewhere.example/x", Robolectric.setupActivity(Activity.class))
                .findArticle(url -> notFound[0] = url);
        assertEquals("http://elsewhere.example/x", notFound[0]);
    }

    @Test
    public void articleLinksGoToTheDialerSmsAnotherArticleOrTheBrowser() {
        DetailsActivity details = AppTestSupport.openNewsItem(0);
        WebView article = AppTestSupport.articleView(details, 0);
        // Paired by index with the next array: tel dials, sms opens a message, a page on the
        // content server opens another reader, any other link opens the browser.
        String[] links = {"tel:5551234", "sms:5551234", AppTestSupport.SERVER.getBaseUrl() + "pages/n-2.html", "http://elsewhere.example/x"};
        String[] opened = {Intent.ACTION_DIAL, Intent.ACTION_SENDTO, DetailsActivity.class.getName(), Intent.ACTION_VIEW};
        for (int i = 0; i < links.length; i++) {
            // Each link waits for the previous one's effect before it is tapped.
            AppTestSupport.settle(700);
            shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, links[i]);
            Intent intent = AppTestSupport.nextStarted(details);
            // An explicit intent is checked by its class name, an implicit one by its action.
            assertEquals(links[i], opened[i], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
    }
}
