package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.DetailsWebView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.detailshandling.JSWebInterface;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.detailshandling.MiddleAdInjectionPosHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where an article's inline ad goes, and its request once the page shows the slot. */
@RunWith(RobolectricTestRunner.class)
public class MiddleAdRulesTest {

    private static int at(String body, int percent) {
        return new MiddleAdInjectionPosHandler(body).getInjectionPositionForPercentage(percent);
    }

    @Test
    public void inlineAdGoesAfterANearbyParagraphButNeverInsideALink() {
        String body = "<p>one two three four five</p><p>six seven eight nine ten</p><p>end of story here</p>";
        assertEquals(body.indexOf("<p>six") , at(body, 40));
        assertEquals(0, at(body, 3));
        assertEquals(body.length(), at(body, 99));
        String link = "Read <a href='x'>the whole long story about the river bridge and its repairs</a> now, please.";
        assertEquals(link.indexOf("</a>") + 4, at(link, 50));
        // With no paragraph near 80%, the widest windows are cut at the body's end.
        assertEquals(160, at("x".repeat(200), 80));
    }

    @Test
    public void aSectionWithInlineAdsAsksForTheMiddleAdOnceTheSlotIsInView() throws Exception {
        DetailsWebView article = (DetailsWebView) AppTestSupport.articleView(AppTestSupport.openNewsItem(0), 0);
        MiddleMediationAdView middleAd = article.getMiddleMraidAd();
        List<String> requests = new ArrayList<>();
        for (int i = 0; i < middleAd.adapters.size(); i++) {
            middleAd.adapters.set(i, new AdsTest.RecordingAdapter(middleAd.chainList.get(i), requests));
        }
        // The page's script reports where the slot lies, on a thread of the web view's; the
        // handler takes it up on the main thread.
        Thread bridge = new Thread(() -> ((JSWebInterface) shadowOf(article).getJavascriptInterface("Android"))
                .onImageSizeKnown("{\"top\": 0, \"bottom\": 250, \"left\": 10, \"right\": 310}"));
        bridge.start();
        bridge.join();
        assertEquals(0, requests.size());
        AppTestSupport.settle(200);
        assertEquals(middleAd.chainList, requests);

        // Scrolled out of view, a refresh waits until the slot shows again.
        article.getMiddleAdHandler().onScrollChanged(0, 100000, 0, 0);
        article.shouldRefreshMiddleAd();
        AppTestSupport.settle(200);
        assertEquals(middleAd.chainList.size(), requests.size());
        article.getMiddleAdHandler().onScrollChanged(0, 0, 0, 100000);
        AppTestSupport.settle(200);
        assertEquals(2 * middleAd.chainList.size(), requests.size());
    }
}
