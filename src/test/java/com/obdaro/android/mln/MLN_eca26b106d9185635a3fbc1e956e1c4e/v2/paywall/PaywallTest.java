/*
 * Runs each kind of paywall that the served "paywall" preference can select against the same
 * first-section articles, and checks the article screen. The article closes when sign-in fails or
 * its screen is cancelled, stays open for free or paid items, and the default handler is used when
 * a required preference is missing. open serves the preferences before opening the item, so they
 * are in place when the article loads. Most tests only vary the preferences passed to the two
 * shared checks. After each test the served content is cleared and the paid switch is turned off,
 * so no test inherits a subscription.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.DetailsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.MixedMediaActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.SettingsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.dispatchsyncronex.DispatchSyncronexPaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.syncronex.SyncronexLoginActivity;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each paywall of the "paywall" preference on an article, with the sign-in stand-ins answering
 * unpaid. The item at position 2 of the first section is premium, the one at 0 is not.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    private static final int PREMIUM = 2;
    private static final int FREE = 0;

    @After
    public void clearOverlay() throws Exception {
        AppTestSupport.clearOverlay();
        // The paid flag is static, so it would stay true for every later test in the same JVM
        // unless it is reset here.
        paid(com.tecnavia.paywall.TecnaviaPaywall.class, false);
    }

    /** Test code alone switches a sign-in stand-in to paid. */
    private static void paid(Class<?> standIn, boolean subscribed) throws Exception {
        // The field is static, so setBoolean takes null as the instance; getDeclaredField throws
        // NoSuchFieldException if the class has no such field.
        Field field = standIn.getDeclaredField("subscribed");
        field.setAccessible(true);
        field.setBoolean(null, subscribed);
    }

    /** Serves the preferences, "key", "value", ..., and opens the article at the position. */
    private static DetailsActivity open(int position, String... preferences) throws Exception {
        // Preferences come in key, value pairs, so an odd count leaves the last key without a
        // value.
        AppTestSupport.servePreferences(preferences);
        DetailsActivity details = AppTestSupport.openNewsItem(position);
        // Gives the paywall check 800 ms to run and, for a denied item, to finish the activity.
        AppTestSupport.settle(800);
        return details;
    }

    /** The next screen started for a result, past the plain starts that the same record holds. */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && started.requestCode < 0);
        return started;
    }

    /** A premium article behind a paywall whose sign-in fails is closed. */
    private static void premiumClosesOnFailedSignIn(String... preferences) throws Exception {
        assertTrue(open(PREMIUM, preferences).isFinishing());
    }

    /** A premium article behind a paywall with a sign-in screen: cancelling it closes the article. */
    private static void premiumClosesOnCancelledSignInScreen(String... preferences) throws Exception {
        DetailsActivity details = open(PREMIUM, preferences);
        ShadowActivity.IntentForResult login = startedForResult(details);
        assertEquals(SyncronexLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The article stays open while the sign-in screen is up; only the cancelled result closes
        // it.
        assertFalse(details.isFinishing());
        shadowOf(details).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(details.isFinishing());
    }

    @Test
    public void syncronexAsksForSignInAndShowsTheSubscriptionRow() throws Exception {
        premiumClosesOnCancelledSignInScreen("paywall", "syncronex, premium=1", "syncronex_authorize_url", "http://s.example/a",
                "syncronex_sign_in_url", "http://s.example/s", "syncronex_password_url", "http://s.example/p");
        SettingsActivity settings = AppTestSupport.openSettings(AppTestSupport.launch().get()).get();
        // With nobody signed in, the settings list shows the subscription row with its signed-out
        // status.
        assertTrue(AppTestSupport.texts(settings.findViewById(android.R.id.content)).contains("Subscriptions\nNot signed in"));
    }

    @Test
    public void dispatchSyncronexAsksPremiumItemsOfACategoryForSignIn() throws Exception {
        JSONObject news = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/content/content/10.json"))));
        JSONArray items = news.getJSONArray("items");
        // Tags the premium item with a paywall category through its annotation members, so only
        // that category's premium items ask for sign-in.
        items.getJSONObject(PREMIUM).put("adCelAnnotate", new JSONObject().put("members",
                new JSONArray().put(new JSONObject().put("key", "nativepaywallcategory").put("value", "news"))));
        // The replace undoes JSONObject's escaped slashes before the content is served.
        AppTestSupport.serve("content/10.json", news.toString().replace("\\/", "/"));
        premiumClosesOnCancelledSignInScreen("paywall", "dispatch-syncronex", "authorization_url", "http://s.example/a",
                "login_url", "http://s.example/l", "forgot_my_password_url", "http://s.example/f");
    }

    @Test
    public void dispatchSyncronexSignsOutBeforeItsClientIsMade() throws Exception {
        Field client = DispatchSyncronexPaywallHandler.class.getDeclaredField("syncronexClient");
        client.setAccessible(true);
        // Clears the static client, so logout runs before any client has been made.
        client.set(null, null);
        // A one-element array lets the anonymous listener set a flag that the test can read.
        boolean[] signedOut = {false};
        new DispatchSyncronexPaywallHandler().logout(new PaywallLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                signedOut[0] = true;
            }

            @Override
            public void onLogoutFailed() {
            }
        });
        // The listener has already fired when logout returns, so success is reported at once in
        // this state.
        assertTrue(signedOut[0]);
    }

    @Test
    public void tecnaviaClosesPremiumButOpensFreeAndPaidArticles() throws Exception {
        String[] tecnavia = {"paywall", "tecnavia, premium=1", "tecnavia_app_id", "app"};
        // A free article stays open under the same preferences that close a premium one.
        assertFalse(open(FREE, tecnavia).isFinishing());
        premiumClosesOnFailedSignIn(tecnavia);
        paid(com.tecnavia.paywall.TecnaviaPaywall.class, true);
        // With the paid flag set, the premium article opens.
        assertFalse(open(PREMIUM, tecnavia).isFinishing());
    }

    @Test
    public void photoGalleriesArePaywalledWithPhotoOn() throws Exception {
        // open only serves the preferences here; its article is not checked. photo=1 puts gallery
        // items behind the paywall as well.
        open(FREE, "paywall", "gristmill, premium=0, photo=1", "gristmill_paywall_app_id", "app", "gristmill_paywall_host", "h");
        NavigationActivity activity = AppTestSupport.launch().get();
        AppTestSupport.pickSection(activity, "Photos");
        ListView photos = (ListView) activity.findViewById(R.id.listNews);
        AppTestSupport.waitFor(() -> photos.getAdapter().getCount() > 0);
        photos.performItemClick(null, 0, 0);
        // Robolectric records a started activity but does not launch it, so the viewer is built
        // from the intent the tap started.
        MixedMediaActivity viewer = Robolectric.buildActivity(MixedMediaActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        AppTestSupport.settle(800);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void gristmillClosesPremiumArticles() throws Exception {
        premiumClosesOnFailedSignIn("paywall", "gristmill, premium=1", "gristmill_paywall_app_id", "app", "gristmill_paywall_host", "h");
    }

    @Test
    public void pressPlusClosesPremiumArticles() throws Exception {
        premiumClosesOnFailedSignIn("paywall", "pressplus, premium=1", "pressplus_zoneuuid", "zone");
    }

    @Test
    public void stLouisClosesPremiumArticles() throws Exception {
        premiumClosesOnFailedSignIn("paywall", "stl, premium=1", "stl_paywall_syncronex_url", "http://s.example/m",
                "stl_paywall_syncronex_company", "c", "stl_paywall_syncronex_property", "p", "stl_paywall_blox_url", "http://b.example",
                "stl_paywall_blox_key", "k", "stl_paywall_blox_secret", "s");
    }

    @Test
    public void townNewsClosesPremiumArticlesWithItsSettingsInTheList() throws Exception {
        // This paywall's settings come inside the preference value itself, as comma-separated
        // key=value pairs, rather than as separate preferences.
        premiumClosesOnFailedSignIn("paywall", "town-news, premium=1, api=http://t.example, key=k, secret=s");
    }

    @Test
    public void dispatchClosesArticlesItDenies() throws Exception {
        premiumClosesOnFailedSignIn("paywall", "dispatch", "dispatch_pw_base_url", "http://d.example", "dispatch_pw_register_url", "r",
                "dispatch_pw_forgot_password_url", "f", "dispatch_pw_contact_support_url", "c", "dispatch_pw_privacy_policy_url", "p",
                "dispatch_pw_subscribe_url", "s", "dispatch_pw_product_name", "n");
    }

    @Test
    public void wehcoLeavesTheSignInToItsMeter() throws Exception {
        premiumClosesOnFailedSignIn("paywall", "wehco", "wehco_authentication_url", "http://w.example/a",
                "wehco_registration_url", "http://w.example/r", "wehco_pub_group", "adg", "wehco_free_page_views", "5");
    }

    @Test
    public void aPaywallMissingARequiredPreferenceIsOff() throws Exception {
        // The password URL that the sign-in-screen test supplies is left out, so the handler
        // factory falls back to the default handler.
        DetailsActivity details = open(PREMIUM, "paywall", "syncronex, premium=1", "syncronex_authorize_url", "http://s.example/a",
                "syncronex_sign_in_url", "http://s.example/s");
        assertTrue(PaywallUtils.createPaywallHandler() instanceof DefaultPaywallHandler);
        assertFalse(details.isFinishing());
        // No sign-in screen was started for a result.
        assertNull(startedForResult(details));
    }
}
