/*
 * Pages horizontally through a list of content items (stories, web links, photo galleries, video
 * items) that createIntent places in a shared content cache and onVCreate reads back by key.
 * GalleryAdapter builds each page when the ViewPager asks for it. Story pages fill HTML asset
 * templates in initNewsDetails, load them into one or two DetailsWebViews, and let
 * LoadPageVisibilityHandler reveal the page once loading ends. Each page change pauses the old
 * page's web views and ads and resumes the new page's, then schedules a delayed paywall check and
 * a delayed ad refresh and reports a page view. The field position names the current page, and
 * most helpers act on that page through findPage. The bottom banner, the single rectangle ad that
 * moves between tablet pages, and two per-page BitSets for the middle ad are shared by every page.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads.MediationAdView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads.MiddleMediationAdView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads.VerveAdUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.DetailsScrollView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.DetailsWebView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.StaticTextView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.ViewPagerIndicatorView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data.ImageLoader;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentApiManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentCacheHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.PageviewHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ShareManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.detailshandling.MiddleAdDetailsHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.detailshandling.MiddleAdInjectionPosHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.GalleryThumbsFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer.VideoPlayerFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer.VideoPlayerFragmentHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer.VideoPlayerParams;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer.VideoSubtitleTrackChecker;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather.WeatherIconView;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.MediaItem;
import com.vervewireless.capi.UserPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;

import si.inova.inuit.android.ui.webvideo.VideoWebChromeClient;
import si.inova.inuit.android.ui.webvideo.VideoWebView;
import si.inova.inuit.android.ui.webvideo.VideoWebViewClient;

public class DetailsActivity extends VideoPlayerReportingActivity implements PaywallListener, VideoPlayerFragment.VideoCloseAndFullScreenCallback, MiddleAdDetailsHandler.WebObjectVisibilityChangeCallback {

	/**
	 * Bundle keys for state kept across recreation: the selected media index of each page, plus
	 * the title and URL of the video.
	 */
	private static final String MEDIA_ITEMS_POSITIONS = "DetailsActivity.MediaItemsPositions";
	private static final String VIDEO_TITLE = "DetailsActivity.VideoTitle";
	private static final String VIDEO_URL = "DetailsActivity.VideoUrl";
	/**
	 * Both delays are in milliseconds. authorizeContent and refreshAd cancel the request still
	 * pending before they post a new one, so quick swipes through several pages end in one paywall
	 * call and one ad request, for the page where swiping stopped.
	 */
	private static int PAYWALL_DELAY_CALL_MILLIS = 500; // 0.5 second
	private static int BANNER_AD_DELAY_CALL_MILLIS = 500; // 0.5 second
    /**
     * View id for the media ViewPager of a details page, used by layout rules.
     */
    @SuppressLint("NewApi")
    private static final int MEDIA_VIEWPAGER_RES_ID = VerveUtils.generateViewId();

    /**
     * View id for the media indicator of a details page, used by layout rules.
     */
    @SuppressLint("NewApi")
    private static final int MEDIA_INDICATOR_RES_ID = VerveUtils.generateViewId();

    /**
     * View id for the article header WebView, used by layout rules.
     */
    @SuppressLint("NewApi")
    private static final int ARTICLE_HEADER_RES_ID = VerveUtils.generateViewId();

    /**
     * View id for the article WebView, used by layout rules.
     */
    @SuppressLint("NewApi")
    private static final int ARTICLE_WEBVIEW_RES_ID = VerveUtils.generateViewId();

	/**
	 * Holds the cache key taken from the launching Intent. That key reaches the cached block and
	 * items, and it is passed on to gallery fragments and the comments screen.
	 */
	private ContentCacheHandler contentCacheHandler;
	/**
	 * The one list that backs the pager, the page counter and every position-based lookup.
	 * onRemoveItem shrinks it in saved-news mode, and the adapter then rebuilds its pages.
	 */
	private List<ContentItem> contentItems;
	private DisplayBlock displayBlock;
	/**
	 * Index of the page the user is on. onPageSelected and moveToItem keep it in step with
	 * galleryPager, and findPage, authorization, reporting and ad refresh all read it.
	 */
	private int position;
	/**
	 * Set between onVResume and onVPause. onRequiresLogin checks it so a login screen only opens
	 * while this screen is in front.
	 */
	private boolean isPaused;
	private boolean isTablet;
	private boolean isLandscape;
	/**
	 * True when the display block type contains "savedNews". The paywall is then skipped, and
	 * unsaving an item removes its page from the pager.
	 */
	private boolean isSavedNews;
	private boolean isCommentsEnabled;
	private ViewPager galleryPager;
	private TextView textRight;
	private TextView titleText;
	private Button buttonBack;
	private View linkButtonsContainer;
	private Button buttonLinkBack;
	private Button buttonLinkForward;
	private WeatherIconView weatherIcon;
	/**
	 * Sizes in pixels, computed by calcImageSize from the screen size, the orientation and the
	 * tablet flag. The img* pair sizes thumbnails, imgContainer* sizes the media pager, and
	 * imgMore* sizes the "more articles" thumbnails.
	 */
	private int imgWidth;
	private int imgHeight;
	private int imgContainerWidth;
	private int imgContainerHeight;
	private int imgMoreWidth;
	private int imgMoreHeight;
	/**
	 * The bottom banner. On tablets in landscape it stays hidden, and the rectangle ad placed
	 * inside the page takes its place.
	 */
	private MediationAdView adView;
	/**
	 * Only one rectangle ad exists. refreshAdOnPage inflates it the first time and later moves it
	 * into whichever page is current, and destroyAdOnPage takes it out of a page that is being
	 * torn down.
	 */
	private MediationAdView rectangleAd;
	/**
	 * The first handler posts delayed paywall checks and the second posts delayed banner requests.
	 * Each is cleared as a whole or by runnable, so only the latest request survives.
	 */
	private Handler paywallDelayedCallHandler;
	private Handler bannedAdDelayedCallHandler;
	private PaywallHandler paywallHandler;
	private VideoPlayerFragmentHandler videoFragmentHandler;
	private VideoSubtitleTrackChecker subtitleChecker;
	private VideoSubtitleTrackChecker.SubtitleCheckerListener subtitleCheckerListener;
	/**
	 * The banner request waiting in the queue, if any. cancelAdRequestDelay both flags it as
	 * cancelled and removes it before a newer one is posted.
	 */
	private BannerAdRequestRunnable bannerAdRunnable;
	private String videoUrl = null;
	private String videoTitle = null;
	/**
	 * Maps an outer page index to the media item selected in that page's media pager, so a rebuilt
	 * page opens on the same photo or video. It is saved in the instance state Bundle.
	 */
	private MediaItemsSparseArray mediaItemsPosition = new MediaItemsSparseArray();
	/**
	 * Set in initNewsDetails when a story's inline fragment is a native middle ad shown outside
	 * tablet landscape. Nothing here resets it, so once any page has such an ad, later pause,
	 * resume and visibility logic treats every page as MRAID.
	 */
	private boolean isMraidMiddleAd;
	/**
	 * Time of the last ad refresh done in onVResume. BasicWebViewClientRefreshAd reads it to skip
	 * a second refresh within 5 seconds of resuming.
	 */
	private long lastOnResumeRefreshAdTime;
    // Used to make sure MRAID ad is only shown if the WebView is visible
    private BitSet middleAdVisibilityBitSet;
    // Tracks pages whose middle MRAID ad has loaded
    private BitSet middleAdLoadedBitSet;
    /**
     * Time of the last link tap handled by DetailsWebViewClient, used to drop a second tap that
     * comes within 600 ms.
     */
    private long lastOnClickEvent = 0;

    /**
     * Builds the launch Intent. Only the page index and a cache key travel in the Intent, while
     * the block and item list stay in the in-memory cache until onVDestroy removes them on finish.
     */
    public static Intent createIntent(DisplayBlock displayBlock, List<ContentItem> contentItems, int position, Context context) {
        // Drop a trailing "search more" / "load more" item
        List<ContentItem> items = new ArrayList<ContentItem>();
        // Copies into a new list, so dropping the trailing placeholder below never changes the
        // caller's list. Only the last item is checked, and an empty list is passed through as it
        // is.
        items.addAll(contentItems);
        if(items.size() >0) {
            if("searchMore".equals(items.get(items.size()-1).getExternalId()) || "loadMore".equals(items.get(items.size()-1).getExternalId())) {
                items.remove(items.size()-1);
            }
        }
        // The cache entry holds the trimmed list, so the pager never shows a "searchMore" or
        // "loadMore" placeholder page.
        ContentApiManager.ContentCache data = VerveApplication.getInstance().getCAPI().new ContentCache(displayBlock, items);
        String uniqueCacheId = VerveApplication.getInstance().getCAPI().addToCache(data);
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("ContentApiManager.VerveActivityCacheId", uniqueCacheId);
        return intent;
	}

	/**
	 * Reads the cached data first, because the BitSets, the page counter and the adapter all
	 * depend on the item list. The order is then restore the position, detect orientation, size
	 * the images, wire the views and attach the pager.
	 */
	@Override
	protected void onVCreate(Bundle savedInstanceState) {
		super.onVCreate(savedInstanceState);
		setContentView(R.layout.details_activity);

		// Returns the key from the launching Intent, which is still present after recreation. That
		// lets a recreated activity find the same cache entry, which is only removed once the
		// activity finishes.
		contentCacheHandler = new ContentCacheHandler() {
			@Override
			public String getContentCacheKey() {
				return getIntent().getStringExtra("ContentApiManager.VerveActivityCacheId");
			}
		};

        ContentApiManager.ContentCache contentCache = contentCacheHandler.getContentCache();
        displayBlock = contentCache.getDisplayBlock();
        contentItems = contentCache.getContentItems();

		// Both BitSets are sized to the item count. They are indexed by page position, and
		// destroyItem clears a page's bits when that page is torn down.
		middleAdVisibilityBitSet = new BitSet(contentItems.size());
		middleAdLoadedBitSet = new BitSet(contentItems.size());

		UserPreferences prefs = VerveApplication.getInstance().getCAPI().getUserPreferences();
		String disqus_id = prefs.getValue("disqus_comments", null);
		String facebook_id = prefs.getValue("facebook_comments", null);
		// Comments count as enabled when either comment-provider preference holds a non-empty id.
		// isCommentActionVisible combines this with the item having a link.
		isCommentsEnabled = (disqus_id != null && disqus_id.length() > 0) || (facebook_id != null && facebook_id.length() > 0);

		// A saved state wins over the Intent, so after recreation the pager reopens on the page
		// the user had reached rather than on the one first tapped.
		if(savedInstanceState != null) {
			position = savedInstanceState.getInt("position", 0);
			mediaItemsPosition = savedInstanceState.getParcelable(MEDIA_ITEMS_POSITIONS);
		} else {
			position = getIntent().getIntExtra("position", 0);
		}

		if(displayBlock.getType().contains("savedNews"))
			isSavedNews = true;

		isTablet = VerveUtils.isTablet();
		// Orientation has to be known before calcImageSize runs, because every size branch depends
		// on isLandscape.
		detectOrientation();
		calcImageSize();

		weatherIcon = (WeatherIconView) findViewById(R.id.weatherIcon);
		weatherIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				weatherIcon.showWeatherScreen(DetailsActivity.this);
			}
		});

		linkButtonsContainer = findViewById(R.id.link_buttons_container);
		buttonLinkBack = (Button) findViewById(R.id.button_link_back);
		buttonLinkBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				DetailsActivity.this.onGoBack();
			}
		});
		buttonLinkForward = (Button) findViewById(R.id.button_link_forward);
		buttonLinkForward.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				DetailsActivity.this.onGoForward();
			}
		});

		titleText = (TextView) findViewById(R.id.textLeft);
		titleText.setText(displayBlock.getName());

		buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textRight = (TextView) findViewById(R.id.textRight);
		// The counter is 1-based. At position 0 of a five-item list the format receives 1 and 5.
		textRight.setText(String.format(getString(R.string.page_of_total), position + 1, contentItems.size()));
        textRight.getBackground().setColorFilter(getResources().getColor(R.color.appv2_secondary), PorterDuff.Mode.SRC_ATOP);
        textRight.setVisibility(View.VISIBLE);

		galleryPager = (ViewPager) findViewById(R.id.details_gallery_pager);
		// The adapter is set before setCurrentItem so the jump has pages to target. The
		// page-change listener is attached only after the jump, so this first jump never runs
		// onPageSelected, and onVResume does the first resume, authorization and reporting.
		galleryPager.setAdapter(new GalleryAdapter());
		galleryPager.setCurrentItem(position);
		// Drives all per-page switching. onPageScrolled keeps an inline video attached to its page
		// during a swipe, and onPageSelected moves the per-page work (web views, ads, paywall,
		// reporting, video) to the new page.
		galleryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            Point p;
            Display display = getWindowManager().getDefaultDisplay();

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs only while an inline video view exists. The video lives outside the pages,
                // so it has to be moved by hand to follow its page.
                if(videoFragmentHandler.isVideoViewCreated()) {
                    // The pager reports the left-hand page of the pair that is visible. When that
                    // page is not the current one, the current page is the right-hand one and its
                    // left edge sits at screen width minus the offset. Example: width 1080 and
                    // offset 300 put the video at x = 780, plus the landscape-tablet offset.
                    if (DetailsActivity.this.position != position) {
                        if(p == null) {
                            p = new Point();
                        }
                        // On tablet landscape a page's content is narrower by the right margin, so
                        // video movement is shifted by that margin. It and the screen size are read
                        // on each move, since this screen handles rotation itself.
                        display.getSize(p);
                        // On tablets in landscape the content is shifted by the 70dp margin plus
                        // the width of the controls panel, and the same extra shift is added here.
                        // Everywhere else it is 0.
                        int controlsOffset = isTablet && isLandscape ? VerveUtils.pixFromDip(70, DetailsActivity.this) + getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_controls_width) : 0;
                        videoFragmentHandler.moveXOffset(p.x - positionOffsetPixels + controlsOffset);
                    } else {
                        // The current page is the left-hand one, so the video moves left by the
                        // same number of pixels the page has scrolled. It is back at 0 once the
                        // page settles.
                        videoFragmentHandler.moveXOffset(-positionOffsetPixels);
                    }
                }
			}

			// Runs once per page change. Web views and ads of the old page are paused and those of
			// the new page resumed, then the current item is authorized and reported, the toolbar
			// and ads are refreshed, and video state is cleared.
			@Override
			public void onPageSelected(int pos) {
				// The old index is captured before the field is overwritten. The field changes
				// first so that later helpers which read position (authorization, weather and link
				// buttons, ad refresh, onCloseVideo) already act on the new page.
				int posOld = position;
				int posNew = pos;

                DetailsActivity.this.position = pos;

                // Header and article web views are paused and resumed in pairs, so only the
                // visible page keeps running page media. Either view can be missing, for instance
                // on a web item or a page not built yet.
                VideoWebView oldHeaderView = findVideoWebView(posOld, ARTICLE_HEADER_RES_ID);
                if (oldHeaderView != null) {
                    oldHeaderView.onActivityPause();
                }

                VideoWebView newHeaderView = findVideoWebView(posNew, ARTICLE_HEADER_RES_ID);
                if (newHeaderView != null) {
                    newHeaderView.onActivityResume();
                }

                VideoWebView oldView = findVideoWebView(posOld, ARTICLE_WEBVIEW_RES_ID);
				if(oldView != null) {
					oldView.onActivityPause();
				}

				VideoWebView newView = findVideoWebView(posNew, ARTICLE_WEBVIEW_RES_ID);
				if(newView != null) {
					newView.onActivityResume();
				}
				// for mraid middle add
				if(newView != null && newView instanceof DetailsWebView) {
					// Web-link pages show the bottom banner only when the server flags the item
					// for an ad. Story pages with a middle ad work out banner visibility from the
					// per-page BitSets instead.
					if(((DetailsWebView) newView).isWebItem()) {
						if(adView != null) {
							if(((DetailsWebView) newView).isWebItemWitihAd()) {
								adView.setVisibility(View.VISIBLE);
							} else {
								adView.setVisibility(View.GONE);
							}
						}
					} else {
						DetailsWebView detailsWebView = (DetailsWebView)newView;
						if(detailsWebView.getMiddleAdHandler() != null) {
							if(adView != null) {
								showBannerAdView();
							}
						}
						// An MRAID middle ad is asked to reload each time its page becomes
						// current.
						if(isMraidMiddleAd)
							detailsWebView.shouldRefreshMiddleAd();
					}
				}
				// pause previous other views.
                View oldPage = findPage(posOld);
				// The shared rectangle ad is paused with the old page and then resumed with the
				// new one, so it ends up running. Only the middle MRAID ads really switch between
				// the two pages.
				if (oldPage != null) {
                    pauseAdOnPage(oldPage);
				}

				View newPage = findPage(posNew);
				if (newPage != null) {
                    resumeAdOnPage(newPage);
				}

				textRight.setText(String.format(getString(R.string.page_of_total), position + 1, contentItems.size()));

				// This is debounced by PAYWALL_DELAY_CALL_MILLIS, so swiping past a premium page
				// without stopping triggers no paywall check for it.
				authorizeContent(contentItems.get(position));

				VerveApplication.getInstance().getCAPI().reportPageView(displayBlock, contentItems.get(position), true, null, null);
				VerveApplication.getInstance().getCAPI().reportContentChanged(displayBlock, DetailsActivity.this);

				showWeatherIconOrLinkButtons();

				// Runs after the counter and toolbar are updated. BannerAdRequestRunnable reads
				// position when it fires, so the ad is for whichever page is current after the
				// delay.
				refreshAd();

				// Any pending subtitle check, loading spinner or open video belonged to the old
				// page. onCloseVideo uses the new position, so the middle-ad handler it resets is
				// the new page's.
				clearSubtitleChecker();
                showVideoLoadingOnMediaViewPager(-1);

                onCloseVideo();
                Logger.logDebug("galleryPager - onPageSelected - position:" + position);
			}
		});

		// On tablets in landscape the bottom banner starts hidden, and refreshAdOnPage later uses
		// the rectangle ad inside the page.
		adView = (MediationAdView) findViewById(R.id.adview_bottom);
		if(isTablet)
			if(isLandscape)
				adView.setVisibility(View.GONE);


        // The paywall handler and its delayed-call handler must exist before onVResume, because
        // onVResume calls authorizeContent.
        initPaywallHandler(prefs);

		// A single handler for the whole activity. Page building, scroll tracking, back handling
		// and the video getters below all go through it.
		videoFragmentHandler = new VideoPlayerFragmentHandler();
	}

	/**
	 * Web views and ads are always resumed and the item re-authorized. Page-view reporting,
	 * weather refresh and ad refresh are skipped when returning from a fullscreen ad, so that
	 * return does not count as a new view.
	 */
	@Override
	protected void onVResume(boolean resumedAfterFullscreenAd) {
		super.onVResume(resumedAfterFullscreenAd);
		isPaused = false;

        VideoWebView currentHeaderWebView= findVideoWebView(position, ARTICLE_HEADER_RES_ID);
        if (currentHeaderWebView != null) {
            currentHeaderWebView.onActivityResume();
        }

		VideoWebView currentWebView = findVideoWebView(position, ARTICLE_WEBVIEW_RES_ID);
		if(currentWebView != null) {
			currentWebView.onActivityResume();
		}
		if(adView != null) {
			adView.onResume();
		}
        View page = findPage(position);
        if (page != null) {
            resumeAdOnPage(page);
        }
		authorizeContent(contentItems.get(position));

		if(!resumedAfterFullscreenAd) {
			VerveApplication.getInstance().getCAPI().reportPageView(displayBlock, contentItems.get(position), false, null, null);
			VerveApplication.getInstance().getCAPI().reportContentChanged(displayBlock, DetailsActivity.this);

			showWeatherIconOrLinkButtons();

			if(weatherIcon.getVisibility() == View.VISIBLE){
				weatherIcon.refreshWeatherIcon();
			}

			// Recorded just before the refresh so that BasicWebViewClientRefreshAd does not send a
			// second request for a web page that finishes navigating right after resuming.
			lastOnResumeRefreshAdTime = System.currentTimeMillis();
			refreshAd();
			if (page != null) {
				if (isMraidMiddleAd) {
					DetailsWebView detailsWebView = (DetailsWebView) page.findViewById(ARTICLE_WEBVIEW_RES_ID);
					if (detailsWebView != null) {
						detailsWebView.shouldRefreshMiddleAd();
					}
				}
			}
		}
	}

	/**
	 * The mirror of onVResume. It stops any video spinner and subtitle check, then pauses the
	 * current page's web views, the banner and the in-page ads.
	 */
	@Override
	protected void onVPause() {
		super.onVPause();
		isPaused = true;

        showVideoLoadingOnMediaViewPager(-1);
		clearSubtitleChecker();

		VideoWebView currentHeaderWebView= findVideoWebView(position, ARTICLE_HEADER_RES_ID);
        if (currentHeaderWebView != null) {
            currentHeaderWebView.onActivityPause();
		}

		VideoWebView currentWebView = findVideoWebView(position, ARTICLE_WEBVIEW_RES_ID);
		if(currentWebView != null) {
			currentWebView.onActivityPause();
		}
		if(adView != null) {
			adView.onPause();
		}
        View page = findPage(position);
        if (page != null) {
            pauseAdOnPage(page);
        }
	}

	/**
	 * Clearing the adapter makes the pager destroy its pages through destroyItem, which releases
	 * their web views and ad views. Pending banner requests and paywall calls are dropped after
	 * that.
	 */
	@Override
	protected void onVDestroy() {
		super.onVDestroy();

		galleryPager.setAdapter(null);

		cancelAdRequestDelay();

		if(adView != null)
			adView.onDestroy();

		if (rectangleAd != null)
			rectangleAd.onDestroy();

		deInitPaywallHandler();

		// The cache entry is removed only on a real finish. When the activity is destroyed to be
		// recreated, the new instance finds the same items through the same key.
		if(isFinishing()) {
			contentCacheHandler.removeContentCache();
		}
	}

	/**
	 * Only indexes and strings are saved. The item list itself stays in the content cache.
	 */
	@Override
	protected void onVSaveInstanceState(Bundle outState) {
		super.onVSaveInstanceState(outState);

		outState.putInt("position", position);

		isChangingOrientation();
		outState.putString(VIDEO_TITLE, videoTitle);
		outState.putString(VIDEO_URL, videoUrl);

		outState.putParcelable(MEDIA_ITEMS_POSITIONS, mediaItemsPosition);
	}

	@Override
	protected void onVRestoreInstanceState(Bundle savedInstanceState) {
		super.onVRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			videoTitle = savedInstanceState.getString(VIDEO_TITLE);
			videoUrl = savedInstanceState.getString(VIDEO_URL);
		}
	}

	private void detectOrientation() {
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Uses 16:9 images. Tablet portrait example: a 1200 px wide screen minus 20dp (40 px at
	 * density 2) gives 1160, and 1160 / 16 * 9 = 652.5, truncated to 652.
	 */
	private void calcImageSize() {
		int screenWidth = VerveUtils.getScreenWidth(this);
		int screenHeight = VerveUtils.getScreenHeight(this);
		if(isTablet) {
			if(isLandscape) {
				// Tablet landscape takes 120dp plus the controls panel width off the screen width,
				// and the container matches the image exactly.
				imgWidth = screenWidth - VerveUtils.pixFromDip(120, this) - getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_controls_width);
				imgHeight = (int) (imgWidth / 16.0 * 9.0);
				imgContainerWidth = imgWidth;
				imgContainerHeight = imgHeight;
			} else {
				imgWidth = screenWidth - VerveUtils.pixFromDip(20, this);
				imgHeight = (int) (imgWidth / 16.0 * 9.0);
				imgContainerWidth = imgWidth;
				imgContainerHeight = imgHeight;
			}
		} else {
			// On phones the image width is the screen height in landscape and the screen width in
			// portrait, while the container always spans the full screen width. Example in
			// landscape at 1920x1080: the image is 1080x607 inside a 1920x607 container.
			int min = isLandscape ? screenHeight : screenWidth;
			imgWidth = min;
			imgHeight = (int) (imgWidth / 16.0 * 9.0);
			imgContainerWidth = screenWidth;
			imgContainerHeight = imgHeight;
		}
		imgMoreWidth = getResources().getDimensionPixelSize(R.dimen.tablet_details_item_more_article_img_width);
		imgMoreHeight = getResources().getDimensionPixelSize(R.dimen.tablet_details_item_more_article_img_height);
		Logger.logDebug("screen: " + screenWidth + "x" + screenHeight + "px, imgContainer: " + imgContainerWidth + "x" + imgContainerHeight + "px, img: " + imgWidth + "x" + imgHeight + "px");
	}

	/**
	 * Web-link pages show back and forward buttons for the page's browsing history, and other
	 * pages show the weather icon. The button states are refreshed every time.
	 */
	private void showWeatherIconOrLinkButtons(){
		ContentItem item = contentItems.get(position);
		if(item.isWeb()){
			weatherIcon.setVisibility(View.GONE);
			linkButtonsContainer.setVisibility(View.VISIBLE);
		}else{
			weatherIcon.setVisibility(View.VISIBLE);
			linkButtonsContainer.setVisibility(View.GONE);
		}
		refreshLinkButtons();
	}

	/**
	 * The buttons follow the current page's WebView history. Both are disabled when there is no
	 * web view, for example while the page is still being built.
	 */
	private void refreshLinkButtons(){
		VideoWebView webView = findVideoWebView(position, ARTICLE_WEBVIEW_RES_ID);
		if(webView != null){
			buttonLinkBack.setEnabled(webView.canGoBack());
			buttonLinkForward.setEnabled(webView.canGoForward());
		}else{
			buttonLinkBack.setEnabled(false);
			buttonLinkForward.setEnabled(false);
		}
	}

	/**
	 * Debounces ad requests. The earlier request is cancelled and a new one is posted
	 * BANNER_AD_DELAY_CALL_MILLIS later, so only the last call in a burst loads an ad. The handler
	 * is created on first use.
	 */
	private void refreshAd() {
		if(bannedAdDelayedCallHandler == null)
			bannedAdDelayedCallHandler = new Handler();

		cancelAdRequestDelay();
		bannerAdRunnable = new BannerAdRequestRunnable();
		bannedAdDelayedCallHandler.postDelayed(bannerAdRunnable, BANNER_AD_DELAY_CALL_MILLIS);
	}

    /**
     * The runnable is flagged as cancelled and also removed from the queue, so an old request
     * cannot load an ad for a page the user has already left.
     */
    private void cancelAdRequestDelay() {
		if (bannerAdRunnable != null) {
			bannerAdRunnable.cancel();
		}
        if(bannedAdDelayedCallHandler != null && bannerAdRunnable != null)
            bannedAdDelayedCallHandler.removeCallbacks(bannerAdRunnable);
    }

    /**
     * Story and web-link pages carry the view tag "page" plus their index. The result is null when
     * the pager is gone or the page is not built yet.
     */
    private View findPage(int position) {
		return galleryPager == null ? null : galleryPager.findViewWithTag("page" + position);
	}

    /**
     * @return true when page is ready, false otherwise
     */
    private boolean refreshAdOnCurrentPage() {
        // When the page is not built yet, BannerAdRequestRunnable asks GalleryAdapter to do the
        // refresh in setPrimaryItem once the page exists.
        boolean pageIsReady = false;
        View page = findPage(position);
        if (page != null) {
            refreshAdOnPage(page);
            pageIsReady = true;
        } else {
            Logger.logDebug("refreshAdOnCurrentPage - current page not ready!!!");
        }
        return pageIsReady;
    }

    /**
     * Only the tablet landscape layout has a rectangle ad placeholder. With one, the shared
     * rectangle ad is loaded and the bottom banner is cleared and hidden. Without one, the bottom
     * banner is shown and loaded.
     */
    private void refreshAdOnPage(View page) {
        ViewGroup rectangleAdParentLay = (ViewGroup) page.findViewById(R.id.rectAdViewPlaceholder);
        if (rectangleAdParentLay != null) {
            if (rectangleAd == null) {
                LayoutInflater.from(this).inflate(R.layout.rectangle_mediation_adview, rectangleAdParentLay);
                rectangleAd = (MediationAdView) rectangleAdParentLay.findViewById(R.id.adview_rectangle);
            } else {
                // A View can have only one parent, so the shared ad has to be taken out of the
                // previous page before it is added here. It is hidden until the new ad is ready.
                ViewGroup rectangleAdParent = (ViewGroup) rectangleAd.getParent();
                if (rectangleAdParent != null) {
                    rectangleAdParent.removeView(rectangleAd);
                }
                rectangleAd.setVisibility(View.INVISIBLE);
                rectangleAdParentLay.addView(rectangleAd);
            }
            Logger.logDebug("refreshAdOnCurrentPage - requesting rectangle ad");
            rectangleAd.loadBannerAd(displayBlock, contentItems.get(position));
            adView.clear(true);
            adView.setVisibility(View.GONE);
        } else {
            Logger.logDebug("refreshAdOnCurrentPage - requesting banner ad");
            showBannerAdView();
            adView.loadBannerAd(displayBlock, contentItems.get(position));
        }
    }

    /**
     * Resumes the shared rectangle ad and, for MRAID pages, the middle ad inside the page's
     * article web view.
     */
    private void resumeAdOnPage(View page) {
        if (rectangleAd != null) {
            rectangleAd.onResume();
        }
        // for mraid middle add
        if(isMraidMiddleAd) {
            DetailsWebView detailsWebView = (DetailsWebView)page.findViewById(ARTICLE_WEBVIEW_RES_ID);
            if (detailsWebView != null) {
                MediationAdView middleMraidAd = detailsWebView.getMiddleMraidAd();
                if(middleMraidAd != null) {
                    middleMraidAd.onResume();
                }
            }
        }
    }

    /**
     * The pause counterpart of resumeAdOnPage, covering the same two ads.
     */
    private void pauseAdOnPage(View page) {
        if (rectangleAd != null) {
            rectangleAd.onPause();
        }
        // for mraid middle add
        if(isMraidMiddleAd) {
            DetailsWebView detailsWebView = (DetailsWebView)page.findViewById(ARTICLE_WEBVIEW_RES_ID);
            if (detailsWebView != null) {
                MediationAdView middleMraidAd = detailsWebView.getMiddleMraidAd();
                if(middleMraidAd != null) {
                    middleMraidAd.onPause();
                }
            }
        }
    }

    /**
     * Takes the shared rectangle ad out of a page that is being destroyed, so it survives to be
     * moved into the next page. ViewGroup.removeView does nothing when the ad sits on another
     * page.
     */
    private void destroyAdOnPage(View page) {
        ViewGroup rectangleAdPlaceholder = (ViewGroup)page.findViewById(R.id.rectAdViewPlaceholder);
        if (rectangleAdPlaceholder != null) {
            if (rectangleAd != null) {
                rectangleAdPlaceholder.removeView(rectangleAd);
            }
        }
    }

    /**
     * Creates the handler that posts delayed authorization calls, then the paywall handler, which
     * reports back to this activity as its PaywallListener.
     */
    private void initPaywallHandler(UserPreferences prefs) {
        paywallDelayedCallHandler = new Handler();
        paywallHandler = PaywallUtils.createPaywallHandler();
        paywallHandler.init(this);
    }

    /**
     * Drops pending authorization calls before the paywall handler is shut down, so none runs
     * after deInit.
     */
    private void deInitPaywallHandler() {
        paywallDelayedCallHandler.removeCallbacksAndMessages(null);
        paywallHandler.deInit();
    }

	/**
	 * The item is captured when this is called, so a delayed check still authorizes the page that
	 * asked for it even if position changes in the meantime. Saved news skips the paywall and
	 * succeeds at once.
	 */
	private void authorizeContent(final ContentItem item) {
		if (!isSavedNews) {
			paywallDelayedCallHandler.removeCallbacksAndMessages(null);
			paywallDelayedCallHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					paywallHandler.authorizeContent(displayBlock, item, DetailsActivity.this);
				}
			}, PAYWALL_DELAY_CALL_MILLIS);
		} else {
			onAuthorizeContentSuccess();
		}
	}

	@Override
	public void onAuthorizeContentSuccess() {
	}

	/**
	 * Any authorization failure is handled as a need to log in.
	 */
	@Override
	public void onAuthorizeContentFailed(Exception ex) {
        onRequiresLogin();
	}

	/**
	 * The login approach decides between an in-process login and a login Activity. The result of
	 * that Activity comes back in onVActivityResult under request code 1500, and any other
	 * approach does nothing.
	 */
	@Override
	public void onRequiresLogin() {
        if (!isPaused) { // login activity opening only from in-app
            switch (paywallHandler.getLoginApproach()) {
                case USE_LOGIN:
                    paywallHandler.login(this);
                    break;
                case USE_LOGIN_INTENT:
                    Intent intent = paywallHandler.getLoginIntent();
                    startActivityForResult(intent, 1500);
                    break;
                default:
                    break;
            }
        }
	}

	/**
	 * After login the current page, which may differ from the one that asked, is authorized again.
	 */
	@Override
	public void onLoginSuccess() {
		authorizeContent(contentItems.get(position));
	}

	/**
	 * A failed or cancelled login closes the whole details screen.
	 */
	@Override
	public void onLoginFailed(Exception ex) {
		finish();
	}

	/**
	 * Sharing needs a non-empty link. Commenting also needs one of the comment preferences read in
	 * onVCreate.
	 */
	private boolean isShareActionVisible(ContentItem item) {
		return item.getLink() != null && item.getLink().length() > 0;
	}

	private boolean isCommentActionVisible(ContentItem item) {
		return isCommentsEnabled && item.getLink() != null && item.getLink().length() > 0;
	}

	private String createWebviewDrawableUrl(int attribute) {
		String url = null;
		try {
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(attribute, typedValue, true);
			String value = typedValue.string.toString();
			int index = value.lastIndexOf("/") + 1;
			url = String.format("file:///android_res/drawable/%s", value.substring(index));
		} catch (Exception e) {
			Logger.logDebug("createWebviewDrawableUrl, exception: " + e.getMessage());
		}
		return url;
	}

	/**
	 * Every occurrence of the inline ad script's file name gets "#" and the block's inline-ad
	 * query appended. HTML without that script comes back unchanged.
	 */
	private String addInlineAdQueryParams(String html) {
		return html.contains("vervetag.js") ?
				html.replace("vervetag.js", "vervetag.js#" + VerveAdUtils.getInlineAdQuery(displayBlock)) : html;
	}

    /**
     * Reached once a page's web views have loaded. It updates middle-ad coordinates and
     * scrollability, then swaps the progress spinner for the content.
     */
    private void handlePageVisibility(int page) {
        View containerPage = findPage(page);
        if (containerPage != null) {
            DetailsWebView headerWebView = (DetailsWebView)containerPage.findViewById(ARTICLE_HEADER_RES_ID);
            DetailsWebView detailsWebView = (DetailsWebView)containerPage.findViewById(ARTICLE_WEBVIEW_RES_ID);
            DetailsScrollView detailsScrollView = (DetailsScrollView)containerPage.findViewById(R.id.detailsScrollView);

            // The header offset and middle-ad coordinates are updated everywhere except tablet
            // landscape, which has no scroll view offset from a header.
            if (!isTablet || !isLandscape){
                // Update middle ad loader coordinates
                if (isMraidMiddleAd) {
                    if(headerWebView != null && detailsWebView != null) {
                        if(detailsWebView.getMiddleAdHandler() != null) {
                            if(detailsScrollView != null) {
                                detailsWebView.setAdditionalHeaderAboveOffset(detailsScrollView.getAdditionalMargin());
                            }
                            detailsWebView.getMiddleAdHandler().updateCoordinates();
                        }
                    }
                }
            }

			View placeHolder = containerPage.findViewById(R.id.webview_placeholder);
			if (isMraidMiddleAd && detailsScrollView != null && placeHolder != null){
				if(detailsWebView != null && detailsWebView.getMiddleAdHandler() != null) {
					int scrollViewChildHeight = placeHolder.getHeight();
					// Content is scrollable when it is taller than the scroll view. Example: a
					// 1000 px scroll view with no padding and a 1500 px placeholder gives 1000 <
					// 1500, so it is scrollable.
					boolean isScrollable = detailsScrollView.getHeight() < (detailsScrollView.getPaddingTop() + scrollViewChildHeight + detailsScrollView.getPaddingBottom());
					detailsWebView.getMiddleAdHandler().setIsScrollable(isScrollable);
				}
			}

            // The content is revealed only here, so a page shows its spinner until both loading
            // and the height check are done, or the timeout fires.
            View contentContainer = containerPage.findViewById(R.id.contentContainer);
            contentContainer.setVisibility(View.VISIBLE);

            View progressContainer = containerPage.findViewById(R.id.progressContainer);
            progressContainer.setVisibility(View.GONE);
        }
    }

	/**
	 * Images open the full-screen media viewer at the tapped index. Any other media type is
	 * treated as video: a subtitle check runs first, then a limited-ad-tracking lookup, and only
	 * then is the inline player created.
	 */
	private void onMediaItemClick(int mediaPosition) {
		final ContentItem item = contentItems.get(position);
		final int size = item.getMediaItems().size();
		// A mediaPosition past the end, or an item with no media, only logs.
		if(size > 0 && mediaPosition < size) {
			final MediaItem mediaItem = item.getMediaItems().get(mediaPosition);
			final String mediaType = mediaItem.getMediaType();
			if(mediaType.startsWith("image/")) {
				final Intent intent = MixedMediaActivity.createIntent(displayBlock, item, mediaPosition, false, this);
				startActivity(intent);
			} else {
				final String videoUrl = mediaItem.getUrl();
				videoTitle = item.getTitle();
				if(videoUrl != null) {
					// A non-null listener means a check is already running, so further taps are
					// ignored until clearSubtitleChecker or onOperationCanceled resets it.
					if (subtitleCheckerListener == null) {
						subtitleCheckerListener = new VideoSubtitleTrackChecker.SubtitleCheckerListener() {
							@Override
							public void onSubtitleCheckFinished(final boolean hasSubtitle) {
								clearSubtitleChecker();

								if (!isFinishing()) {
									handleLimitedAdTracking(new GetLimitedAdTrackingTask.LimitedAdTrackingCallback() {
										@Override
										public void onSuccess(boolean isLimitedAdTrackingEnabled) {
											// Phones in landscape start the video fullscreen.
											// Tablets and portrait phones play it inline on the
											// page.
											boolean fullscreen = !VerveUtils.isTablet() && isLandscape;
                                            ViewGroup page = (ViewGroup)findPage(position);
                                            // Create the fragment and a view placeholder inside the view pager's page
                                            videoFragmentHandler.createVideoFragmentAndPlaceholder(DetailsActivity.this, new VideoPlayerParams(videoTitle, videoUrl, hasSubtitle), position, fullscreen, isLimitedAdTrackingEnabled);

                                            // Reported as a video start as soon as the player
                                            // fragment is requested, before playback is confirmed.
                                            VerveApplication.getInstance().getCAPI().reportVideoPlay(displayBlock, contentItems.get(position), mediaItem, true, 1, PageviewHandler.VideoAction.VIDEO_START);

                                            showVideoLoadingOnMediaViewPager(-1);

                                            // Only items with more than one media item tell their
                                            // middle-ad handler that a video is playing.
                                            // onCloseVideo clears the flag again.
                                            if (size > 1) {
                                                DetailsWebView webView = (DetailsWebView) page.findViewById(ARTICLE_WEBVIEW_RES_ID);
                                                MiddleAdDetailsHandler middleAdHandler = webView.getMiddleAdHandler();
                                                if (middleAdHandler != null) {
                                                    middleAdHandler.setVideoPlaying(true);
                                                }
                                            }
										}
									});
								}
							}

							@Override
							public void onOperationCanceled() {
								showVideoLoadingOnMediaViewPager(-1);
								if (subtitleChecker != null) {
									subtitleChecker.clearListener();
									subtitleChecker = null;
								}
								subtitleCheckerListener = null;
							}
						};
						// The spinner goes on the tapped media item while the subtitle check runs,
						// and every completion path clears it with -1.
						showVideoLoadingOnMediaViewPager(mediaPosition);
						if (subtitleChecker == null) {
							subtitleChecker = new VideoSubtitleTrackChecker(this, videoUrl, true);
						}
						subtitleChecker.check(subtitleCheckerListener);
					}
				}
			}
		} else
			Logger.logDebug("DetailsActivity::onMediaItemClick - mediaPosition out of bounds !!!");
	}

    /**
     * @param mediaPosition The position of the media item showing loading indicator or -1 not to show
     */
    private void showVideoLoadingOnMediaViewPager(int mediaPosition) {
        // Works only on the current page, whose media pager adapter holds the spinner state.
        View page = findPage(position);
        if (page != null) {
            ViewPager mediaViewPager = (ViewPager) page.findViewById(MEDIA_VIEWPAGER_RES_ID);
            if (mediaViewPager != null) {
                DetailsMediaAdapter mediaPagerAdapter = (DetailsMediaAdapter) mediaViewPager.getAdapter();
                mediaPagerAdapter.setVideoLoading(mediaPosition);
            }
        }
    }

	/**
	 * Indexes outside 0..size-1 are ignored, which covers bad values parsed from "showarticle"
	 * links.
	 */
	private void moveToItem(int pos){
		if(pos >= 0 && pos <= contentItems.size() - 1)
		{
			// The pager is moved first, so onPageSelected still sees the old page and pauses it.
			galleryPager.setCurrentItem(pos);
			position = pos;
		}
	}

	/**
	 * When there is no history to go back to, the buttons are refreshed so they show that state.
	 */
	private void onGoBack(){
		VideoWebView webView = findVideoWebView(position, ARTICLE_WEBVIEW_RES_ID);
		if(webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			refreshLinkButtons();
		}
	}

	private void onGoForward(){
		VideoWebView webView = findVideoWebView(position, ARTICLE_WEBVIEW_RES_ID);
		if(webView != null && webView.canGoForward()) {
			webView.goForward();
		} else {
			refreshLinkButtons();
		}
	}

	/**
	 * Always shares the item at the given page index, which may differ from position when the call
	 * comes from a page's own controls.
	 */
	private void onShareItem(int position) {
		ShareManager.getInstance().share(this, getSupportFragmentManager(), displayBlock, contentItems.get(position));
	}

	/**
	 * Passes the same cache key on to the comments screen, and reports the comment action after
	 * starting it.
	 */
	private void onCommentItem(int position) {
		ContentItem item = contentItems.get(position);
		Intent intent = CommentsActivity.createIntent(item.getTitle(), item.getLink(), contentCacheHandler.getContentCacheKey(), this);
		startActivity(intent);

		VerveApplication.getInstance().getCAPI().reportCommenting(displayBlock, item);
	}

	/**
	 * Saving an already saved item changes nothing in storage, but the buttons are still switched,
	 * so stale buttons end up correct. Items from a video block go to saved videos, all others to
	 * saved stories.
	 */
	private void onSaveItem(int pos, View btn_save, View btn_remove) {

		ContentItem item = contentItems.get(pos);
		if (!item.isSaved()) {
			Logger.logDebug("save item - position:" + pos);

			boolean saveToSavedVideos = VerveUtils.isItemFromVideoBlock(item, displayBlock);

			VerveApplication.getInstance().getCAPI().saveContent(item, saveToSavedVideos);
			item.setSaved(true);

			if (saveToSavedVideos) {
				VerveApplication.getInstance().getCAPI().reportSavingVideo(displayBlock, item, 0);
			} else {
				VerveApplication.getInstance().getCAPI().reportSavingStory(displayBlock, item);
			}
		}

		btn_save.setVisibility(View.GONE);
		btn_remove.setVisibility(View.VISIBLE);
	}

	/**
	 * Unsaving in saved-news mode deletes the page. The list shrinks, the video handler is told a
	 * rebuild is coming, and the adapter rebuilds every page.
	 */
	private void onRemoveItem(int pos, View btn_save, View btn_remove) {

		ContentItem item = contentItems.get(pos);
		if (item.isSaved()) {
			Logger.logDebug("remove item - position:" + pos);

			boolean removeFromSavedVideos = VerveUtils.isItemFromVideoBlock(item, displayBlock);

			VerveApplication.getInstance().getCAPI().unsaveContent(item, removeFromSavedVideos);
			item.setSaved(false);

			if(isSavedNews){
				contentItems.remove(pos);
                // Flagged before notifyDataSetChanged, because the rebuild runs
                // instantiateDetailsItem, which calls handleViewsVisibilityAfterConfigChanges.
                videoFragmentHandler.setConfigChanged(true);
				galleryPager.getAdapter().notifyDataSetChanged();
				// Removing the last saved item leaves nothing to show, so the screen closes.
				if(contentItems.size() == 0){
					finish();
					return;
				}else if(pos == contentItems.size()){
					Logger.logDebug("galleryPager - after remove - moved to previous position:" + position);
				}else{
					// The index stayed the same but the total shrank, so the counter is rewritten.
					// Example: page 3 of 5 becomes 3 of 4.
					textRight.setText(String.format(getString(R.string.page_of_total), position + 1, contentItems.size()));
					Logger.logDebug("galleryPager - after remove - stayed at current position:" + position);
				}
			}
		}
		btn_save.setVisibility(View.VISIBLE);
		btn_remove.setVisibility(View.GONE);
	}

	/**
	 * Only request code 1500, the login Activity started in onRequiresLogin, is handled. Result
	 * codes other than OK and CANCELED are ignored.
	 */
	@Override
	public void onVActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case 1500:
				if(resultCode == RESULT_OK){
					onLoginSuccess();
				}else if(resultCode == RESULT_CANCELED){
					onLoginFailed(new IllegalStateException("login failed"));
				}
				break;
		}
	}

	/**
	 * Lets the current page's video web view supply a system service before the platform does. The
	 * -1 passed below equals View.NO_ID, so only a VideoWebView in the placeholder that has no id
	 * matches.
	 */
	@Override
	public Object getSystemService(String name) {
		// Let the current page's video WebView provide the service first
		VideoWebView webView = findVideoWebView(position, -1);
		if (webView != null) {
			Object systemService = webView.onActivityGetSystemService(name);
			if (systemService != null) {
				return systemService;
			}
		}
		return super.getSystemService(name);
	}

	/**
	 * Looks in the page at the given index. It returns null when that page is not built.
	 */
	private VideoWebView findVideoWebView(int pagePosition, int resId) {
		View page = findPage(pagePosition);
		return page == null ? null : findVideoWebView(page, resId);
	}

    /**
     * Takes an Object because destroyItem passes the adapter's page object. Fragment pages fail
     * the ViewGroup check and give null.
     */
    private VideoWebView findVideoWebView(Object container, int resId) {
		if (container != null && container instanceof ViewGroup) {
			ViewGroup webViewContainer = (ViewGroup) ((ViewGroup) container).findViewById(R.id.webview_placeholder);
			if (webViewContainer != null && webViewContainer.getChildCount() > 0) {
				int size = webViewContainer.getChildCount();
				for (int i = 0; i < size; i++) {
					View child = webViewContainer.getChildAt(i);
					// Only direct children of the web view placeholder are searched. The first
					// VideoWebView with the wanted id, or with no id at all, is returned.
					if (child instanceof VideoWebView && (child.getId() == resId || child.getId() == View.NO_ID)) {
						return (VideoWebView) child;
					}
				}
			}
		}
		return null;
	}

	/**
	 * When a video shows, the media pager is made INVISIBLE rather than GONE so it keeps its space
	 * for the player, and its indicator is hidden. With the header-above layout the page's
	 * children are also re-stacked so the video sits at the top.
	 */
	public void handleViewsVisibilityOnVideoPlay(boolean videoVisible, int pagePos) {
        View page = findPage(pagePos);

        if(page != null) {
            View mediaPager = page.findViewById(MEDIA_VIEWPAGER_RES_ID);

            if(mediaPager != null) {
                boolean isHeaderAbove = VerveUtils.getHeaderLocation() == HeaderLocation.ABOVE;
                mediaPager.setVisibility((videoVisible) ? View.INVISIBLE : View.VISIBLE);
                View pagerIndicator = page.findViewById(MEDIA_INDICATOR_RES_ID);
                if(pagerIndicator != null)
                    pagerIndicator.setVisibility((videoVisible) ? View.GONE : View.VISIBLE);

                // Header, media pager and save view are removed and added back with new
                // RelativeLayout rules. The article web view only gets new layout params.
                if (isHeaderAbove) {
                    // For tablet layout, we must add margins(10,70) around the webview placeholder
                    View headerView = page.findViewById(ARTICLE_HEADER_RES_ID);
                    View saveView = page.findViewById(R.id.saveView);
                    int marginLeft = 0;
                    int marginRight = 0;
                    if (isTablet && isLandscape) {
                        marginLeft = VerveUtils.pixFromDip(10, this);
                        marginRight = VerveUtils.pixFromDip(70, this) + getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_controls_width);
                    }

                    // On tablets in landscape the content keeps the 10dp left and
                    // 70dp-plus-controls right margins used when the page was built.
                    ViewGroup webViewContainer = (ViewGroup) page.findViewById(R.id.webview_placeholder);
                    if (headerView != null) {
                        webViewContainer.removeView(headerView);
                    }
                    webViewContainer.removeView(mediaPager);
                    if (saveView != null) {
                        webViewContainer.removeView(saveView);
                    }

                    if (videoVisible) {
                        // Move the media player view
                        RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams) mediaPager.getLayoutParams();
                        pagerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        // In RelativeLayout an anchor of 0 removes a rule, so this drops the old
                        // BELOW rule and the pager is pinned to the top.
                        pagerParams.addRule(RelativeLayout.BELOW, 0);
                        webViewContainer.addView(mediaPager, pagerParams);

                        // Move the header view
                        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        headerParams.addRule(RelativeLayout.BELOW, MEDIA_VIEWPAGER_RES_ID);
                        headerParams.setMargins(marginLeft, 0, marginRight, 0);
                        if (headerView != null) {
                            webViewContainer.addView(headerView, headerParams);
                        }

                        // Move the WebView
                        View articleWebView = page.findViewById(ARTICLE_WEBVIEW_RES_ID);
                        RelativeLayout.LayoutParams articleWebViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        articleWebViewParams.addRule(RelativeLayout.BELOW, ARTICLE_HEADER_RES_ID);
                        articleWebViewParams.setMargins(marginLeft, 0, marginRight, 0);

                        articleWebView.setLayoutParams(articleWebViewParams);

                        if (saveView != null) {
                            RelativeLayout.LayoutParams detailsSaveParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            detailsSaveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            detailsSaveParams.addRule(RelativeLayout.BELOW, MEDIA_VIEWPAGER_RES_ID);
                            webViewContainer.addView(saveView, detailsSaveParams);
                        }
                    } else {
                        // Move header view
                        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        headerParams.setMargins(marginLeft, 0, marginRight, 0);
                        if (headerView != null) {
                            webViewContainer.addView(headerView, headerParams);
                        }
                        if (saveView != null) {
                            RelativeLayout.LayoutParams detailsSaveParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            detailsSaveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            detailsSaveParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            webViewContainer.addView(saveView, detailsSaveParams);
                        }
                        // Move media view
						RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams) mediaPager.getLayoutParams();
						// The reverse of the video case. The pager loses its top alignment and
						// goes back below the header, as it was when the page was built.
						pagerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
						pagerParams.addRule(RelativeLayout.BELOW, ARTICLE_HEADER_RES_ID);

					webViewContainer.addView(mediaPager, pagerParams);
                        // Resize webView if header view is above webview.
                        View articleWebView = page.findViewById(ARTICLE_WEBVIEW_RES_ID);
                        RelativeLayout.LayoutParams articleWebViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        int idBelowId = MEDIA_VIEWPAGER_RES_ID;
                        // Media pager indicator exists when viewing gallery story
                        View mediaPagerIndicator = page.findViewById(MEDIA_INDICATOR_RES_ID);
                        if(mediaPagerIndicator != null){
                            idBelowId = MEDIA_INDICATOR_RES_ID;
                        }
                        articleWebViewParams.addRule(RelativeLayout.BELOW, idBelowId);
                        articleWebViewParams.setMargins(marginLeft, 0, marginRight, 0);
                        articleWebView.setLayoutParams(articleWebViewParams);
                    }
                    webViewContainer.requestLayout();
                    webViewContainer.invalidate();
                }
            }
            // The scroll view is told about playback everywhere except tablet landscape, matching
            // where handlePageVisibility keeps middle-ad coordinates.
            if (!VerveUtils.isTablet() || !isLandscape) {
                DetailsScrollView detailsScrollView = (DetailsScrollView)page.findViewById(R.id.detailsScrollView);
                if(detailsScrollView != null)
                    detailsScrollView.setVideoIsPlaying(videoVisible);
            }
        }
	}

	/**
	 * Runs when this activity handles a configuration change itself. Sizes are recomputed and
	 * every page is rebuilt through notifyDataSetChanged, because getItemPosition returns
	 * POSITION_NONE. Ads are then refreshed for the new layout.
	 */
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		detectOrientation();
		calcImageSize();
        videoFragmentHandler.setConfigChanged(true);
        // Tablet landscape hides the bottom banner. Tablet portrait destroys the rectangle ad, and
        // refreshAdOnPage inflates a new one the next time a page with a placeholder needs it.
        if(isTablet) {
            if (isLandscape) {
                adView.setVisibility(View.GONE);
            } else {
                if (rectangleAd != null) {
                    rectangleAd.onDestroy();
                    rectangleAd = null;
                }
            }
        }
		// Runs after setConfigChanged, so the rebuilt pages can put the video player back.
		galleryPager.getAdapter().notifyDataSetChanged();
		refreshAd();
	}

    /**
     * The video getters all use the same pattern: they ask the current player fragment and fall
     * back to an empty string, false, 0 or a (0,0) Point when there is no handler or no fragment.
     */
    @Override
    public String getVideoUrl() {
        if (videoFragmentHandler != null) {
            VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
            if (videoPlayerFragment!=null) {
                return videoPlayerFragment.getVideoUrl();
            }
        }
        return "";
    }

    @Override
    public String getVideoTitle() {
        if (videoFragmentHandler != null) {
            VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
            if (videoPlayerFragment!=null) {
                return videoPlayerFragment.getVideoTitle();
            }
        }
        return "";
    }

    @Override
    public boolean isLiveStream() {
        if (videoFragmentHandler != null) {
            VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
            if (videoPlayerFragment!=null) {
                return videoPlayerFragment.isLiveStream();
            }
        }
        return false;
    }

    @Override
    public boolean isVideoPlaying() {
        if (videoFragmentHandler != null) {
            VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
            if (videoPlayerFragment!=null) {
                return videoPlayerFragment.isVideoPlaying();
            }
        }
        return false;
    }

    @Override
    public float getVideoCurrentPosition() {
        if (videoFragmentHandler != null) {
            VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
            if (videoPlayerFragment!=null) {
                return videoPlayerFragment.getVideoCurrentPosition();
            }
        }
        return 0;
    }

    @Override
    public float getVideoDration() {
        if (videoFragmentHandler != null) {
            VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
            if (videoPlayerFragment!=null) {
                return videoPlayerFragment.getVideoDuration();
            }
        }
        return 0;
    }

    @Override
    public Point getVideoSize() {
        if (videoFragmentHandler != null) {
            VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
            if (videoPlayerFragment!=null) {
                return videoPlayerFragment.getVideoSize();
            }
        }
        return new Point(0,0);
    }

    @Override
    public Point getVideoViewSize() {
        if (videoFragmentHandler != null) {
            VideoPlayerFragment videoPlayerFragment = videoFragmentHandler.getVideoPlayerFragment(this);
            if (videoPlayerFragment!=null) {
                return videoPlayerFragment.getVideoViewSize();
            }
        }
        return new Point(0,0);
    }

    /**
     * Closes the player, then clears the "video playing" flag on the current page's middle-ad
     * handler. Pages without an article web view or a handler are skipped.
     */
    @Override
    public void onCloseVideo() {
        videoFragmentHandler.handleVideoClose(this);
        View page = findPage(position);
        if (page != null) {
            DetailsWebView webView = (DetailsWebView)page.findViewById(ARTICLE_WEBVIEW_RES_ID);
            if(webView != null) {
                MiddleAdDetailsHandler middleAdHandler = webView.getMiddleAdHandler();
                if (middleAdHandler != null) {
                    middleAdHandler.setVideoPlaying(false);
                }
            }
        }
    }

    @Override
    public void onToggleFullScreenVideo() {
        videoFragmentHandler.toggleVideoFullScreen(this);
    }

    @Override
    public void onBackPressed() {
        // Leave fullscreen video first, otherwise finish as usual
        if (videoFragmentHandler.isPlaying() && videoFragmentHandler.isFullScreen()) {
            videoFragmentHandler.toggleVideoFullScreen(this);
        } else {
            super.onBackPressed();
        }
    }

	/**
	 * Applies only when there is no rectangle ad and a bottom banner exists. The page's visibility
	 * bit is stored at once. The banner update is posted with runOnUiThread and only applies if
	 * that page is still current when it runs.
	 */
	@Override
	public void onWebObjectVisibilityChanged(int visible, final int pagePos) {
		if(rectangleAd == null) {
			if(adView != null) {
				// Only the value 1 counts as visible.
				setMiddleAdVisibilityFlags(pagePos, (visible == 1 ? true : false));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (position == pagePos) {
							if (adView != null && !isFinishing()) {
								showBannerAdView();
							}
						}
					}
				});
			}
		}
	}

    /**
     * MRAID middle ads hide the banner only while they are both in view and loaded. Other middle
     * ads hide it while in view. Example: an MRAID ad in view that has not loaded yet leaves the
     * banner visible.
     */
    private void showBannerAdView() {
        if (adView != null) {
            int visibility;
            if(isMraidMiddleAd && isMiddleAdVisible(position) && isMiddleAdLoaded(position)) {
                visibility = View.GONE;
            }
            else if(!isMraidMiddleAd && isMiddleAdVisible(position)) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
            adView.setVisibility(visibility);
        }
    }

	/**
	 * One bit per page index. destroyItem clears the bit when the page is torn down, so a rebuilt
	 * page starts as not visible.
	 */
	private void setMiddleAdVisibilityFlags(int pagePos, boolean visible) {
        if (visible)
            middleAdVisibilityBitSet.set(pagePos);
        else
            middleAdVisibilityBitSet.clear(pagePos);
	}

    private boolean isMiddleAdVisible(int pagePos) {
		return middleAdVisibilityBitSet.get(pagePos);
	}

    /**
     * Set from a middle MRAID ad's load callback and read by showBannerAdView.
     */
    private void setMiddleAdLoadedFlags(int pagePos, boolean loaded) {
        if (loaded)
            middleAdLoadedBitSet.set(pagePos);
        else
            middleAdLoadedBitSet.clear(pagePos);
    }

    private boolean isMiddleAdLoaded(int pagePos) {
        return middleAdLoadedBitSet.get(pagePos);
    }

	public boolean isLandscape() { return isLandscape; }

    private void clearSubtitleChecker() {
        if (subtitleChecker != null) {
            subtitleChecker.clearListener();
            subtitleChecker = null;
            subtitleCheckerListener = null;
        }
    }

    @Override
    protected boolean isHandlingLiveStreamingItem() {
        return true;
    }

	/**
	 * Each constant carries the matching RelativeLayout rule verb. The layout code compares the
	 * configured header location only against ABOVE.
	 */
	public enum HeaderLocation {
		ABOVE(RelativeLayout.ABOVE),
		BELOW(RelativeLayout.BELOW);

		private int location;

		HeaderLocation(int location) {
			this.location = location;
		}

		public int getLocation() {
			return location;
		}
	}

	/**
	 * A SparseArray that can go into a Bundle. The array writes itself as a sparse array, and the
	 * Parcel constructor reads into a temporary array and copies each entry back into this one.
	 */
	private static class MediaItemsSparseArray extends android.util.SparseArray<Object> implements Parcelable {
		private SparseArray<Object> sparseArray;

		public MediaItemsSparseArray() {
			super();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeSparseArray(this);
		}

		public static final Parcelable.Creator<MediaItemsSparseArray> CREATOR = new Parcelable.Creator<MediaItemsSparseArray>() {
			public MediaItemsSparseArray createFromParcel(Parcel in) {
				return new MediaItemsSparseArray(in);
			}

			public MediaItemsSparseArray[] newArray(int size) {
				return new MediaItemsSparseArray[size];
			}
		};

		/**
		 * The temporary array may be null, and then the restored map is simply empty.
		 */
		private MediaItemsSparseArray(Parcel in) {
			sparseArray = in.readSparseArray(MediaItemsSparseArray.class.getClassLoader());
			// Copy the restored entries into this array
			if (sparseArray != null) {
				for (int i = 0; i < sparseArray.size(); i++) {
					put(sparseArray.keyAt(i), sparseArray.valueAt(i));
				}
			}
		}
	}

    /**
     * Builds one page per content item. Story and web-link pages are plain Views tagged "page"
     * plus their index, and gallery items are GalleryThumbsFragments stored under the same tag.
     */
    private class GalleryAdapter extends PagerAdapter {
		/**
		 * The index of a page waiting for an ad refresh, or -1 when none is waiting.
		 */
		private int refreshAdOnPage = -1;

		private DetailsMediaAdapter.MediaItemClickListener mediaItemClickListener = new DetailsMediaAdapter.MediaItemClickListener() {
			@Override
			public void onClick(int mediaPosition) {
				onMediaItemClick(mediaPosition);
			}
		};

		@Override
		public int getCount() {
			return contentItems.size();
		}

		/**
		 * Every page is reported as changed, so each notifyDataSetChanged destroys and rebuilds
		 * every page. Rotation handling and item removal depend on this to get new sizes and
		 * indexes.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Records the page only. The refresh happens in setPrimaryItem once that page has a view.
		 */
		public void refreshAdWhenPageIsReady(int position) {
			refreshAdOnPage = position;
		}

		/**
		 * The pager calls this for the current page on its updates. A recorded refresh is done at
		 * most once and the marker is reset, while a fragment with no view yet leaves it recorded.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// check if current page is ready and refresh ad here
			if (refreshAdOnPage == position) {
				View page = null;
				if (object instanceof GalleryThumbsFragment) {
						// May be null while the fragment has no view yet
						page = ((GalleryThumbsFragment)object).getView();
				} else {
					page = (View)object;
				}
				if (page != null) {
					Logger.logDebug("refreshAdOnCurrentPage - current page is ready...");
					refreshAdOnPage = -1;
					refreshAdOnPage(page);
				}
			}
		}

		/**
		 * A page object is either the inflated View itself or a fragment, which matches by its own
		 * view.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			if (object instanceof GalleryThumbsFragment) {
				return ((GalleryThumbsFragment)object).getView() == view;
			} else {
				return (View)object == view;
			}
		}

		/**
		 * No adapter state is saved. Pages are rebuilt from the cached list and
		 * mediaItemsPosition.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}

		/**
		 * Fragment pages are removed except when finishing or rotating, and then the fragment
		 * manager handles them. View pages detach listeners and adapters, destroy both web views,
		 * give back the shared rectangle ad and clear their middle-ad bits.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Logger.logDebug("galleryPager - destroyItem - position:" + position);
			if (object instanceof GalleryThumbsFragment) {
				if (!isFinishing() && !isChangingOrientation()) {
					Fragment fragment = (Fragment)object;
					// commitAllowingStateLoss is used because pages can be destroyed after state
					// has been saved, as happens with setAdapter(null) in onVDestroy.
					getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
				}
			} else {
				DetailsScrollView detailsScrollView = (DetailsScrollView)((View)object).findViewById(R.id.detailsScrollView);
				if(detailsScrollView != null)
					detailsScrollView.setScrollListener(null);
				container.removeView((View)object);
				ViewPager mediaViewPager = (ViewPager)((View)object).findViewById(MEDIA_VIEWPAGER_RES_ID);
				if(mediaViewPager != null)
					mediaViewPager.setAdapter(null);
                VideoWebView webHeaderView = findVideoWebView(object, ARTICLE_HEADER_RES_ID);
                if (webHeaderView != null) {
                    webHeaderView.onActivityDestroy();
                }
				VideoWebView webView = findVideoWebView(object, ARTICLE_WEBVIEW_RES_ID);
				if (webView != null) {
					webView.onActivityDestroy();
				}
				destroyAdOnPage((View)object);
				middleAdVisibilityBitSet.clear(position);
				middleAdLoadedBitSet.clear(position);
			}
		}

		/**
		 * The checks run in order. Items from a video block always get a story page, then
		 * galleries get a fragment, web links a full-screen WebView, and everything else a story
		 * page.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ContentItem item = contentItems.get(position);
			if (VerveUtils.isItemFromVideoBlock(item, displayBlock))
				return instantiateDetailsItem(container, position);
			else if(item.isGallery())
				return instantiateGalleryItem(container, position);
			else if(item.isWeb()) {
				// get flag from server for show ad on web item
                boolean isWebItemWithAd = VerveAdUtils.showBannerOnWebItem(item.getAdCelAnnotateObject());
				return instantiateWebItem(container, position, isWebItemWithAd);
			}
			else
				return instantiateDetailsItem(container, position);
		}

		/**
		 * An existing fragment under the page tag is reused: a detached one is attached again, and
		 * one built before a configuration change is replaced.
		 */
		private Object instantiateGalleryItem(ViewGroup container, int position) {
			Logger.logDebug("galleryPager - instantiateGalleryItem - position:" + position);
			String tag = "page" + position;
			GalleryThumbsFragment fragment = (GalleryThumbsFragment) getSupportFragmentManager().findFragmentByTag(tag);
			if(fragment == null) {
				fragment = createGalleryThumbsFragment(container, position, tag);
			} else {
				if (fragment.isDetached()) {
					getSupportFragmentManager().beginTransaction().attach(fragment).commit();
				}else{
					if (fragment.wasConfigurationChange()) {
						getSupportFragmentManager().beginTransaction().remove(fragment).commit();
						// Runs the removal at once, so the tag is free before a new fragment is
						// added under the same tag.
						getSupportFragmentManager().executePendingTransactions();
						fragment = createGalleryThumbsFragment(container, position, tag);
					}
				}
			}
			return fragment;
		}

		private GalleryThumbsFragment createGalleryThumbsFragment(ViewGroup container, int position, String tag) {
			GalleryThumbsFragment fragment = GalleryThumbsFragment.newInstance(position, contentCacheHandler.getContentCacheKey());
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
			// The fragment is added into the pager's own container id and starts with its menu and
			// user-visible hint off.
			getSupportFragmentManager().beginTransaction().add(container.getId(), fragment, tag).commit();
			return fragment;
		}

		/**
		 * A single full-size WebView loads the item's link directly, with no template. Its client
		 * refreshes ads on navigation when the item is flagged for an ad.
		 */
		private Object instantiateWebItem(ViewGroup container, final int position, boolean isWebItemWithAd) {
			Logger.logDebug("galleryPager - instantiateWebItem - position:" + position);

			// Inflate the view
			View view = (ViewGroup) getLayoutInflater().inflate(R.layout.details_web_item, null);

			// Create the webview
			DetailsWebView webView = new DetailsWebView(DetailsActivity.this);
            webView.setId(ARTICLE_WEBVIEW_RES_ID);
			webView.setWebChromeClient(new VideoWebChromeClient(webView));
			webView.setIsWebItem(true);
			webView.setWebItemWitihAd(isWebItemWithAd);
			// Uses the constructor without a LoadFinishListener, so each finished load goes
			// straight to handlePageVisibility.
			webView.setWebViewClient(new BasicWebViewClientRefreshAd(position, isWebItemWithAd));
			ViewGroup.LayoutParams webViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			webView.setLayoutParams(webViewParams);
			webView.setBackgroundColor(getResources().getColor(R.color.appv2_article_background));
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webView.setHorizontalScrollBarEnabled(true);
			webView.setVerticalScrollBarEnabled(true);

			WebSettings settings = webView.getSettings();
			settings.setUseWideViewPort(false);
			settings.setBuiltInZoomControls(false);
			settings.setJavaScriptEnabled(true);


			// Add the webview to the container
			ViewGroup webViewContainer = (ViewGroup) view.findViewById(R.id.webview_placeholder);
			webViewContainer.addView(webView);

			String url = contentItems.get(position).getLink();
			if(url == null || url.length() == 0)
				url = "http://";

			// Load the URL
			webView.loadUrl(url);
			view.setTag("page" + position);
			container.addView(view);
			return view;
		}

		/**
		 * Null views are skipped, so the missing header view of a page without a header-above
		 * layout is fine. Both views share the same LoadPageVisibilityHandler through their
		 * clients.
		 */
		private void initDetailsWebViews(final int position, LoadPageVisibilityHandler loadHandler, DetailsWebView... webViews) {
			for (DetailsWebView detailsWebView : webViews) {
				if (detailsWebView != null) {
					detailsWebView.setWebChromeClient(new VideoWebChromeClient(detailsWebView));
					detailsWebView.setWebViewClient(new DetailsWebViewClient(position, loadHandler));

					detailsWebView.setBackgroundColor(getResources().getColor(R.color.appv2_article_background));
					detailsWebView.setHorizontalScrollBarEnabled(false);
					detailsWebView.setVerticalScrollBarEnabled(false);

					WebSettings settings = detailsWebView.getSettings();
					settings.setUseWideViewPort(false);
					settings.setBuiltInZoomControls(false);
					settings.setJavaScriptEnabled(true);
					// The text size comes from the user's font setting, and the page is rebuilt
					// after orientation changes.
					settings.setDefaultFontSize(SettingsManager.getInstance().getFontSize().getWebSize());
				}
			}
		}


		/**
		 * Builds a story page in RelativeLayout order: an optional media pager with its indicator,
		 * an optional header web view and save view, then the article web view. After that come
		 * the template HTML, the more-articles box, the controls, middle-ad wiring, and finally
		 * the tag and the insertion.
		 */
		private Object instantiateDetailsItem(ViewGroup container, final int position) {
			Logger.logDebug("galleryPager - instantiateDetailsItem - position:" + position);
			View view = getLayoutInflater().inflate(isTablet ? R.layout.tablet_details_item : R.layout.details_item, null);
			final DetailsWebView webView = new DetailsWebView(DetailsActivity.this);
            webView.setId(ARTICLE_WEBVIEW_RES_ID);
			ViewGroup webViewContainer = (ViewGroup) view.findViewById(R.id.webview_placeholder);
			ContentItem item = contentItems.get(position);
			int itemSize = item.getMediaItems().size();

			int marginLeft = 0;
			int marginRight = 0;

            // The thumbnail is requested at the image height with width 0 and fit off. Only
            // whether a URL comes back matters here, since it decides hasImg.
            String imageURL = null;
            MediaItem media = VerveUtils.getMediaItemWithThumbUrl(item);
            if (media != null) {
                int thumbHeight = imgHeight;
                int thumbWidth = 0;
                boolean fit = false;

                imageURL = VerveUtils.getThumbUrl(media, thumbWidth, thumbHeight, fit);
            }

			boolean hasImg = (imageURL != null) && (imageURL.length() > 0);
            // The header goes above the media only when the setting asks for it and there is an
            // image. Otherwise title and date stay inside the article template.
            boolean isHeaderAbove = (VerveUtils.getHeaderLocation() == HeaderLocation.ABOVE) && hasImg;
			final boolean moreMediaItems = itemSize > 1;
			// Adds up the distance from the top of the screen to the article body for the
			// middle-ad handler. Example: a 48 px status bar, a 607 px container and a 96 px
			// title, plus 14sp + 2dp (28 + 4 px at scale 2), give 783 px, plus the indicator
			// height when there is more than one media item.
			int middleAdTopOffset = VerveUtils.getStatusBarHeight(DetailsActivity.this);

			RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Items with no media have no media pager, and the article web view is then anchored
			// to an id that is not in the container.
			if (contentItems.get(position).getMediaItems().size() > 0) {
				// Create media view pager
				final ViewPager mediaViewPager = new ViewPager(DetailsActivity.this) {
					@Override
					public boolean dispatchTouchEvent(MotionEvent ev) {
						// With several media items, horizontal drags inside the media pager keep
						// the outer page pager from taking over the swipe.
						if (moreMediaItems) {
							if (ev.getAction() == MotionEvent.ACTION_MOVE) {
								galleryPager.requestDisallowInterceptTouchEvent(true);
							}
						}
						return super.dispatchTouchEvent(ev);
					}
				};
				mediaViewPager.setId(MEDIA_VIEWPAGER_RES_ID);
				RelativeLayout.LayoutParams mediaPagerParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgContainerHeight));
				// The media height counts toward the middle-ad offset only when the media pager
				// exists.
				middleAdTopOffset += imgContainerHeight;
				if (isHeaderAbove) {
					mediaPagerParams.addRule(RelativeLayout.BELOW, ARTICLE_HEADER_RES_ID);
				}
				else {
					mediaPagerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}

				// Tablets get a 10dp top margin, which is also added to the middle-ad offset. Only
				// tablets in landscape add the side margins.
				int marginTop = 0;
				if (isTablet) {
					marginTop = VerveUtils.pixFromDip(10, DetailsActivity.this);
					if (isLandscape) {
						marginLeft = VerveUtils.pixFromDip(10, DetailsActivity.this);
						marginRight = VerveUtils.pixFromDip(70, DetailsActivity.this) + getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_controls_width);
					}
					middleAdTopOffset += marginTop;
				}
				mediaPagerParams.setMargins(marginLeft, marginTop, marginRight, 0);

				final DetailsMediaAdapter mediaPagerAdapter = new DetailsMediaAdapter(DetailsActivity.this, imgContainerWidth, imgContainerHeight, item.getTitle());
				mediaPagerAdapter.setOnClickListener(mediaItemClickListener);
				mediaPagerAdapter.setItems(contentItems.get(position).getMediaItems());
				mediaViewPager.setAdapter(mediaPagerAdapter);

                // One non-image media item is enough to give the video handler this page's inline
                // container size and margins.
                for (MediaItem item1 : item.getMediaItems()) {
                    if (!item1.getMediaType().startsWith("image/")) {
                        videoFragmentHandler.setInlineContainerSizeAndMargin(DetailsActivity.this, imgContainerWidth, imgContainerHeight, marginLeft, marginTop);
                        break;
                    }
                }

				if (moreMediaItems) {
					int intValue = 0;
					// Restores the media item the user last chose on this page, or 0 the first
					// time.
					Integer cachedPos = (Integer)mediaItemsPosition.get(position);
					if (cachedPos != null) {
						intValue = cachedPos;
					}
					final ViewPagerIndicatorView indicatorView = new ViewPagerIndicatorView(DetailsActivity.this);
					indicatorView.initialize(DetailsActivity.this, itemSize, imgContainerWidth, intValue);
					final RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.details_media_items_indicator_height)));
					indicatorParams.addRule(RelativeLayout.BELOW, MEDIA_VIEWPAGER_RES_ID);
					indicatorParams.setMargins(marginLeft, 0, marginRight, 0);
					indicatorView.setId(MEDIA_INDICATOR_RES_ID);
					webViewContainer.addView(indicatorView, indicatorParams);
					mediaViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int pos) {
							int realPos = mediaPagerAdapter.getRealPosition(pos);
							// Here position is the outer page index captured by the method. It is
							// not the inner pager's parameter, which only shadows it in
							// onPageScrolled.
							mediaItemsPosition.put(position, realPos);
							indicatorView.selectIndicator(realPos);
                            clearSubtitleChecker();
                            showVideoLoadingOnMediaViewPager(-1);
						}

						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
					// The inner pager starts at the adapter's start position plus the restored
					// index, and getRealPosition maps selections back to an item index.
					mediaViewPager.setCurrentItem(mediaPagerAdapter.getStartPosition() + intValue);
				}

				webViewContainer.addView(mediaViewPager, mediaPagerParams);
			}

            // create save view unless on a landscape tablet
            View saveView = null;
            // The save view exists everywhere except tablet landscape, where the side controls
            // panel has the save and remove buttons.
            if (!isTablet || !isLandscape) {
                saveView = LayoutInflater.from(DetailsActivity.this).inflate(R.layout.details_save_view, null);
                View saveImageView = saveView.findViewById(R.id.saveDetailsImage);
                View unSaveImageView = saveView.findViewById(R.id.unSaveDetailsImage);
                // Both save images get a top padding of 30dp on tablets and 20dp on phones.
                int paddingTop = VerveUtils.pixFromDip(isTablet ? 30 : 20, DetailsActivity.this);
                saveImageView.setPadding(saveImageView.getPaddingLeft(), paddingTop, saveImageView.getPaddingRight(), saveImageView.getPaddingBottom());
                unSaveImageView.setPadding(unSaveImageView.getPaddingLeft(), paddingTop, unSaveImageView.getPaddingRight(), unSaveImageView.getPaddingBottom());
            }

			DetailsWebView headerWebView = null;
			if (isHeaderAbove){
				RelativeLayout.LayoutParams headerWebViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				headerWebViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				headerWebView = new DetailsWebView(DetailsActivity.this);
                headerWebView.setId(ARTICLE_HEADER_RES_ID);
				webViewContainer.addView(headerWebView, headerWebViewParams);
                if (saveView != null) {
                    RelativeLayout.LayoutParams detailsSaveParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    detailsSaveParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    detailsSaveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    webViewContainer.addView(saveView, detailsSaveParams);
                }
			}

			// The article goes below the indicator when there are several media items and below
			// the media pager otherwise.
			webViewParams.addRule(RelativeLayout.BELOW, moreMediaItems ? MEDIA_INDICATOR_RES_ID : MEDIA_VIEWPAGER_RES_ID);
			// The handler counts down the web views passed in. Null entries are dropped, so it
			// waits for one view without a header and two with one.
			LoadPageVisibilityHandler loadVisibilityHandler = new LoadPageVisibilityHandler(position, new WebView[] {webView, headerWebView});
			initDetailsWebViews(position, loadVisibilityHandler, webView, headerWebView);
			webViewContainer.addView(webView, webViewParams);
			if (saveView != null && !isHeaderAbove) {
				RelativeLayout.LayoutParams detailsSaveParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				detailsSaveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				detailsSaveParams.addRule(RelativeLayout.BELOW, moreMediaItems ? MEDIA_INDICATOR_RES_ID : MEDIA_VIEWPAGER_RES_ID);
				webViewContainer.addView(saveView, detailsSaveParams);
			}
			Resources res = getResources();
			middleAdTopOffset = (int)(middleAdTopOffset + res.getDimensionPixelSize(R.dimen.details_title_height)
										+ (VerveUtils.spToPix(14, DetailsActivity.this) + VerveUtils.pixFromDip(2, DetailsActivity.this)));
			middleAdTopOffset += moreMediaItems ? res.getDimensionPixelSize(R.dimen.details_media_items_indicator_height) : 0;
			// Same sum as the middle-ad offset, but without the media or indicator heights.
			int scrollViewOffset = VerveUtils.getStatusBarHeight(DetailsActivity.this);
			scrollViewOffset += res.getDimensionPixelSize(R.dimen.details_title_height);
			scrollViewOffset = (int)(scrollViewOffset
								+ (VerveUtils.spToPix(14, DetailsActivity.this) + VerveUtils.pixFromDip(2, DetailsActivity.this)));
			// Fills the templates and starts loading. It also decides isMraidMiddleAd and whether
			// a middle-ad handler exists, which the code below reads.
			initNewsDetails(webView, headerWebView, hasImg, position, middleAdTopOffset, scrollViewOffset, loadVisibilityHandler);
			View moreArticlesContainer = view.findViewById(R.id.more_articles);
			initMoreArticlesContainer(moreArticlesContainer, position);

            DetailsScrollView detailsScrollView = null;
            // Tablets in landscape wire the side controls panel and widen the web views' margins
            // to clear it. Everywhere else the save view's buttons are wired.
            if (isTablet && isLandscape) {
                View detailsControls = view.findViewById(R.id.detail_controls);
                initNewsDetailsControls(detailsControls, position);
                marginLeft = VerveUtils.pixFromDip(10, DetailsActivity.this);
                marginRight = VerveUtils.pixFromDip(70, DetailsActivity.this) + getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_controls_width);
                RelativeLayout.LayoutParams initWebViewParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                initWebViewParams.setMargins(marginLeft, 0, marginRight, 0);
                if (headerWebView != null) {
                    RelativeLayout.LayoutParams initHeaderWebViewParams = (RelativeLayout.LayoutParams) headerWebView.getLayoutParams();
                    initHeaderWebViewParams.setMargins(marginLeft, 0, marginRight, 0);
                }
            } else {
                initNewsDetailsControls(saveView, position);
			}
            // middle ad handling
            if(webView.getMiddleAdHandler() != null) {
                // A middle-ad handler exists only when initNewsDetails found an inline fragment.
                // MRAID middle ads get a refresh callback that loads a new ad for the page passed
                // in.
                if (isMraidMiddleAd) {
                    webView.addMiddleMraidAd(DetailsActivity.this, webViewContainer, new MiddleAdDetailsHandler.RefreshMiddleMraidAdCallback() {
                        @Override
                        public void refreshMiddleMraidAd(final int pagePosition) {
                            final MiddleMediationAdView middleMraidAd = webView.getMiddleMraidAd();
                            if(middleMraidAd != null) {
                                middleMraidAd.loadBannerAdWithCallback(displayBlock, contentItems.get(pagePosition), new MiddleMediationAdView.MiddleAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded() {
                                        if(!isFinishing()) {
                                            // Once the ad loads, the page script is told to size
                                            // the ad slot, the ad's container is shown, and the
                                            // page's loaded bit is set before the banner is
                                            // re-evaluated. Nothing happens if the activity is
                                            // finishing.
                                            webView.loadUrl("javascript: setMiddleMraidAdLoadedSize()");
                                            ((View) middleMraidAd.getParent()).setVisibility(View.VISIBLE);
                                            setMiddleAdLoadedFlags(pagePosition, true);
                                            showBannerAdView();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                // The scroll view is looked up only here, for the middle-ad handler's scroll
                // tracking.
                detailsScrollView = (DetailsScrollView)view.findViewById(R.id.detailsScrollView);
                webView.setMiddleAdHandlerScrollLilstener(detailsScrollView);
            }
            view.setTag("page" + position);
			container.addView(view);
			// The page is added to the pager first, so the video handler can put a player back
			// into it after a configuration change.
			videoFragmentHandler.handleViewsVisibilityAfterConfigChanges(DetailsActivity.this, position);
			return view;
		}

		/**
		 * Fills the native "more articles" box. Fewer than two items hide it. Short screens show
		 * the next item, wrapping to 0 after the last. Otherwise it shows the previous and next
		 * items with wrapping. Example: with 5 items at position 0, the two slots show items 4 and
		 * 1.
		 */
		private void initMoreArticlesContainer(View container, int position) {
			if (container != null) {
				if(contentItems.size() < 2) {
					container.setVisibility(View.GONE);
				} else {
					int screenHeight = VerveUtils.getScreenHeightWithoutStatusBar(DetailsActivity.this);
					// Show only one more article when the screen is too short
					boolean onlyOneMoreArticle =
							screenHeight < getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_minScreenHeight);

					int more1_pos;
                    final int more2_pos;
					if (onlyOneMoreArticle) {
						if (position < (contentItems.size() - 1)) {
							more1_pos = position + 1;
						} else {
							more1_pos = 0;
						}
						more2_pos = -1;
					} else {
						if (position > 0) {
							more1_pos = position - 1;
						} else {
							more1_pos = contentItems.size() - 1;
						}

						// With exactly two items the previous and next item would be the same, so
						// the second slot stays empty with -1.
						if( contentItems.size() > 2 ) {
							if (position < (contentItems.size() - 1)) {
								more2_pos = position + 1;
							} else {
								more2_pos = 0;
							}
						}
						else {
							more2_pos = -1;
						}
					}

					ContentItem more1 = contentItems.get(more1_pos);
					ContentItem more2;
					if (more2_pos >= 0) {
						more2 = contentItems.get(more2_pos);
					} else {
						more2 = null;
					}

					if (more1 != null) {
						StaticTextView more_article1_title = (StaticTextView) container.findViewById(R.id.more_article1_title);
						ImageView more_article1_imgIcon = (ImageView) container.findViewById(R.id.more_article1_imgIcon);

						more_article1_title.setText(more1.getTitle() != null ? more1.getTitle() : "");

                        String image1URL = null;
                        MediaItem media1 = VerveUtils.getMediaItemWithThumbUrl(more1);
                        if (media1 != null) {
                            int thumbHeight = imgMoreHeight;
                            int thumbWidth = imgMoreWidth;
                            boolean fit = true;

                            image1URL = VerveUtils.getThumbUrl(media1, thumbWidth, thumbHeight, fit);
                        }

                        // An item without a thumbnail hides its image box, and the title stays.
                        if (image1URL != null && image1URL.length() > 0) {
                            ImageLoader.getInstance(DetailsActivity.this).setImage(more_article1_imgIcon, image1URL);
						} else {
							container.findViewById(R.id.more_article1_imgBox).setVisibility(View.GONE);
						}
						// Tapping a slot jumps the outer pager to that item through moveToItem.
						final int i = more1_pos;
						container.findViewById(R.id.more_article1).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								moveToItem(i);
							}
						});
					} else {
						container.findViewById(R.id.more_article1).setVisibility(View.GONE);
					}

					if (more2 != null) {
						StaticTextView more_article2_title = (StaticTextView) container.findViewById(R.id.more_article2_title);
						ImageView more_article2_imgIcon = (ImageView) container.findViewById(R.id.more_article2_imgIcon);

						more_article2_title.setText(more2.getTitle() != null ? more2.getTitle() : "");

                        String image2URL = null;
                        MediaItem media2 = VerveUtils.getMediaItemWithThumbUrl(more2);
                        if (media2 != null) {
                            int thumbHeight = imgMoreHeight;
                            int thumbWidth = imgMoreWidth;
                            boolean fit = true;

                            image2URL = VerveUtils.getThumbUrl(media2, thumbWidth, thumbHeight, fit);
                        }

                        if (image2URL != null && image2URL.length() > 0) {
                            ImageLoader.getInstance(DetailsActivity.this).setImage(more_article2_imgIcon, image2URL);
						} else {
							container.findViewById(R.id.more_article2_imgBox).setVisibility(View.GONE);
						}
						final int i = more2_pos;
						container.findViewById(R.id.more_article2).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								moveToItem(i);
							}
						});
					} else {
						container.findViewById(R.id.more_article2).setVisibility(View.GONE);
					}
				}
			}
		}

		/**
		 * On tablets in landscape, share, comment, save and remove are wired on the side panel.
		 * Elsewhere only the save and unsave images in the save view are wired. Each handler uses
		 * this page's index, not the current position.
		 */
		private void initNewsDetailsControls(View dc, final int position) {
			ContentItem item = contentItems.get(position);
			if(isTablet && isLandscape){
				final View btn_share = dc.findViewById(R.id.button_share);
				final View btn_comment = dc.findViewById(R.id.button_comment);
				final View btn_save = dc.findViewById(R.id.button_save);
				final View btn_remove = dc.findViewById(R.id.button_remove);
				btn_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onShareItem(position);
					}
				});
				btn_comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCommentItem(position);
					}
				});
				btn_save.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onSaveItem(position, btn_save, btn_remove);
					}
				});
				btn_remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onRemoveItem(position, btn_save, btn_remove);
					}
				});

				btn_share.setVisibility(isShareActionVisible(item) ? View.VISIBLE : View.GONE);
				btn_comment.setVisibility(isCommentActionVisible(item) ? View.VISIBLE : View.GONE);

				btn_save.setVisibility(!item.isSaved() ? View.VISIBLE : View.GONE);
				btn_remove.setVisibility(item.isSaved() ? View.VISIBLE : View.GONE);

                if(isTablet && isLandscape) {
                    // Spreads the visible buttons evenly across the panel. Example: a 300 px panel
                    // with 60 px buttons and all 3 shown leaves 120 px, and 120 / 8 = 15 px per
                    // side. With comment hidden it is 180 / 6 = 30 px.
                    int num_of_buttons = 3;
                    if (btn_share.getVisibility() == View.GONE)
                        num_of_buttons--;
                    if (btn_comment.getVisibility() == View.GONE)
                        num_of_buttons--;
                    int space = getResources().getDimensionPixelSize(R.dimen.tablet_details_item_landscape_controls_width) -
                            getResources().getDimensionPixelSize(R.dimen.details_item_controls_button_size) * num_of_buttons;
                    int margin = space / ((num_of_buttons + 1) * 2);
                    ((LinearLayout.LayoutParams) btn_share.getLayoutParams()).setMargins(margin, 0, margin, 0);
                    ((LinearLayout.LayoutParams) btn_comment.getLayoutParams()).setMargins(margin, 0, margin, 0);

                    // Save and remove share the slot, so both get a fixed 10dp left margin and the
                    // computed right margin.
                    int saveMarginLeft = VerveUtils.pixFromDip(10, DetailsActivity.this);
                    ((LinearLayout.LayoutParams) btn_save.getLayoutParams()).setMargins(saveMarginLeft, 0, margin, 0);
                    ((LinearLayout.LayoutParams) btn_remove.getLayoutParams()).setMargins(saveMarginLeft, 0, margin, 0);
                }
			}else{
				final View btn_save = dc.findViewById(R.id.saveDetailsImage);
				final View btn_remove = dc.findViewById(R.id.unSaveDetailsImage);
				btn_save.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onSaveItem(position, btn_save, btn_remove);
					}
				});
				btn_remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onRemoveItem(position, btn_save, btn_remove);
					}
				});
				btn_save.setVisibility(item.isSaved() ? View.GONE : View.VISIBLE);
				btn_remove.setVisibility(item.isSaved() ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * Builds the article HTML by replacing ###NAME### tokens in asset templates, and the
		 * header HTML too when a header web view exists. It also decides the middle ad.
		 * String.replace changes every occurrence of a token.
		 */
		private void initNewsDetails(DetailsWebView webView, DetailsWebView headerWebView, boolean hasImage, int position, int middleAdOffsetY, int scrollViewOffset, LoadPageVisibilityHandler loadVisibilityHandler) {
			ContentItem item = contentItems.get(position);

			String html = null;
            String htmlArticleHeader = null;
			// Tablets in portrait with at least two items use the template variant that has the
			// "more articles" section in HTML. Tablets in landscape use the plain variant with the
			// native box.
			if(isTablet){
				html = VerveUtils.readAsset(contentItems.size() >= 2 && !isLandscape
						?	"v2_tablet_story_details_and_more.html"
						:	"v2_tablet_story_details.html");
                if(headerWebView != null){
                    htmlArticleHeader = VerveUtils.readAsset(contentItems.size() >= 2 && !isLandscape
                            ?	"v2_tablet_story_details_and_more_header.html"
                            :	"v2_tablet_story_details_header.html");
                }
			}else{
				html = VerveUtils.readAsset("v2_story_details.html");
                if(headerWebView != null){
                    htmlArticleHeader = VerveUtils.readAsset("v2_story_details_header.html");
                }
			}

			// The screen-size suffix is "_large", "_xlarge" or empty, and it is applied to both
			// templates.
			switch(VerveUtils.getScreenSize(DetailsActivity.this)) {
				case LARGE: html = html.replace("###SCREENSIZE###", "_large");
                    if (htmlArticleHeader != null) {
                        htmlArticleHeader = htmlArticleHeader.replace("###SCREENSIZE###", "_large");
                    }
					break;
				case XLARGE: html = html.replace("###SCREENSIZE###", "_xlarge");
                    if (htmlArticleHeader != null) {
                        htmlArticleHeader = htmlArticleHeader.replace("###SCREENSIZE###", "_xlarge");
                    }
					break;
				default: html = html.replace("###SCREENSIZE###", "");
                    if (htmlArticleHeader != null) {
                        htmlArticleHeader = htmlArticleHeader.replace("###SCREENSIZE###", "");
                    }
					break;
			}

			html = html.replace("###DEVICETYPE###", isTablet ? "tablet" : "phone");
            html = html.replace("###DEVICEMODEL###", VerveUtils.getDeviceName());
            if (htmlArticleHeader != null) {
                htmlArticleHeader = htmlArticleHeader.replace("###DEVICETYPE###", isTablet ? "tablet" : "phone");
                htmlArticleHeader = htmlArticleHeader.replace("###DEVICEMODEL###", VerveUtils.getDeviceName());
            }

			// Fills the HTML "more articles" slots with the same previous and next choice as the
			// native box. Each slot's position is written into the page, and its link comes back
			// as a showarticle URL in DetailsWebViewClient.
			if (isTablet && contentItems.size() > 1) {
					html = html.replace("###MOREARTICLES###", getString(R.string.more_articles));

					int more1_pos;
					int more2_pos;
					if(position > 0){
						more1_pos = position - 1;
					}else{
						more1_pos = contentItems.size() - 1;
					}
					if(contentItems.size() > 2){
						if(position < contentItems.size() -1){
							more2_pos = position + 1;
						}else{
							more2_pos = 0;
						}
					}else{
						more2_pos = -1;
					}

					ContentItem more1 = contentItems.get(more1_pos);
					ContentItem more2 = null;
					if(more2_pos >= 0)
						more2 = contentItems.get(more2_pos);

					if(more1 != null){

                        String image1URL = null;
                        MediaItem media1 = VerveUtils.getMediaItemWithThumbUrl(more1);
                        if (media1 != null) {
                            int thumbHeight = imgMoreHeight;
                            int thumbWidth = imgMoreWidth;
                            boolean fit = true;

                            image1URL = VerveUtils.getThumbUrl(media1, thumbWidth, thumbHeight, fit);
                        }

						// Slots without a thumbnail hide their photo cell with "none" and get an
						// empty photo URL.
						if(image1URL != null && image1URL.length() > 0){
							html = html.replace("###MORE1_PHOTOSHOW###", "table-cell");
							html = html.replace("###MORE1_PHOTOURL###", image1URL);
						}else{
							html = html.replace("###MORE1_PHOTOSHOW###", "none")
										.replace("###MORE1_PHOTOURL###", "");
						}
						html = html.replace("###MORE1_SHOW###", "inline-table");
						html = html.replace("###MORE1_POS###", String.valueOf(more1_pos));
						html = html.replace("###MORE1_TITLE###", more1.getTitle() != null ? more1.getTitle() : "");
					}else{
						html = html.replace("###MORE1_SHOW###", "none");
					}

					if(more2 != null){
                        String image2URL = null;
                        MediaItem media2 = VerveUtils.getMediaItemWithThumbUrl(more2);
                        if (media2 != null) {
                            int thumbHeight = imgMoreHeight;
                            int thumbWidth = imgMoreWidth;
                            boolean fit = true;

                            image2URL = VerveUtils.getThumbUrl(media2, thumbWidth, thumbHeight, fit);
                        }

                        if(image2URL != null && image2URL.length() > 0){
							html = html.replace("###MORE2_PHOTOSHOW###", "table-cell");
							html = html.replace("###MORE2_PHOTOURL###", image2URL);
						}else{
							html = html.replace("###MORE2_PHOTOSHOW###", "none")
										.replace("###MORE2_PHOTOURL###", "");
						}
						html = html.replace("###MORE2_SHOW###", "inline-table");
						html = html.replace("###MORE2_POS###", String.valueOf(more2_pos));
						html = html.replace("###MORE2_TITLE###", more2.getTitle() != null ? more2.getTitle() : "");
					}else{
						html = html.replace("###MORE2_SHOW###", "none");
					}
			}

            String htmlBadge = "";
            // A premium badge takes precedence over a sponsored one. The badge is dropped when its
            // asset or text is missing.
            if (item.isPremium()) {
                htmlBadge = VerveUtils.readAsset("v2_premium_badge.html");
                String premiumBadgeText = getString(R.string.premium_content);
                if(htmlBadge == null || VerveUtils.isNullOrEmpty(premiumBadgeText)){
                    htmlBadge = "";
                }else{
                    htmlBadge = htmlBadge.replace("###PREMIUM###", premiumBadgeText);
                    // The dimension string has "sp" and ".0" removed. Example: "12.0sp" becomes
                    // "12".
                    htmlBadge = htmlBadge.replace("###PREMIUM_SIZE###", getString(R.dimen.news_premium_textview_textSize).replace("sp", "").replace(".0", ""));
                    // Colors keep only their RGB bits. Example: 0xFF336699 becomes "#336699".
                    htmlBadge = htmlBadge.replace("###PREMIUM_BACKGROUND###",
                            String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.news_premium_text_background)));
                    htmlBadge = htmlBadge.replace("###PREMIUM_COLOR###",
                            String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.news_premium_text_textColor)));
                }
            }else if(item.isSponsored()){
                htmlBadge = VerveUtils.readAsset("v2_sponsored_badge.html");
                if(htmlBadge == null){
                    htmlBadge = "";
                }else{
                    htmlBadge = htmlBadge.replace("###SPONSORED###", getString(R.string.sponsored_content));
                    htmlBadge = htmlBadge.replace("###SPONSORED_SIZE###", getString(R.dimen.news_sponsored_textview_textSize).replace("sp", "").replace(".0", ""));
                    htmlBadge = htmlBadge.replace("###SPONSORED_BACKGROUND###",
                            String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.news_sponsored_text_background)));
                    htmlBadge = htmlBadge.replace("###SPONSORED_COLOR###",
                            String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.news_sponsored_text_textColor)));
                }
            }
            // The badge sits with the title, so it goes into the header template when there is one
            // and the article gets an empty badge.
            if (headerWebView == null) {
                html = html.replace("###BADGE###", htmlBadge);
            } else {
                htmlArticleHeader = htmlArticleHeader.replace("###BADGE###", htmlBadge);
                html = html.replace("###BADGE###", "");
            }

			String commentShareAction = null;
			// The comment and share block appears in the HTML everywhere except tablet landscape,
			// where the side panel has those buttons. The dividing line shows when either action
			// does.
			if(!isTablet || !isLandscape){
				commentShareAction = VerveUtils.readAsset("v2_details_comment_share_action.html");
				String commentImageStr = createWebviewDrawableUrl(R.attr.articleBtnCommentDrawableNew);
				String shareImageStr = createWebviewDrawableUrl(R.attr.articleBtnShareDrawableNew);
				commentImageStr = commentImageStr == null ? "" : commentImageStr;
				commentShareAction = commentShareAction.replace("###IMAGE-URL-COMMENT-ACTION###", commentImageStr);
				shareImageStr = shareImageStr == null ? "" : shareImageStr;
				commentShareAction = commentShareAction.replace("###IMAGE-URL-SHARE-ACTION###", shareImageStr);
				commentShareAction = commentShareAction.replace("###TEXT-COMMENT-ACTION###", getString(R.string.article_comment));
				commentShareAction = commentShareAction.replace("###TEXT-SHARE-ACTION###", getString(R.string.article_share));
				boolean isShareVisible = isShareActionVisible(item);
				boolean isCommentVisible = isCommentActionVisible(item);
				commentShareAction = commentShareAction.replace("###VISIBILITY-SHARE-ACTION###", isShareVisible ? "block" : "none");
				commentShareAction = commentShareAction.replace("###VISIBILITY-COMMENT-ACTION###", isCommentVisible ? "block" : "none");
				commentShareAction = commentShareAction.replace("###VISIBILITY-LINE-ACTION###", (isShareVisible || isCommentVisible) ? "block" : "none");
			}

			// Tablets in landscape come here with null, so the token is replaced by an empty
			// string.
			commentShareAction = commentShareAction == null ? "" : commentShareAction;
			html = html.replace("###COMMENT-SHARE-ACTION###", commentShareAction);

			String htmlHeader = VerveUtils.readAsset("v2_story_header.html");
			htmlHeader = htmlHeader == null ? "" : htmlHeader;
			html = html.replace("###HEADER###", htmlHeader);
			String htmlFooter = VerveUtils.readAsset("v2_story_footer.html");
			htmlFooter = htmlFooter == null ? "" : htmlFooter;
			html = html.replace("###FOOTER###", htmlFooter);
			// With a header web view, title, date and creator are blanked in the article and
			// written into the header instead. On tablets the creator gets a "| " prefix.
			html = html.replace("###TITLE###", item.getTitle() != null && headerWebView == null ? item.getTitle() : "");
			html = html.replace("###PUBDATE###", (item.getPubDate() != null && headerWebView == null) ? VerveUtils.formatNewsPubDate(item.getPubDate()) : "");
			html = html.replace("###CREATOR###", (item.getCreator() != null && headerWebView == null) ? ((isTablet ? "| " : "") + getString(R.string.creator, item.getCreator())) : "");
            if(headerWebView != null){
                htmlArticleHeader = htmlArticleHeader.replace("###TITLE###", item.getTitle() != null ? item.getTitle() : "");
                htmlArticleHeader = htmlArticleHeader.replace("###PUBDATE###", (item.getPubDate() != null ? VerveUtils.formatNewsPubDate(item.getPubDate()) : ""));
                htmlArticleHeader = htmlArticleHeader.replace("###CREATOR###", (item.getCreator() != null ? ((isTablet ? "| " : "") + getString(R.string.creator, item.getCreator())) : ""));
            }

            String htmlBody = item.getBody();
            String htmlInlineFragment = null;
            // The inline fragment is read only for blocks that have an inline ad unit.
            if (displayBlock.isInlineAdunit()) {
                htmlInlineFragment = VerveUtils.readAsset("v2_story_inline_fragment.html");
            }

            // The injection point comes from a percentage encoded in the fragment.
            if (!TextUtils.isEmpty(htmlInlineFragment) && !TextUtils.isEmpty(htmlBody)) {
                int injectPercentage = VerveUtils.getArticleInlineFragmentPosition(htmlInlineFragment);
				if (VerveUtils.isNativeMiddleAd(htmlInlineFragment)) {
					// Native middle ads are left out on tablets in landscape, and everywhere else
					// they turn on isMraidMiddleAd.
					if (isTablet && isLandscape) {
						htmlInlineFragment = null;
					} else {
						isMraidMiddleAd = true;
						// Center the middle ad horizontally
						if (!isTablet && !isLandscape) {
							// On phones in portrait the fragment's div style is rewritten to auto
							// left and right margins, which centers the ad.
							String style = "\"margin-left: auto; margin-right: auto;\"";
							htmlInlineFragment = htmlInlineFragment.replaceFirst("(<div.*style\\s*=\\s*)['\"].*['\"]", "$1" + style);
						}
					}
				}

                MiddleAdInjectionPosHandler injectionPosHandler = new MiddleAdInjectionPosHandler(htmlBody);
                int index = injectionPosHandler.getInjectionPositionForPercentage(injectPercentage);
                // When no injection point is found, the placeholder goes at the end of the body.
                // Example: a 2000-character body gets it at index 2000.
                if (index == -1) {
                    // Inject at end of content
                    index = htmlBody.length();
                }
                // Only a placeholder is inserted here. It is swapped for the fragment after the
                // body is placed into the template, and for an empty string when the fragment was
                // dropped.
                StringBuffer buff = new StringBuffer(htmlBody);
                buff.insert(index, "###INLINE_FRAGMENT###");
                htmlBody = buff.toString();
            }

            htmlBody = htmlBody == null ? "" : htmlBody;
            html = html.replace("###BODY###", htmlBody);
            html = html.replace("###INLINE_FRAGMENT###",
                    htmlInlineFragment != null ? htmlInlineFragment : "");

			// Tablets in landscape have no minimum. Elsewhere it is 8 plus the four-button size
			// parsed from its dimension string. Example: "240.0dip" gives 240, so the minimum is
			// 248.
			int bodyMinHeight = (isTablet && isLandscape) ? 0
									: 8 + Integer.parseInt(getString(R.dimen.details_item_controls_button_size_4x).replace("dip", "").replace(".0", ""));

            html = html.replace("###BODY_MINHEIGHT###", String.valueOf(bodyMinHeight));
            html = html.replace("###STORYLINK###", item.getLink() != null ? item.getLink() : "");

            // Applied after the body and fragment are in place, so it also catches the ad script
            // inside the fragment.
            html = addInlineAdQueryParams(html);

            // With an inline fragment the ad-position script is included, and every <body> tag
            // gets an onLoad that passes the MRAID flag, for example bodyOnLoad(true). The
            // middle-ad handler is created from the two offsets.
            if (!TextUtils.isEmpty(htmlInlineFragment)) {
                String htmlDetectAdPosScript = "<script type=\"text/javascript\" src=\"file:///android_asset/v2_detect_ad_pos_script.js\"></script>";
                html = html.replace("###DETECT_AD_POS_SCRIPT###", htmlDetectAdPosScript);
                html = html.replace("<body>", String.format("<body onLoad=\"bodyOnLoad(%s)\">", isMraidMiddleAd));

				webView.initMiddleAdHandler(middleAdOffsetY, scrollViewOffset);
                // The page's handler reports visibility only when a bottom banner exists, because
                // showBannerAdView acts only on that banner.
                if (adView != null && webView.getMiddleAdHandler() != null)
                    webView.getMiddleAdHandler().setWebObjectVisibilityListener(DetailsActivity.this, position);
            } else {
                html = html.replace("###DETECT_AD_POS_SCRIPT###", "");
            }
			// The countdown and timeout must start before either web view starts loading, so that
			// every onLoadFinished decrements a count that is already set.
			loadVisibilityHandler.start();

            // Both templates load with the same base URL resource, so relative asset and resource
            // references resolve the same way.
            if(headerWebView != null) {
                headerWebView.loadDataWithBaseURL(getString(R.string.template_base_url), htmlArticleHeader, "text/html", "utf-8", null);
            }
			webView.loadDataWithBaseURL(getString(R.string.template_base_url), html, "text/html", "utf-8", null);
		}
	}

	/**
	 * After each load, a page that is not current has its web view paused, so preloaded neighbor
	 * pages do not play media. A LoadFinishListener is told about the first load only, and later
	 * loads such as in-page navigation call handlePageVisibility directly.
	 */
	private class BasicWebViewClient extends VideoWebViewClient {
		protected int page;
		LoadFinishListener loadFinishListener;

		public BasicWebViewClient(int page) {
			this.page = page;
		}

        public BasicWebViewClient(int page, LoadFinishListener loadFinishListener) {
            this.page = page;
            this.loadFinishListener = loadFinishListener;
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Compares with position when the load finishes, so a page that became current while
			// loading refreshes the link buttons.
			if(page == position)
				refreshLinkButtons();
			else {
                ((VideoWebView)view).pause();
                Logger.logDebug("Pausing video web view (page " + page + ") " + view.hashCode());
            }
            // The listener is cleared after one use, because LoadPageVisibilityHandler counts each
            // web view only once.
            if (loadFinishListener != null) {
                loadFinishListener.onLoadFinished(view);
                loadFinishListener = null;
            } else
                handlePageVisibility(page);
		}
    }

	/**
	 * Every link in a story page is handled here and none loads inside the WebView: internal
	 * pseudo-URLs become app actions, and real links open a dialer, an SMS app, a matching in-app
	 * article or the browser.
	 */
	public class DetailsWebViewClient extends BasicWebViewClient {

        public DetailsWebViewClient(int page, LoadFinishListener loadFinishListener) {
            super(page, loadFinishListener);
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            long timeNow = new Date().getTime();

            // Taps within 600 ms of the last handled tap are dropped, and the dropped tap does not
            // reset the timer. Example: taps at 1000, 1400 and 1700 ms are handled, ignored and
            // handled.
            if (timeNow - lastOnClickEvent <= 600) {
                Logger.logDebug("Ignored double click on link");
            } else {
                lastOnClickEvent = timeNow;
                ContentItem item = contentItems.get(position);
                if (url.contains("http://showarticle/")) {
                    try {
                        int pos = Integer.valueOf(url.replace("http://showarticle/", ""));
                        moveToItem(pos);
                    } catch (Exception e) {
                    }
                } else if (url.contains("http://comment_action/")) {
                    onCommentItem(position);
                } else if (url.contains("http://share_action/")) {
                    onShareItem(position);
                } else if (url.startsWith("file://")) {
                    Logger.logDebug("Disabled loading of: " + url);
                } else {
                    // Every outbound link is reported before it is opened.
                    VerveApplication.getInstance().getCAPI().reportStaticLinking(displayBlock, item, url, null);
                    // Open external links from phone numbers in external default app
                    if (url.startsWith("tel:")) {
                        ShareManager.getInstance().openDialer(url, DetailsActivity.this);
                    }
                    // Open intent that shows list of applications for SMS in body field with url
                    else if (url.startsWith("sms:") || url.startsWith("smsto:")) {
                        ShareManager.getInstance().openSMSApp(url, DetailsActivity.this);
                    }

                    // Open external links in external default browser
                    else {
                        // Try and locate article in provisioned stories
                        InterAppLinkHandler interAppLinkHandler = new InterAppLinkHandler(item.getLink(), url, DetailsActivity.this);

                        // The link is first matched against the app's own stories, and the browser
                        // opens only when no article is found.
                        interAppLinkHandler.findArticle(new InterAppLinkingInterface() {
                            @Override
                            public void onArticleNotFound(final String url) {
                                ShareManager.getInstance().openBrowser(url, DetailsActivity.this);
                            }
                        });
                    }
                }
            }
            // Returning true keeps the WebView from loading any URL itself, the ignored double
            // taps included.
            return true;
		}
	}

    /**
     * Used for web-link pages flagged for ads, where moving to a new web page counts as a new view
     * for ads.
     */
    public class BasicWebViewClientRefreshAd extends BasicWebViewClient {
        private boolean refreshAdOnNewPage;

        public BasicWebViewClientRefreshAd(int page, boolean refreshAdOnNewPage) {
            super(page);
            this.refreshAdOnNewPage = refreshAdOnNewPage;
        }

        /**
         * Ads refresh only when more than 5000 ms have passed since the onVResume refresh.
         * Example: a link at 3 s after resuming does not refresh, one at 6 s does. The loading
         * decision is left to VideoWebViewClient.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // skip if page loads right after onResume
            if (refreshAdOnNewPage && (System.currentTimeMillis() - lastOnResumeRefreshAdTime) > 5000) {
                refreshAd();
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

	/**
	 * Called when a web view finishes its first page load.
	 */
	public interface LoadFinishListener {
		void onLoadFinished(WebView webView);
	}

    /**
     * Waits until every web view of a story page has loaded and has a height. It then sets the
     * scroll view's extra margin to the header height and reveals the page. A 10 second timeout
     * reveals the page anyway.
     */
    private class LoadPageVisibilityHandler implements LoadFinishListener {
        private static final int LOADER_TIMEOUT_MS = 10000;
        private int page;
        private int headerHeight;
        /**
         * Weak references let web views of a destroyed page be collected while polls or the
         * timeout are still queued. A collected view counts as done.
         */
        private ArrayList<WeakReference<WebView>> webViewsList;
        /**
         * Starts at the number of web views, for example 2 when there is a header. Reaching 0
         * starts the height check.
         */
        private int loadingCount;
        private TimeoutRunnable timeoutRunnable;
        private Handler timeoutHandler;

        public LoadPageVisibilityHandler(int page, WebView[] webViews) {
            this.page = page;
            webViewsList = new ArrayList<WeakReference<WebView>>();
            for (WebView detailsWebView : webViews) {
                if (detailsWebView != null)
                    webViewsList.add(new WeakReference<WebView>(detailsWebView));
            }
        }

        /**
         * Any earlier timeout is cancelled first, so calling start twice leaves a single timer.
         */
        private void startTimeout() {
            cancelTimeout();
            timeoutHandler = new Handler();
            timeoutRunnable = new TimeoutRunnable();
            timeoutHandler.postDelayed(timeoutRunnable, LOADER_TIMEOUT_MS);
        }

        private void cancelTimeout() {
            if (timeoutHandler != null) {
                if (timeoutRunnable != null) {
                    timeoutRunnable.cancel();
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    timeoutRunnable = null;
                }
                timeoutHandler = null;
            }
        }

        public void start() {
            loadingCount = webViewsList.size();
            startTimeout();
        }

        @Override
        public void onLoadFinished(WebView webView) {
            loadingCount--;
            if (loadingCount == 0)
                handleContentHeight();
        }

        /**
         * Polls every 100 ms until all remaining web views have a height above 0, because a
         * finished load can come before layout. The header view's height is the one kept for the
         * margin.
         */
        private void handleContentHeight() {
            int hasHeightCount = 0;
            if (webViewsList != null) {
                for (WeakReference<WebView> webViewRef : webViewsList) {
                    WebView webView = (webViewRef != null && webViewRef.get() != null)
                            ? webViewRef.get() : null;
                    if (webView != null) {
                        if (webView.getHeight() > 0) {
                            if (webView.getId() == ARTICLE_HEADER_RES_ID)
                                headerHeight = webView.getHeight();
                            hasHeightCount++;
                        }
                    } else
                        hasHeightCount++;
                }
                // The margin is applied only when every view has a height. A timeout reveals the
                // page without setting it.
                if (hasHeightCount == webViewsList.size()) {
                    // we have height for both header and article views
                    final int h = headerHeight;
                    cancelTimeout();
                    View containerPage = findPage(page);
                    if (containerPage != null) {
                        DetailsScrollView detailsScrollView = (DetailsScrollView)containerPage.findViewById(R.id.detailsScrollView);
                        if(detailsScrollView != null)
                            detailsScrollView.setAdditionalMargin(h);
                    }
                    finishHandling();
                }
                else {
                    // Polling stops once finishHandling has cleared the list, because the next
                    // pass then takes the else branch, which does nothing.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleContentHeight();
                        }
                    }, 100);
                }
            }
            else
                finishHandling();
        }

        /**
         * Runs once. The first call clears the list and reveals the page, and later calls from the
         * timeout or a poll find null and return.
         */
        private void finishHandling() {
            if (webViewsList != null) {
                webViewsList.clear();
                webViewsList = null;
                handlePageVisibility(page);
            }
        }

        /**
         * The flag stops a timeout that fires after the handler was cancelled or completed.
         */
        private class TimeoutRunnable implements Runnable {
            private volatile boolean running = true;

            @Override
            public void run() {
                if (running) {
                    finishHandling();
                }
            }

            public void cancel() {
                running = false;
            }
        }
    }

	/**
	 * The delayed ad request. It is a no-op once cancelled, and it reads position and layout flags
	 * when it runs, not when it was posted.
	 */
	private final class BannerAdRequestRunnable implements Runnable {
		private volatile boolean running = true;

		@Override
		public void run() {
			if (running) {
				Logger.logDebug("BannerAdRequestRunnable: refreshBannerAd");
                // On tablets in landscape the rectangle ad goes inside the page. When the page is
                // not built yet, the refresh is recorded with the adapter and done in
                // setPrimaryItem. Everywhere else the bottom banner is loaded for the current
                // item.
                if (isTablet && isLandscape) {
                    if (!DetailsActivity.this.refreshAdOnCurrentPage()) {
                        ((GalleryAdapter) galleryPager.getAdapter()).refreshAdWhenPageIsReady(position);
                    }
                } else {
                    Logger.logDebug("refreshAd");
                    adView.loadBannerAd(displayBlock, contentItems.get(position));
                }
			}
		}

		public void cancel() {
			running = false;
		}
	}
}
