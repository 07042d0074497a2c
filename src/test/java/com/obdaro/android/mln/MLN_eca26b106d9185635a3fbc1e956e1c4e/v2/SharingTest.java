/*
 * Drives the article's share action and the two mail rows of the settings screen under
 * Robolectric, then checks which installed app receives each intent and what extras it carries.
 * installApp registers an activity with the shadow package manager so the chooser has an entry to
 * offer. chooseFirstApp clicks the first entry of the latest dialog and reads the activity start
 * that click caused. Each test installs its app before triggering the share, and expects that app
 * to be the first entry.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.webkit.WebView;
import android.widget.ListView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sharing an article and the two e-mails, through the apps the device offers. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /** Installs an app that takes the filter's intents, and returns its component. */
    static ComponentName installApp(String name, IntentFilter filter) {
        ComponentName app = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        shadowOf(VerveApplication.getInstance().getPackageManager()).addActivityIfNotPresent(app);
        // Implicit intents sent with startActivity match only filters that carry CATEGORY_DEFAULT,
        // so without it the installed app would not be offered.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(VerveApplication.getInstance().getPackageManager()).addIntentFilterForActivity(app, filter);
        return app;
    }

    /** Picks the first app of the chooser dialog and returns the intent it was started with. */
    static Intent chooseFirstApp(Activity activity) {
        // Lets the app show the chooser before getLatestDialog is read; otherwise an earlier
        // dialog, or none, could come back.
        AppTestSupport.settle(300);
        ListView apps = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, so one is built from the adapter for position 0; the
        // click runs the dialog's listener, which starts the chosen app.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void articleShareSendsTitleAndLinkToTheChosenApp() throws Exception {
        ComponentName messenger = installApp("messenger", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        DetailsActivity details = AppTestSupport.openNewsItem(0);
        WebView article = AppTestSupport.articleView(details, 0);
        // The page asks for sharing by navigating to this URL, so calling the client directly has
        // the same effect as the tap in the page and opens the chooser.
        shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, "http://share_action/");
        Intent sent = chooseFirstApp(details);
        assertEquals(messenger, sent.getComponent());
        // The shared text is the item's title, a newline, then the article page's address on the
        // test server.
        assertEquals("City council approves new park\n" + AppTestSupport.SERVER.getBaseUrl() + "pages/n-1.html",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recommendAndSupportEmailsGoToTheChosenMailApp() {
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        // Only mailto SENDTO intents are registered, so both settings rows resolve to this one
        // app.
        installApp("mail", mail);
        NavigationActivity navigation = AppTestSupport.launch().get();
        SettingsActivity settings = AppTestSupport.openSettings(navigation).get();

        AppTestSupport.tapRow(settings, SettingsActivity.SettingsType.SETTINGS_APP_RECOMMEND);
        Intent recommend = chooseFirstApp(settings);
        // The recommend mail names no recipient: its data is the bare scheme.
        assertEquals("mailto:", recommend.getDataString());
        assertEquals("Check out News", recommend.getStringExtra(Intent.EXTRA_SUBJECT));

        AppTestSupport.tapRow(settings, SettingsActivity.SettingsType.SETTINGS_APP_CONTACT);
        Intent support = chooseFirstApp(settings);
        // For a mailto URI the scheme-specific part is the recipient address.
        assertEquals("support@example.com", support.getData().getSchemeSpecificPart());
        String body = support.getStringExtra(Intent.EXTRA_TEXT);
        // The body doubles as the failure message, so a failed check prints the whole text.
        assertTrue(body, body.contains("Version: 1.0") && body.contains("Device: " + Build.MODEL));
    }
}
