/*
 * Shows a web page inside a StaticLinkFragment, under a header with a title and a back button.
 * createIntent puts the title and url into the intent as extras, and onVCreate reads them back.
 * onVCreate then reuses or adds the fragment, hides the weather icon and shows the link-button
 * container. The url and that container are exposed through public getters. The back key goes to
 * the fragment first, and the activity finishes only when the fragment does not handle it.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.StaticLinkFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather.WeatherIconView;

public class BrowserActivity extends VerveFragmentActivity {

    private static final String TAG_URL_FRAGMENT = "urlcontent";

    /**
     * The extra keys "title" and "url" must stay the same as the ones read in onVCreate, or both
     * fields come back null.
     */
    public static Intent createIntent(final String title, final String url, final Context context) {
        final Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    private String title;
    private String url;

    private StaticLinkFragment fragment;
    private View linkButtonsContainer;

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);

        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");

        // Setup the fragment containing the web view
        fragment = (StaticLinkFragment) getSupportFragmentManager().findFragmentByTag(TAG_URL_FRAGMENT);
        // The fragment is looked up by tag first because the fragment manager restores fragments
        // when the activity is recreated. Adding a new one every time would stack a second web
        // view over the restored one. A restored fragment that was detached is attached again
        // instead.
        if (fragment == null) {
            fragment = new StaticLinkFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, fragment, TAG_URL_FRAGMENT).commit();
        } else if (fragment.isDetached()) {
            getSupportFragmentManager().beginTransaction().attach(fragment).commit();
        }

        final TextView titleText = (TextView) findViewById(R.id.textLeft);
        titleText.setText(title);
        final Button buttonBack = (Button) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        //make use of the header weather button in a minimal way
        ((WeatherIconView) findViewById(R.id.weatherIcon)).setVisibility(View.GONE);
        linkButtonsContainer = findViewById(R.id.link_buttons_container);
        linkButtonsContainer.setVisibility(View.VISIBLE);

        // A null display block is passed because this activity has no content cache key to look
        // one up.
        VerveApplication.getInstance().getCAPI().reportContentChanged(null, this);
    }

    public String getUrl() {
        return url;
    }

    public View getLinkButtonsContainer() {
        return linkButtonsContainer;
    }

    @Override
    protected boolean isHandlingLiveStreamingItem() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The fragment is set in onVCreate. It gets the back key first, for example to step back
        // in its own history, and the activity finishes only when the fragment returns false.
        if (!fragment.onBackKeyPressed()) {
            finish();
        }
    }

    @Override
    public Object onGetSystemService(String name) {
        // System service lookups are handed to the fragment. The result is null before onVCreate
        // has assigned the fragment.
        return fragment != null ? fragment.onGetSystemService(name) : null;
    }
}
