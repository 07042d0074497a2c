/*
 * Shows the about screen with the app name and a subtitle built from the content API's application
 * version and the revision string, and reports a page view each time it resumes. The base class
 * calls onVCreate only while the content hierarchy is loaded.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.vervewireless.capi.PartnerModules;

/**
 * The about screen: the app's name, version and revision.
 */
public class SettingsAboutActivity extends VerveFragmentActivity {

    /**
     * Plain intent with no extras; the screen reads nothing from it.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsAboutActivity.class);
    }

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        // The base hook comes first, so this setup runs after the base class has set the theme.
        super.onVCreate(savedInstanceState);
        setContentView(R.layout.settings_about_activity);
        ((TextView) findViewById(R.id.textLeft)).setText(R.string.about);
        // The title bar's back button only closes this screen.
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The shared title layout has a weather icon, which this screen hides.
        findViewById(R.id.weatherIcon).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.text)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.subtitle)).setText(getString(R.string.application_version,
                VerveApplication.getInstance().getCAPI().getApiInfo().getApplicationVersion(), getString(R.string.app_revision)));
    }

    @Override
    protected void onVResume(boolean resumedAfterFullscreenAd) {
        super.onVResume(resumedAfterFullscreenAd);
        // Reported on every resume, including a return from a fullscreen ad, with no page ids and
        // the ABOUT module.
        VerveApplication.getInstance().getCAPI().reportCustomPageview(null, null, PartnerModules.ABOUT);
    }
}
