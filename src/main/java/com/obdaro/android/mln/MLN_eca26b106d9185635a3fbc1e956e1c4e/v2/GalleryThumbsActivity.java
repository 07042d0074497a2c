/*
 * Shows the media thumbnails of one cached content item through a GalleryThumbsFragment, with a
 * header, a back button, a weather icon and a bottom banner ad. The intent carries the item's
 * index and the content cache key, and onVCreate turns them into a cache handler and the fragment.
 * onVResume refreshes the ad and the weather. Unless the activity is resuming after a fullscreen
 * ad, onVResume also reports a thumbs view and a content change and then loads a banner for the
 * item's display block. Pause and destroy are passed on to the ad view.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads.MediationAdView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentApiManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentCacheHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.GalleryThumbsFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather.WeatherIconView;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

/**
* Activity for the gallery thumbs
*/
@Deprecated
public class GalleryThumbsActivity extends VerveFragmentActivity {

    private static final String INTENT_CONTENT_ITEM_POSITION = "GalleryThumbsActivity.ContentItemPosition";
    private static final String TAG_GALLERY_FRAGMENT = "galleryfragment";

    /**
     * position is an index into the cached content items. The key is read back by the cache
     * handler from the same extra.
     */
    public static Intent createIntent(final int position, final String cachedContentKay, final Context context) {
        final Intent intent = new Intent(context, GalleryThumbsActivity.class);
        intent.putExtra(INTENT_CONTENT_ITEM_POSITION, position);
        intent.putExtra("ContentApiManager.VerveActivityCacheId", cachedContentKay);
        return intent;
    }

    private ContentCacheHandler contentCacheHandler;

    private int position;

    private GalleryThumbsFragment fragment;
    private WeatherIconView weatherIcon;
    private MediationAdView adView;

    @Override
    protected void onVCreate(final Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        setContentView(R.layout.gallery_thumbs_activity);

        contentCacheHandler = new ContentCacheHandler() {
            @Override
            public String getContentCacheKey() {
                return getIntent().getStringExtra("ContentApiManager.VerveActivityCacheId");
            }
        };
        // Defaults to the first item when the extra is missing.
        position = getIntent().getIntExtra(INTENT_CONTENT_ITEM_POSITION, 0);

        // Setup the fragment containing the list
        fragment = (GalleryThumbsFragment) getSupportFragmentManager().findFragmentByTag(TAG_GALLERY_FRAGMENT);
        if (fragment == null) {
            // A new fragment gets the index and the key so it can load its own items. A restored
            // fragment keeps the arguments it already has.
            fragment = GalleryThumbsFragment.newInstance(position, contentCacheHandler.getContentCacheKey());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_placeholder, fragment, TAG_GALLERY_FRAGMENT).commit();
        } else if (fragment.isDetached()) {
            getSupportFragmentManager().beginTransaction().attach(fragment).commit();
        }

        final TextView headerText = (TextView) findViewById(R.id.textLeft);
        headerText.setText(getResources().getString(R.string.story_media));

        final Button buttonBack = (Button) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        weatherIcon = (WeatherIconView) findViewById(R.id.weatherIcon);
        weatherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the weather screen from this activity when the header icon is tapped.
                weatherIcon.showWeatherScreen(GalleryThumbsActivity.this);
            }
        });

        // adView is assigned only here, and onVResume, onVPause and onVDestroy all use it.
        adView = (MediationAdView) findViewById(R.id.adview_bottom);
    }

    @Override
    protected void onVResume(final boolean resumedAfterFullscreenAd) {
        super.onVResume(resumedAfterFullscreenAd);
        adView.onResume();
        weatherIcon.refreshWeatherIcon();

        // Returning from a fullscreen ad only refreshes the ad view and the weather icon. It does
        // not report the views again or load a new banner.
        if (!resumedAfterFullscreenAd) {
            final ContentApiManager.ContentCache contentCache = contentCacheHandler.getContentCache();
            final DisplayBlock block = contentCache.getDisplayBlock();

            // Throws IndexOutOfBoundsException if position is not within the cached item list.
            final ContentItem item = contentCache.getContentItems().get(position);
            VerveApplication.getInstance().getCAPI().reportMediaThumbsView(block, item);

            VerveApplication.getInstance().getCAPI().reportContentChanged(block, this);

            adView.loadBannerAd(block, null);

        }

    }

    @Override
    protected void onVPause() {
        super.onVPause();
        adView.onPause();
    }

    @Override
    protected void onVDestroy() {
        super.onVDestroy();
        adView.onDestroy();
    }

}
