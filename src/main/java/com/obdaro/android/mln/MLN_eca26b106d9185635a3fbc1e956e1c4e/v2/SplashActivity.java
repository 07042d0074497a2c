/*
 * Launch screen that shows the splash image and masthead and brings the app's content session up
 * before the navigation screen opens. When there is a new edition to register for, or the app is
 * not registered, start() clears the hierarchy and registers, and a server that offers several
 * editions leads to a pick list. After that, ensureHierarchy loads the content, and a
 * NavigationActivity intent is built from this activity's own extras. Each failure opens a dialog
 * whose Retry runs start() again. isFinished makes the late callbacks do nothing once the activity
 * has been destroyed.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.widget.ImageView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentApiManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.HierarchyListener;
import com.vervewireless.capi.Locale;
import com.vervewireless.capi.RegistrationListener;
import com.vervewireless.capi.VerveError;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: shows the splash image while the app registers with the content server (asking
 * for an edition when the server offers several) and loads the hierarchy, then opens the
 * navigation screen with the extras it was given. A failure can be tried again. The app's own
 * ad-preview and QA-preview links arrive here too.
 */
public class SplashActivity extends FragmentActivity {

    /**
     * Set in onDestroy; callbacks check it so they do not open dialogs or screens for a dead
     * activity.
     */
    private boolean isFinished;

    public static Intent createIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the layout uses it.
        setTheme(VerveUtils.getAppThemeRes());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // The splash image is picked for the current orientation.
        VerveUtils.setSplashImage((ImageView) findViewById(R.id.splashView), getResources().getConfiguration().orientation);
        VerveUtils.setMastheadLogoImage((ImageView) findViewById(R.id.masthead_logo));
        // Runs only on first creation, so a rotation does not count a launch twice or apply the
        // link again.
        if (savedInstanceState == null) {
            SettingsManager.getInstance().increaseAppLaunchCounter();
            handlePreviewLink(getIntent().getData());
        }
        // Runs on every creation, so a recreated splash screen registers or loads again.
        start();
    }

    /**
     * Switches ad preview or QA preview on from a preview link, so that the navigation screen
     * opens its screen. QA-preview parameters apply to admins only; refused ones change nothing.
     */
    private void handlePreviewLink(Uri link) {
        // Links with another scheme, or no link at all, change nothing.
        if (link == null || !getString(R.string.deep_link_schema).equals(link.getScheme())) {
            return;
        }
        String host = link.getHost();
        // The query is parsed once and used for both kinds of preview.
        ArrayList<Pair<String, String>> params = VerveUtils.parsePreviewUrlParameters(link.getQuery());
        SettingsManager settings = SettingsManager.getInstance();
        // Either of the two ad-preview hosts stores the parameters and switches ad preview on,
        // with no further check.
        if (getString(R.string.deep_link_schema_preview_host).equals(host) || getString(R.string.deep_link_schema_preview_host_second).equals(host)) {
            settings.storeAdPreviewParameters(params);
            settings.setAdPreviewActivated(true);
            settings.setAdPreviewEnabled(true);
            settings.setShowAdPreviewParametersOnDeepLink(true);
        } else if ((getString(R.string.deep_link_schema_qa_preview_host).equals(host) || getString(R.string.deep_link_schema_qa_prview_host).equals(host))
                && VerveUtils.checkQAPreviewParameters(params, this)) {
            // Runs only after checkQAPreviewParameters has accepted the parameters; a refused link
            // stores nothing and leaves the user mode as it is.
            settings.storeQAPreviewSize(params, this);
            settings.storeQAPreviewParameters(params, this);
            settings.setQAPreviewActivated(true);
            // An accepted QA link also switches the user to admin mode.
            settings.setUserMode(SettingsManager.UserMode.ADMIN);
            settings.setShowQAPreviewOnDeepLink(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFinished = true;
    }

    /** Registers (again) when needed, then makes sure the hierarchy is loaded. */
    private void start() {
        ContentApiManager capi = VerveApplication.getInstance().getCAPI();
        // A stored re-register locale means a new edition was chosen, so registration runs again
        // even when already registered.
        Locale reRegisterLocale = capi.getReRegisterLocale();
        if (reRegisterLocale != null || !capi.isRegistered()) {
            // The old hierarchy is cleared first so that ensureHierarchy loads the new edition's
            // content.
            capi.clearHierarchy();
            // Example: with no re-register locale and not registered, this registers with the
            // current locale from getLocale.
            capi.register(reRegisterLocale != null ? reRegisterLocale : capi.getLocale(), registrationListener);
        } else {
            loadHierarchy();
        }
    }

    private final RegistrationListener registrationListener = new RegistrationListener() {
        @Override
        public void onRegistrationFinished() {
            // Cleared after success so the next launch goes straight to loadHierarchy.
            VerveApplication.getInstance().getCAPI().setReRegisterLocale(null);
            loadHierarchy();
        }

        @Override
        public void onRegistrationFailed(VerveError error) {
            showError(error);
        }

        @Override
        public void onRegistrationLocaleNeeded(final List<Locale> locales) {
            // A list would be shown on a destroyed activity, so the request is dropped.
            if (isFinished) {
                return;
            }
            // Item i of the list is locale i, so the click index picks the matching Locale.
            String[] names = new String[locales.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = locales.get(i).getName();
            }
            new AlertDialog.Builder(SplashActivity.this)
                    .setTitle(R.string.select_locale)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Registers again through the same listener, so success goes on to
                            // loadHierarchy as usual.
                            VerveApplication.getInstance().getCAPI().register(locales.get(which), registrationListener);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Backing out of the list closes the splash screen without
                            // registering.
                            finish();
                        }
                    })
                    .show();
        }
    };

    private void loadHierarchy() {
        // Loads the hierarchy only if it is missing; either result comes back through the
        // listener.
        VerveApplication.getInstance().getCAPI().ensureHierarchy(new HierarchyListener() {
            @Override
            public void onHierarchyRecieved(DisplayBlock hierarchy) {
                // After the activity is destroyed, a late result neither starts the navigation
                // screen nor finishes.
                if (!isFinished) {
                    startActivity(createNavigationIntent());
                    // Finishing here keeps Back on the navigation screen from returning to the
                    // splash.
                    finish();
                }
            }

            @Override
            public void onHierarchyFailed(VerveError error) {
                showError(error);
            }
        });
    }

    private void showError(VerveError error) {
        // Logged before the isFinished check, so failures are recorded even with no dialog.
        Logger.logWarning("Splash - start failed: " + error);
        if (isFinished) {
            return;
        }
        // The dialog cannot be cancelled, so the user must choose Retry or Cancel.
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_title)
                .setMessage(VerveUtils.getErrorString(error, this))
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry repeats the whole start, including the registration check.
                        start();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /** Hands on a video from a push notification, a block to open, or the blocks to recover. */
    private Intent createNavigationIntent() {
        // Reads the extras this splash screen was started with.
        Intent extras = getIntent();
        Intent intent;
        String blockName = extras.getStringExtra("NotificationRoutingActivity.NavigationBlockName");
        // Order of choice: a video from a push notification first, then a named block, then the
        // ids of the blocks to recover.
        if (extras.getBooleanExtra(NavigationActivity.INTENT_PLAY_VIDEO_FROM_PUSH_NOTIFICATION, false)) {
            intent = NavigationActivity.createVideoPlayerIntent(extras.getStringExtra(NavigationActivity.INTENT_VIDEO_URL), this);
        } else if (blockName != null) {
            intent = NavigationActivity.createIntent(blockName, extras.getStringExtra(NavigationActivity.INTENT_RICH_PUSH_MESSAGE_ID), this);
        } else {
            // Missing recover ids come through as 0.
            intent = NavigationActivity.createIntent(extras.getIntExtra("recoverActiveBlockId", 0),
                    extras.getIntExtra("recoverSelectedBlockId", 0), this);
        }
        // Copies any rich push message id onto the new intent, which also covers the video and
        // recovery intents that do not take it as a parameter.
        if (extras.hasExtra(NavigationActivity.INTENT_RICH_PUSH_MESSAGE_ID)) {
            intent.putExtra(NavigationActivity.INTENT_RICH_PUSH_MESSAGE_ID, extras.getStringExtra(NavigationActivity.INTENT_RICH_PUSH_MESSAGE_ID));
        }
        return intent;
    }
}
