/*
 * Drives the settings screen opened from the side menu and checks each choice's effect on stored
 * settings, the push provider and the navigation screen. choose clicks a row in the newest
 * AlertDialog's list, switchOf finds a row's on/off button by its label, and leave finishes the
 * settings screen and hands its result code to the navigation screen. That hand-off is where
 * restarts through the splash screen and layout changes take effect, so most tests end with leave.
 * SettingsManager keeps its state across tests, so leaveAdminMode sets the user mode back after
 * each one.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import static com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport.tapRow;
import static com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.TestPublisher;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.SettingsActivity.SettingsType;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.adpreview.AdPreviewParametersActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.NewsSummariesFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.qapreview.QAPreviewActivity;
import com.urbanairship.UAirship;

import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, opened from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * performItemClick needs a view, so the row view is built from the adapter; item is passed as
     * both position and id.
     */
    private static void choose(int item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        AppTestSupport.settle(100);
    }

    /** The on/off button of the settings row with the label. */
    private static View switchOf(View view, String label) {
        // Depth-first search: when a TextView has exactly the label, the switch is looked up among
        // its parent's views, that is in the same row.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return ((View) view.getParent()).findViewById(R.id.buttonOnOff);
        }
        // The loop condition also checks the type, so leaf views end the recursion; null means no
        // view in the subtree had the label.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = switchOf(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Hands the settings' result back to the navigation screen, as leaving the settings does. */
    private static void leave(NavigationActivity activity, ActivityController<SettingsActivity> settings) {
        // A row action may already have finished the settings screen; finish is only called when
        // it hasn't.
        if (!settings.get().isFinishing()) {
            settings.get().finish();
        }
        // The result is handed over by hand with no data intent; settling lets the navigation
        // screen act on it.
        shadowOf(activity).receiveResult(settings.getIntent(), shadowOf(settings.get()).getResultCode(), null);
        AppTestSupport.settle(300);
    }

    @Test
    public void textSizeChoiceSetsTheArticleFontSize() {
        NavigationActivity activity = AppTestSupport.launch().get();
        ActivityController<SettingsActivity> settings = AppTestSupport.openSettings(activity);
        tapRow(settings.get(), SettingsType.SETTINGS_FONT_SIZE);
        // Index 2 of the font size list is Large, as the row's text must then show.
        choose(2);
        assertTrue(texts(settings.get().findViewById(android.R.id.content).findViewWithTag(SettingsType.SETTINGS_FONT_SIZE)).contains("Large"));
        leave(activity, settings);
        // Back on the navigation screen, the first News row is opened so the chosen size can be
        // seen in an article's WebView.
        AppTestSupport.tapMenuRow(activity, "News");
        ((ListView) activity.findViewById(R.id.listNews)).performItemClick(null, 0, 0);
        DetailsActivity details = org.robolectric.Robolectric.buildActivity(DetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        AppTestSupport.settle(300);
        assertEquals(activity.getResources().getInteger(R.integer.font_web_large),
                AppTestSupport.articleView(details, 0).getSettings().getDefaultFontSize());
    }

    @Test
    public void newEditionReRegistersThroughTheSplashScreen() {
        NavigationActivity activity = AppTestSupport.launch().get();
        ActivityController<SettingsActivity> settings = AppTestSupport.openSettings(activity);
        tapRow(settings.get(), SettingsType.SETTINGS_APP_EDITION);
        // The test waits until the edition dialog is up and lists the Spanish edition before
        // choosing.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Edición en Español"));
        // Index 1 is chosen, then confirmed with the positive button.
        choose(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(100);
        // The settings screen must set result code 1400; leave passes it on, and the navigation
        // screen must then start the splash screen.
        assertEquals(1400, shadowOf(settings.get()).getResultCode());
        leave(activity, settings);
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetClearsTheSettingsAndSavedItemsAndRestarts() {
        NavigationActivity activity = AppTestSupport.launch().get();
        // A non-default font size is set first so the reset has something to undo; afterwards the
        // position must be 1.
        SettingsManager.getInstance().setFontSize(SettingsManager.FontSize.FONT_SIZES[2]);
        ActivityController<SettingsActivity> settings = AppTestSupport.openSettings(activity);
        tapRow(settings.get(), SettingsType.SETTINGS_APP_RESET);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(100);
        assertEquals(1, SettingsManager.getInstance().getFontSize().getPos());
        // Reset must also leave the content API unregistered, and the restart must go through the
        // splash screen.
        assertFalse(VerveApplication.getInstance().getCAPI().isRegistered());
        leave(activity, settings);
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutPrivacyAndLegalRowsOpenTheirPages() {
        NavigationActivity activity = AppTestSupport.launch().get();
        SettingsActivity settings = AppTestSupport.openSettings(activity).get();
        tapRow(settings, SettingsType.SETTINGS_APP_ABOUT);
        // About opens its own activity, while Privacy Policy and Terms of Use are rows shown in
        // that order.
        assertEquals(SettingsAboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        String screen = texts(settings.findViewById(android.R.id.content));
        assertTrue(screen, screen.contains("Privacy Policy\n>\nTerms of Use"));
        tapRow(settings, SettingsType.SETTINGS_APP_PRIVACY_POLICY);
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        // Privacy must open the server's page, passed as the intent's data URL.
        assertEquals(AppTestSupport.SERVER.getBaseUrl() + "pages/privacy.html", privacy.getDataString());
    }

    @Test
    public void pushAlertsAreAskedOnceAndKeptWithThePushProvider() {
        NavigationActivity activity = AppTestSupport.launch().get();
        // The push question must be the latest dialog right after launch.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(question.getWindow().getDecorView()).contains("Do you want to receive push notifications?"));
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(100);
        assertTrue(UAirship.shared().getPushManager().getUserNotificationsEnabled());
        // Answering clears the first-time flag, so the question is not asked again.
        assertFalse(SettingsManager.getInstance().isFirstTimePushNotificaitons());

        ActivityController<SettingsActivity> settings = AppTestSupport.openSettings(activity);
        String screen = texts(settings.get().findViewById(android.R.id.content));
        assertTrue(screen, screen.contains("News alerts") && screen.contains("Sports alerts") && screen.contains("Weather alerts"));
        // Each alert category must be kept as a tag on the push manager.
        assertEquals(Set.of("news", "sports", "weather"), UAirship.shared().getPushManager().getTags());
        tapRow(settings.get(), SettingsType.SETTINGS_ALERTS_SOUND);
        // Tapping the sound row must turn push sound off.
        assertFalse(SettingsManager.getInstance().isPushSoundEnabled());
        // After leaving, the tag set must no longer hold news.
        switchOf(settings.get().findViewById(android.R.id.content), "News alerts").performClick();
        leave(activity, settings);
        assertEquals(Set.of("sports", "weather"), UAirship.shared().getPushManager().getTags());
    }

    @Test
    public void publisherRowsAreShown() {
        NavigationActivity activity = AppTestSupport.launch().get();
        // The test publisher is loaded after launch; its row must follow the font size row, whose
        // value reads Medium.
        VerveApplication.getInstance().getConfiguration().loadPublisher(TestPublisher.class.getName());
        SettingsActivity settings = AppTestSupport.openSettings(activity).get();
        assertTrue(texts(settings.findViewById(android.R.id.content)).contains("Medium\n>\nPublisher row"));
    }

    /** The admin mode is kept for the life of the process; later tests run without it. */
    @After
    public void leaveAdminMode() {
        // NORMAL is set whether or not the test changed the mode.
        SettingsManager.getInstance().setUserMode(SettingsManager.UserMode.NORMAL);
    }

    @Test
    public void adminToolsChangeTheLayoutTheAdLocationAndThePlayer() {
        // Admin mode and both preview flags are set before launch so the settings screen shows the
        // admin rows.
        SettingsManager.getInstance().setUserMode(SettingsManager.UserMode.ADMIN);
        SettingsManager.getInstance().setQAPreviewActivated(true);
        SettingsManager.getInstance().setAdPreviewActivated(true);
        NavigationActivity activity = AppTestSupport.launch().get();
        ActivityController<SettingsActivity> settings = AppTestSupport.openSettings(activity);
        tapRow(settings.get(), SettingsType.SETTINGS_ADMIN_CATEGORY_LAYOUT);
        // Index 2 picks a category layout whose effect is checked at the end, when News must open
        // as NewsSummariesFragment.
        choose(2);
        tapRow(settings.get(), SettingsType.SETTINGS_ADMIN_AD_LOCATION);
        AlertDialog location = (AlertDialog) ShadowDialog.getLatestDialog();
        // The fields are found through the first EditText's parent; its first two children take
        // latitude and longitude.
        ViewGroup fields = (ViewGroup) AppTestSupport.find(location.getWindow().getDecorView(), EditText.class).getParent();
        ((EditText) fields.getChildAt(0)).setText("34.7");
        ((EditText) fields.getChildAt(1)).setText("-92.3");
        location.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(100);
        // Latitude is a double, so it is compared with a tolerance of 0.001.
        assertEquals(34.7, SettingsManager.getInstance().getAdminAdLocation().getLatitude(), 0.001);
        tapRow(settings.get(), SettingsType.SETTINGS_ADMIN_NATIVE_PLAYER);
        // Tapping the native player row must turn it on.
        assertTrue(SettingsManager.getInstance().getUseNativePlayer());
        tapRow(settings.get(), SettingsType.SETTINGS_ADMIN_QA_PREVIEW);
        assertEquals(QAPreviewActivity.class.getName(),
                shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
        tapRow(settings.get(), SettingsType.SETTINGS_ADMIN_AD_PREVIEW_PARAMETERS);
        assertEquals(AdPreviewParametersActivity.class.getName(), shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
        // The layout change shows once settings are left: after switching to Photos and back, News
        // must open as summaries.
        leave(activity, settings);
        AppTestSupport.tapMenuRow(activity, "Photos");
        AppTestSupport.pickSection(activity, "News");
        assertTrue(activity.getContentFragment() instanceof NewsSummariesFragment);
    }
}
