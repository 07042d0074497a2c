package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import static org.junit.Assert.assertEquals;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.detailshandling.MiddleAdInjectionPosHandler;

import org.junit.Test;

/** Where an article's inline ad goes. */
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
    }
}
