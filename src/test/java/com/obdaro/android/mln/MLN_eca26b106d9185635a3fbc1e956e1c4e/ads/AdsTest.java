/*
 * Launches the whole app under Robolectric to check ads and tracking: the banner mediation chain
 * and its skip rules, the DFP ad unit path, how often interstitials are asked for, the splash ad
 * on return from the background, page views posted to the content server, and the BlueKai tag.
 * Each test first sets server responses through AppTestSupport, then launches NavigationActivity.
 * RecordingAdapter and InterstitialCounter replace real networks or handlers so their calls can be
 * counted.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.VervePageViewHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.SplashAdActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.TestContent;

import contentserver.ContentServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Banners, interstitials, the splash ad and the page views, from the start. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void clearOverlay() throws Exception {
        AppTestSupport.clearOverlay();
    }

    /** A network that records the requests it gets and never fills. */
    static final class RecordingAdapter implements MediationBannerAdAdapter {
        /**
         * The chain entry this adapter stands in for; it is what gets recorded.
         */
        private final String name;
        /**
         * Shared by every adapter of one banner, so the list's order is the order the networks
         * were tried.
         */
        private final List<String> requests;

        RecordingAdapter(String name, List<String> requests) {
            this.name = name;
            this.requests = requests;
        }

        /**
         * Records the call, then reports failure at once, which sends the banner on to the next
         * network; one load thus walks the whole chain.
         */
        @Override
        public void loadBannerAd(MediationBannerAdListener listener, MediationAdView container, com.vervewireless.advert.AdSize adSize,
                DisplayBlock displayBlock, ContentItem contentItem, boolean isListingScreen, String bannerPosition) {
            requests.add(name);
            listener.onAdFailed();
        }

        @Override
        public void destroy() {
        }

    }

    @Test
    public void bannerChainIsTriedInOrderPastSwitchedOffNetworksAndSkipsUnwantedItems() throws Exception {
        // Only dfp and adx are named here, yet the chain checked below starts with "verve".
        AppTestSupport.servePreferences("ad_mediation_chain", "dfp, adx", "ad_mediation_config", "dfp=123, adx=456");
        NavigationActivity activity = AppTestSupport.launch().get();
        MediationAdView banner = (MediationAdView) activity.findViewById(R.id.adview_bottom);
        assertEquals(List.of("verve", "dfp", "adx"), banner.chainList);
        List<String> requests = new ArrayList<>();
        // Each adapter is replaced at its own index, so adapters and chainList stay paired by
        // position.
        for (int i = 0; i < banner.adapters.size(); i++) {
            banner.adapters.set(i, new RecordingAdapter(banner.chainList.get(i), requests));
        }
        // Switches dfp off for this banner's ad size, so the load below must go verve, then adx,
        // skipping dfp.
        SettingsManager.getInstance().setQAPreviewEnabledInChain("banner", banner.adSize.getAdRequestValue(), "dfp", false);
        DisplayBlock news = activity.getContentFragmentDisplayBlock();
        banner.loadBannerAd(news, null, true, false);
        assertEquals(List.of("verve", "adx"), requests);

        requests.clear();
        // A web item and an item annotated with "vervebannernone" must each start no request at
        // all.
        banner.loadBannerAd(news, TestContent.item("{\"guid\": \"w\", \"web\": true}"), false, false);
        banner.loadBannerAd(news, TestContent.item("{\"guid\": \"a\", \"adCelAnnotate\": {\"members\": "
                + "[{\"key\": \"bannerdisplay\", \"value\": \"vervebannernone\"}]}}"), false, false);
        assertTrue(requests.isEmpty());
    }

    @Test
    public void dfpAdUnitFollowsTheSlugTemplateAndItsCharacterRules() throws Exception {
        // A section's name may hold a "$", which the rules turn into "_" like any other sign.
        AppTestSupport.serve("hierarchy.json", new String(Files.readAllBytes(Paths.get("stubs/content/hierarchy.json"))).replace("Local Sports", "Local $ Sports"));
        // The hierarchy is served with the changed section name before launch, so the app builds
        // its menu from it.
        NavigationActivity activity = AppTestSupport.launch().get();
        DisplayBlock localSports = VerveApplication.getInstance().getCAPI().getMenuBlocks().get(121);
        // Expected: the network id "123", then app/sports and the section slug; "Local $ Sports"
        // becomes "local_sports", so case is lowered and the run " $ " turns into a single
        // underscore.
        assertEquals("/123/app/sports/local_sports", GoogleAdUtils.generateAdUnitId("123", localSports, null));
    }

    /** Counts the interstitial requests the app reports. */
    public static final class InterstitialCounter extends VervePageViewHandler {
        /**
         * Counts every report, for video or not.
         */
        int requests;

        @Override
        public void reportInterstitialAdRequest(boolean forVideo) {
            requests++;
        }
    }

    @Test
    public void interstitialIsAskedForOnceTheSectionChangesPassTheFrequency() throws Exception {
        AppTestSupport.servePreferences("interstitial_frequency", "2");
        NavigationActivity activity = AppTestSupport.launch().get();
        InterstitialCounter counter = new InterstitialCounter();
        // The configuration's list is swapped for the counter alone, then the CAPI's handlers are
        // set up again from it so the counter gets the reports.
        VerveApplication.getInstance().getConfiguration().getPageviewHandlers().clear();
        VerveApplication.getInstance().getConfiguration().getPageviewHandlers().add(counter);
        VerveApplication.getInstance().getCAPI().initPageviewHandlers(VerveApplication.getInstance().getConfiguration());
        String[] sections = {"Photos", "Videos", "News"};
        // With a frequency of 2, picking Photos and Videos asks for nothing; the third change, to
        // News, asks once.
        int[] expected = {0, 0, 1};
        for (int i = 0; i < sections.length; i++) {
            AppTestSupport.pickSection(activity, sections[i]);
            // The section name is the message, so a failure shows which step went wrong.
            assertEquals(sections[i], expected[i], counter.requests);
        }
    }

    @Test
    public void splashAdShowsOnReturnFromTheBackgroundOncePerInterval() {
        ActivityController<NavigationActivity> navigation = AppTestSupport.launch();
        // Pausing, stopping and then restarting and resuming is how the app sees a return from the
        // background.
        navigation.pause().stop().restart().start().resume();
        Intent splash = shadowOf(navigation.get()).getNextStartedActivity();
        assertEquals(SplashAdActivity.class.getName(), splash.getComponent().getClassName());
        // The splash activity is built from the very intent the app started, given time to run,
        // then torn down.
        ActivityController<SplashAdActivity> ad = org.robolectric.Robolectric.buildActivity(SplashAdActivity.class, splash).setup();
        AppTestSupport.settle(300);
        ad.pause().stop().destroy();
        // A second return right away falls inside the interval, so no activity is started this
        // time.
        navigation.pause().stop().restart().start().resume();
        assertNull(shadowOf(navigation.get()).getNextStartedActivity());
    }

    @Test
    public void pageViewsReachTheContentServerWhenTheAppGoesToTheBackground() {
        ActivityController<NavigationActivity> navigation = AppTestSupport.launch();
        AppTestSupport.pickSection(navigation.get(), "Photos");
        // Stopping the activity is what sends the page views; the check below polls until the post
        // arrives.
        navigation.pause().stop();
        String device = VerveApplication.getInstance().getCAPI().getDeviceId();
        AppTestSupport.waitFor(() -> {
            for (ContentServer.Posted posted : AppTestSupport.SERVER.getPosted()) {
                // A match needs the /pageviews path, this device's id and the listing entry for
                // the picked section.
                if (posted.path.equals("/pageviews") && posted.body.contains(device)
                        && posted.body.contains("{\"kind\":\"listing\",\"blockId\":13")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void blueKaiTagCarriesTheDeviceIdWhenThePreferenceAllowsIt() throws Exception {
        // The tag is only built when the served "bluekai" preference is true.
        AppTestSupport.servePreferences("bluekai", "true");
        NavigationActivity activity = AppTestSupport.launch().get();
        WebView tag = AppTestSupport.find(activity.findViewById(R.id.bluekai_placeholder), WebView.class);
        String html = shadowOf(tag).getLastLoadDataWithBaseURL().data;
        // The html is the failure message, so a missed check shows the page; it must hold the
        // device id and no "###".
        assertTrue(html, html.contains(VerveApplication.getInstance().getCAPI().getDeviceId()) && !html.contains("###"));
    }
}
