/*
 * Hosts the main news screen: a sliding menu fragment beside one content fragment, a top bar that
 * flips between a title view and a search bar, a bottom banner ad and a breaking-news bar. The
 * current place in the menu hierarchy is kept as an active block, a selected block and the parent
 * stacks leading to them. onVCreate restores these from intent extras or saved state before the
 * first content fragment is built, because createContentFragment reads them through
 * getContentFragmentDisplayBlock. Search results, the live-streaming block and the selected block
 * compete for the content area in that order, and content changes normally go through
 * replaceContentFragment, which rebuilds the fragment and then refreshes the title, breaking-news
 * bar and ad. Resume and pause pair up the broadcast receiver, the auto-refresh timer and the
 * tracking web view, and hierarchy updates from the status listener restart the activity with the
 * selection carried in extras.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.Configuration;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads.MediationAdView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.animation.AnimRelativeLayout;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.BreakingNewsBarView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.pushnotifications.VervePushUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather.AccuWeatherFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.adpreview.AdPreviewParametersActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.GalleryThumbsFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.MenuFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.NewsListFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.NewsPhotoCentricFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.NewsSummariesFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.StaticLinkFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.SubmitStoryFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.VerveFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.qapreview.QAPreviewActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer.VideoPlayerParams;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer.VideoSubtitleTrackChecker;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather.WeatherIconView;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather.WsiForecastFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather.WsiRadarFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather.WsiRadarParameters;
import com.vervewireless.capi.CapiStatusListener;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.HierarchyListener;
import com.vervewireless.capi.Locale;
import com.vervewireless.capi.PartnerModules;
import com.vervewireless.capi.SearchListener;
import com.vervewireless.capi.SearchRequest;
import com.vervewireless.capi.SearchResponse;
import com.vervewireless.capi.UserPreferences;
import com.vervewireless.capi.VerveError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class NavigationActivity extends VerveFragmentActivity implements CapiStatusListener, SlidingPaneLayout.PanelSlideListener {

    /**
     * Saved-state key under which openRichPushNotification survives recreation; onVCreate reads it
     * back only when there is saved state.
     */
    private static final String OPEN_RICH_PUSH_NOTIFICATION = "NavigationActivity.OpenRichPushNotification";

    /**
     * Tag used to find the content fragment again after recreation, so onVCreate reuses it instead
     * of adding a second one.
     */
    public static final String TAG_CONTENT_FRAGMENT = "content";
    public static final String TAG_MENU_FRAGMENT = "menu";

    /**
     * Request code passed to startActivityForResult for the settings screen; onVActivityResult
     * only reacts to results that carry this code.
     */
    private static final int CODE_SHOW_SETTINGS = 1310;
    /**
     * Fallback breaking-news refresh interval of 300 seconds, used when the user preference is
     * missing, zero or negative.
     */
    private static final long DEFAULT_AUTO_REFRESH_BREAKING_NEWS_SECS = 5 * 60;
    /**
     * 1000 * 60 * 60 * 72 = 259,200,000 ms; addAndRunBlueKai loads its page only when strictly
     * more time than this has passed since the stored last run.
     */
    private static final long RUN_BLUE_KAI_PERIOD = 1000 * 60 * 60 * 72; // 72 hrs

    /*
     * Bundle keys
     */
    public static final String INTENT_PLAY_VIDEO_FROM_PUSH_NOTIFICATION = "NavigationActivity.playVideoFromPushNotification";
    public static final String INTENT_VIDEO_URL = "NavigationActivity.videoUrl";
    public static final String INTENT_RICH_PUSH_MESSAGE_ID = "NotificationRoutingActivity.RichPushMessageId";

    /**
     * Resolves to the fully qualified class name followed by ".REFRESH_BREAKING_NEWS_BAR"; the
     * receiver for it is registered only between onVResume and onVPause.
     */
    public static String ACTION_REFRESH_BREAKING_NEWS_BAR =
            NavigationActivity.class.getName() + ".REFRESH_BREAKING_NEWS_BAR";

    private SlideMenuHelper slideMenuHelper;

    /**
     * The fragment currently placed in R.id.news_placeholder; replaceContentFragment and
     * showLiveStreamingStaticLink overwrite it, and refreshTitle, refreshAd and onBackPressed
     * branch on its concrete class.
     */
    private VerveFragment contentFragment;
    private MenuFragment menuFragment;

    /**
     * Root of the menu tree as returned by the CAPI when the activity was created; the block
     * lookups, the default selection and getMenuList all start from it, and it may be null.
     */
    private DisplayBlock menuHierarchy;
    /**
     * Lazily filled flat list of the tree's leaf blocks, built once by getMenuList and never
     * rebuilt while this instance lives.
     */
    private List<DisplayBlock> menuList;

    private WeatherIconView weatherIcon;
    private View linkButtonsContainer;
    private TextView textLeft;
    private Button buttonMenu;

    /**
     * Ancestors of the active block from the root downward; set to null when a new block is found
     * and rebuilt during the recursive unwind of setMenuActiveBlock.
     */
    private Stack<DisplayBlock> menuActiveParentBlockStack;
    private DisplayBlock menuActiveBlock;
    /**
     * Ancestors of the selected block from the root downward; the weather icon replaces it with a
     * clone of a stack held by the CAPI.
     */
    private Stack<DisplayBlock> menuSelectedParentBlockStack;
    private DisplayBlock menuSelectedBlock;

    private MediationAdView adView;

    private BreakingNewsBarView breakingNewsBarView;
    private EditText searchText;
    private AnimRelativeLayout topBar;
    private View searchBar;
    private Button goButton;
    private Button closeSearch;
    /**
     * Set by invalidateContentFragment; onPanelClosed replaces the content fragment once and
     * clears it, so a menu choice takes effect only after the panel finishes closing.
     */
    private boolean contentFragmentInvalidated = false;
    /**
     * True between onVPause and onVResume; search callbacks use it to drop late results and
     * hiearachyUpdated uses it to postpone a refresh.
     */
    private boolean isPaused = false;
    /**
     * Guards against starting a second hierarchy reload while the first is still running; cleared
     * in both reload callbacks.
     */
    private boolean isRefreshingHierarchy = false;
    /**
     * Remembers a hierarchy update that arrived while paused, so onVResume runs it once the
     * activity is visible again.
     */
    private boolean isHierarchyRefreshNeeded = false;
    private AlertDialog pushNotificationsDialog;
    /**
     * When true, getContentFragmentDisplayBlock returns the CAPI's live-streaming block instead of
     * the menu selection; only replaceContentFragment clears it.
     */
    private boolean isShowingLiveStreamingDisplayBlock;
    /**
     * Non-null exactly while a refresh is scheduled on autoRefreshBNBHandler; the enable and
     * disable helpers use this to avoid double scheduling.
     */
    private Runnable autoRefreshBNBRunnable;
    private Handler autoRefreshBNBHandler = new Handler();
    private WebView blueKaiWebView;
    /**
     * Tracks whether the top bar shows the search bar; it gates the menu button, openSearch and
     * closeSearch, and late search results are discarded when it is false.
     */
    private boolean searchMenuShown;
    private boolean openRichPushNotification;

    /**
     * Lets other components force a breaking-news refresh by broadcasting
     * ACTION_REFRESH_BREAKING_NEWS_BAR while this screen is resumed.
     */
    private BroadcastReceiver refreshBreakingNewsBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("Broadcast received - refresh breaking news bar!");
            refreshBreakingNewsBar();
        }
    };

    /**
     * Invoked by the menu fragment's search entry: shows the search bar, toggles the sliding menu
     * closed and then asks for the soft keyboard.
     */
    private MenuFragment.SearchCallback searchCallback = new MenuFragment.SearchCallback() {
        @Override
        public void onSearch() {
            openSearch();
            slideMenuHelper.toggle();

            // show soft keyboard
            if (searchText != null) {
                // Posting defers focus and keyboard until the view's queued work has run, after
                // the bar switch started by openSearch.
                searchText.post(new Runnable() {
                    @Override
                    public void run() {
                        searchText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        }
    };

    /**
     * Builds an intent that opens the menu block whose name matches navigateToBlockName; the rich
     * push id is added only when it is non-empty, so its presence alone marks a rich push launch.
     */
    public static Intent createIntent(String navigateToBlockName, String richPushMessageId, Context context) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("NotificationRoutingActivity.NavigationBlockName", navigateToBlockName);
        if (!TextUtils.isEmpty(richPushMessageId)) {
            intent.putExtra(INTENT_RICH_PUSH_MESSAGE_ID, richPushMessageId);
        }
        return intent;
    }

    /**
     * Builds an intent that restores a selection by block ids; onVCreate acts on it only when both
     * ids are greater than zero.
     */
    public static Intent createIntent(int recoverActiveBlockId, int recoverSelectedBlockId, Context context) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("recoverActiveBlockId", recoverActiveBlockId);
        intent.putExtra("recoverSelectedBlockId", recoverSelectedBlockId);
        return intent;
    }

    /**
     * Builds an intent that makes onVCreate start the video player at once instead of navigating
     * the menu.
     */
    public static Intent createVideoPlayerIntent(String videoUrl, Context context) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra(INTENT_PLAY_VIDEO_FROM_PUSH_NOTIFICATION, true);
        intent.putExtra(INTENT_VIDEO_URL, videoUrl);
        return intent;
    }

    /**
     * Clears any stored search block and results before returning, so the new instance starts with
     * the menu selection rather than old search results. The CLEAR_TOP flag drops activities above
     * an existing instance in the task.
     */
    public static Intent createIntentForReset(Context context) {
        VerveApplication.getInstance().getCAPI().setSearchDisplayBlock(null);
        VerveApplication.getInstance().getCAPI().setSearchContentItems(null);
        Intent intent = new Intent(context, NavigationActivity.class);
        // make sure the current activity is destroyed before the new one is created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Carries the current active and selected block ids into the new instance so that, after the
     * hierarchy reload, onVCreate can find the same blocks by id in the fresh tree. The transition
     * animation extra suppresses the usual screen animation for this restart.
     */
    private Intent createIntentForHierarchyUpdate() {
        Intent intent = new Intent(this, NavigationActivity.class);
        intent.putExtra("recoverActiveBlockId", menuActiveBlock.getId());
        intent.putExtra("recoverSelectedBlockId", menuSelectedBlock.getId());
        intent.putExtra(
                "FragmentActivity.ApplayTransitionAnimation",
                VerveFragmentActivity.TransitionAnimationStates.ANIMATION_NO_TRANSITION.name());

        // make sure the current activity is destroyed before the new one is created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void showSplashScreenAndReRegister(Bundle savedInstanceState) {
        Intent intent = SplashActivity.createIntent(this);
        if (getIntent().hasExtra(NavigationActivity.INTENT_PLAY_VIDEO_FROM_PUSH_NOTIFICATION)) {
            // Add next extra's only if playing video.
            intent.putExtra(NavigationActivity.INTENT_PLAY_VIDEO_FROM_PUSH_NOTIFICATION, getIntent()
                    .getBooleanExtra(NavigationActivity.INTENT_PLAY_VIDEO_FROM_PUSH_NOTIFICATION, false));
            intent.putExtra(NavigationActivity.INTENT_VIDEO_URL, getIntent().getStringExtra(NavigationActivity.INTENT_VIDEO_URL));
        } else if (getIntent().hasExtra("NotificationRoutingActivity.NavigationBlockName")) {
            intent.putExtra("NotificationRoutingActivity.NavigationBlockName",
                    getIntent().getStringExtra("NotificationRoutingActivity.NavigationBlockName"));
        } else if (savedInstanceState != null) {
            // Missing keys default to 0, which onVCreate treats as no selection to recover.
            intent.putExtra("recoverActiveBlockId", savedInstanceState.getInt("menuActiveBlockId", 0));
            intent.putExtra("recoverSelectedBlockId", savedInstanceState.getInt("menuSelectedBlockId", 0));
        }

        if (getIntent().hasExtra(INTENT_RICH_PUSH_MESSAGE_ID)) {
            intent.putExtra(INTENT_RICH_PUSH_MESSAGE_ID,
                    getIntent().getStringExtra(INTENT_RICH_PUSH_MESSAGE_ID));
        }

        startActivity(intent);
        finish();
    }

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        // The menu hierarchy must be read and the selection restored before createContentFragment,
        // because the first content fragment is chosen from the selected block.
        super.onVCreate(savedInstanceState);
        setContentView(R.layout.navigation_activity);

        menuHierarchy = VerveApplication.getInstance().getCAPI().getMenuHierarchy();
        // Each launch reason below is consumed by removing its extras, so a later recreation with
        // the same intent does not repeat the navigation or play the video again.
        boolean playVideoFromPush = getIntent().getBooleanExtra(INTENT_PLAY_VIDEO_FROM_PUSH_NOTIFICATION, false);
        String navigateToBlockName = getIntent().getStringExtra("NotificationRoutingActivity.NavigationBlockName");
        int recoverActiveBlockId = getIntent().getIntExtra("recoverActiveBlockId", 0);
        int recoverSelectedBlockId = getIntent().getIntExtra("recoverSelectedBlockId", 0);

        if (playVideoFromPush) {
            // playing video from push notification
            getIntent().removeExtra(INTENT_PLAY_VIDEO_FROM_PUSH_NOTIFICATION);
            String videoUrl = getIntent().getStringExtra(INTENT_VIDEO_URL);
            startPlayingVideo(videoUrl);
        } else if (navigateToBlockName != null) {
            // navigating to block from push notification
            setMenuSelectedBlock(navigateToBlockName, false, menuHierarchy);
            getIntent().removeExtra("NotificationRoutingActivity.NavigationBlockName");
        } else if (recoverActiveBlockId > 0 && recoverSelectedBlockId > 0) {
            // recovery of active and selected blocks from intent
            setMenuActiveBlock(recoverActiveBlockId, menuHierarchy);
            setMenuSelectedBlock(recoverSelectedBlockId, menuHierarchy);
            getIntent().removeExtra("recoverActiveBlockId");
            getIntent().removeExtra("recoverSelectedBlockId");
        } else if (savedInstanceState != null) {
            recoverActiveBlockId = savedInstanceState.getInt("menuActiveBlockId", 0);
            recoverSelectedBlockId = savedInstanceState.getInt("menuSelectedBlockId", 0);
            // Ids written by onVSaveInstanceState; a zero means the block was a fresh placeholder,
            // so no recovery is attempted.
            if (recoverActiveBlockId > 0 && recoverSelectedBlockId > 0) {
                // recovery of active and selected blocks from saved instance state
                setMenuActiveBlock(recoverActiveBlockId, menuHierarchy);
                setMenuSelectedBlock(recoverSelectedBlockId, menuHierarchy);
            }
        }

        adView = (MediationAdView) findViewById(R.id.adview_bottom);

        // After a configuration change the fragment manager may already hold the content fragment,
        // so it is looked up by tag first to avoid stacking a duplicate over the restored one.
        contentFragment = (VerveFragment) getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FRAGMENT);

        if (contentFragment == null) {
            contentFragment = createContentFragment();

            getAnimatedFragmentTransaction()
                    .add(R.id.news_placeholder, contentFragment, TAG_CONTENT_FRAGMENT)
                    .commit();
        } else if (contentFragment.isDetached()) {
            getAnimatedFragmentTransaction()
                    .attach(contentFragment)
                    .commit();
        }

        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag(TAG_MENU_FRAGMENT);

        if (menuFragment == null) {
            menuFragment = new MenuFragment();

            getAnimatedFragmentTransaction()
                    .add(R.id.menu_placeholder, menuFragment, TAG_MENU_FRAGMENT)
                    .commit();

        } else if (menuFragment.isDetached()) {
            getAnimatedFragmentTransaction()
                    .attach(menuFragment)
                    .commit();
        }

        // Set on every creation because a restored MenuFragment instance does not keep the
        // callback object from the previous activity.
        menuFragment.setSearchCallback(searchCallback);

        // The menu starts open only if it was open when the state was saved.
        slideMenuHelper = new SlideMenuHelper(this,
                savedInstanceState != null && savedInstanceState.getBoolean("slideMenuShown", false));

        slideMenuHelper.getPanel().setPanelSlideListener(this);

        textLeft = (TextView) findViewById(R.id.textLeft);
        linkButtonsContainer = findViewById(R.id.link_buttons_container);

        weatherIcon = (WeatherIconView) findViewById(R.id.weatherIcon);
        weatherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the weather icon jumps to the forecast block of the active provider. The
                // parent stack is cloned because later additions to the selected stack would
                // otherwise change the stack kept by the CAPI. For any other provider the handler
                // returns before touching the content.
                switch (weatherIcon.getWeatherProvider()) {
                    case WSI:
                        setMenuSelectedParentBlockStack((Stack<DisplayBlock>) VerveApplication.getInstance().getCAPI().getWsiForecastParentBlockStack().clone());
                        setMenuSelectedBlock(VerveApplication.getInstance().getCAPI().getWsiForecastBlock());
                        menuFragment.refreshMenuLists();
                        break;
                    case ACCUWEATHER:
                        setMenuSelectedParentBlockStack((Stack<DisplayBlock>) VerveApplication.getInstance().getCAPI().getAccuWeatherParentBlockStack().clone());
                        setMenuSelectedBlock(VerveApplication.getInstance().getCAPI().getAccuWeatherBlock());
                        menuFragment.refreshMenuLists();
                        break;
                    default:
                        return;
                }
                replaceContentFragment();
            }
        });

        // Called only after textLeft, linkButtonsContainer and weatherIcon are assigned, since
        // refreshTitle uses all three.
        refreshTitle();

        buttonMenu = (Button) findViewById(R.id.button_menu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // allow toggle only if search menu is not being shown
                if (!searchMenuShown) {
                    slideMenuHelper.toggle();
                }
            }
        });

        topBar = (AnimRelativeLayout) findViewById(R.id.topbar);
        searchBar = findViewById(R.id.toptitle_search);

        // Restores the search bar without animation so a recreated activity looks the same at
        // once.
        if (savedInstanceState != null && savedInstanceState.getBoolean("searchMenuShown", false)) {
            searchMenuShown = true;
            topBar.showSecondWithoutAnimation();
        } else {
            searchMenuShown = false;
        }

        // Tints the search icon with the colour of the theme attribute titleSearchTextColorHint,
        // resolved at run time so it matches the current theme.
        ImageView searchIcon = (ImageView) searchBar.findViewById(R.id.search_icon);
        TypedValue valueSearchIconColor = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.titleSearchTextColorHint, valueSearchIconColor, true);
        searchIcon.setColorFilter(getResources().getColor(valueSearchIconColor.resourceId), PorterDuff.Mode.SRC_ATOP);

        searchText = (EditText) searchBar.findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action runs a query; returning false for other
                // actions lets the default handling go on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // hide the keyboard
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // allow only the close button to gain focus
                    closeSearch.requestFocus();
                    doSearch(searchText.getText().toString());
                    return true;
                } else {
                    return false;
                }
            }
        });

        goButton = (Button) searchBar.findViewById(R.id.button_go);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide the keyboard
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // allow only the close button to gain focus
                closeSearch.requestFocus();
                doSearch(searchText.getText().toString());
            }
        });

        closeSearch = (Button) searchBar.findViewById(R.id.button_close);

        // make the close button focusable so it can take the focus from the search text
        closeSearch.setFocusable(true);
        closeSearch.setFocusableInTouchMode(true);

        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before closeSearch because closeSearch clears the search block, after
                // which the displayed block would no longer report the "search" type.
                boolean isSearchContentShown=getContentFragmentDisplayBlock().getType().contains("search");
                closeSearch(true);
                //If an offline search result was previously shown, and a user clicks on
                //the close button... refresh the page to clear out any search results.
                if(isSearchContentShown) {
                    // Rebuilds the content from the menu selection, since the search block is
                    // gone.
                    replaceContentFragment();
                }
            }
        });

        breakingNewsBarView = (BreakingNewsBarView) findViewById(R.id.breakingNewsBar);

        // Registers as the CAPI status listener so reregistration, update and hierarchy events
        // reach this instance; onVDestroy removes it again.
        enableNetworkStatusHandler();
        VerveApplication.getInstance().getCAPI().setCapiStatusListener(this);

        // Without saved state, a non-empty rich push id in the launch intent sets the flag; with
        // saved state the earlier value is kept as is.
        if (savedInstanceState != null) {
            openRichPushNotification = savedInstanceState.getBoolean(OPEN_RICH_PUSH_NOTIFICATION);
        } else {
            String richPushMessageId = getIntent().getStringExtra(INTENT_RICH_PUSH_MESSAGE_ID);
            if (!TextUtils.isEmpty(richPushMessageId)) {
                openRichPushNotification = true;
            }
        }
    }

    @Override
    protected void onVSaveInstanceState(Bundle outState) {
        super.onVSaveInstanceState(outState);

        // Only block ids are saved, since DisplayBlock objects are not stored in the bundle;
        // onVCreate finds them again by walking the hierarchy.
        outState.putInt("menuActiveBlockId", getMenuActiveBlock().getId());
        outState.putInt("menuSelectedBlockId", getMenuSelectedBlock().getId());
        outState.putBoolean("slideMenuShown", slideMenuHelper.isMenuShown());
        outState.putBoolean("searchMenuShown", searchMenuShown);
        outState.putBoolean(OPEN_RICH_PUSH_NOTIFICATION, openRichPushNotification);
    }

    public void refreshTitle() {
        // Uses the block the content area shows (search, live streaming or menu selection), so the
        // title matches the content. Static link pages swap the weather icon for the link buttons.
        DisplayBlock block = getContentFragmentDisplayBlock();
        textLeft.setText(block.getName());
        if (contentFragment instanceof StaticLinkFragment) {
            weatherIcon.setVisibility(View.GONE);
            linkButtonsContainer.setVisibility(View.VISIBLE);
        } else {
            weatherIcon.refreshWeatherIcon();
            linkButtonsContainer.setVisibility(View.GONE);
        }
    }

    public boolean isSearchMenuShown() {
        return searchMenuShown;

    }

    /**
     * The search flag is set only when topBar.showSecond reports that the bar actually switched.
     */
    public void openSearch() {
        // allow only if search menu is not being shown
        if (!searchMenuShown) {
            if (topBar.showSecond()) {
                searchMenuShown = true;
            }
        }
    }

    /**
     * Does nothing unless the search bar is shown. After the bar switches back it hides the
     * keyboard, empties the text and clears the CAPI's search block and results, which makes
     * getContentFragmentDisplayBlock fall back to the menu selection. The content fragment itself
     * is not replaced here; callers do that when needed.
     */
    public void closeSearch(boolean animate) {

        // allow only if search menu is shown
        if (searchMenuShown) {
            boolean viewShown;
            if (animate) {
                viewShown = topBar.showFirst();
            } else {
                viewShown = topBar.showFirstWithoutAnimation();
            }
            if (viewShown) {
                searchMenuShown = false;

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(closeSearch.getWindowToken(), 0);

                // allow only the close button to gain focus
                closeSearch.requestFocus();
                searchText.setText("");

                VerveApplication.getInstance().getCAPI().setSearchDisplayBlock(null);
                VerveApplication.getInstance().getCAPI().setSearchContentItems(null);
            }
        }
    }

    private void doSearch(String query) {

        // A query that is empty after trimming does nothing, and no progress dialog appears.
        query = query.trim();
        if (query.length() > 0) {
            // show progress dialog while searching, it is closed when the search ends
            VerveUtils.showProgressDialog(
                    getResources().getString(R.string.local_searching_), "", this);

            final DisplayBlock searchBlock = new DisplayBlock();
            searchBlock.setId(0);
            searchBlock.setAdCategoryId(999);
            searchBlock.setName(VerveApplication.getInstance().getString(R.string.search_results));
            searchBlock.setPartnerModuleId(PartnerModules.SEARCH);
            searchBlock.setParentId(menuHierarchy.getId());
            searchBlock.setType("search");
            searchBlock.setContentType("");
            searchBlock.setIconStyle("Search.png");
            searchBlock.setDisplayOrder(0);
            searchBlock.setXmlUrl("http://wlappurl/search?q=" + Uri.encode(query));

            // The first pass searches offline only; an online search happens later through
            // doOnlineSearch.
            SearchRequest request = new SearchRequest(null, query);
            request.setSearchOffline(true);
            VerveApplication.getInstance().getCAPI().search(request, new SearchListener() {
                @Override
                public void onSearchFinished(SearchResponse response) {
                    VerveUtils.closeProgressDialog();

                    // Results that arrive after pause or after the search bar was closed are
                    // dropped, so they cannot replace whatever the user moved on to.
                    if (!isPaused && searchMenuShown) {
                        List<ContentItem> searchItems = response.getItems();
                        // A sentinel item with external id "searchMore" is appended as the last
                        // entry; removeSearchMoreItem looks for it at the end of the list.
                        ContentItem searchMore = new ContentItem();
                        searchMore.setExternalId("searchMore");
                        searchItems.add(searchMore);

                        VerveApplication.getInstance().getCAPI().setSearchDisplayBlock(searchBlock);
                        VerveApplication.getInstance().getCAPI().setSearchContentItems(searchItems);

                        replaceContentFragment();
                        VerveApplication.getInstance().getCAPI()
                                .reportCustomPageview(null, null, PartnerModules.SEARCH);
                    } else {
                        Logger.logDebug("Search finished - too late!");
                    }
                }

                @Override
                public void onSearchFailed(VerveError error) {
                    VerveUtils.closeProgressDialog();

                    // On failure an empty result list is still shown, holding only the
                    // "searchMore" sentinel, so an online search can still be started.
                    if (!isPaused && searchMenuShown) {
                        List<ContentItem> searchItems = new ArrayList<ContentItem>();
                        ContentItem searchMore = new ContentItem();
                        searchMore.setExternalId("searchMore");
                        searchItems.add(searchMore);

                        VerveApplication.getInstance().getCAPI().setSearchDisplayBlock(searchBlock);
                        VerveApplication.getInstance().getCAPI().setSearchContentItems(searchItems);
                        replaceContentFragment();
                    } else {
                        Logger.logDebug("Search finished - too late!");
                    }
                }
            });
        }
    }

    /**
     * Extends the current search with an online one. The query is read back from the "q" parameter
     * of the search block's URL, so it only works while a search block set by doSearch exists.
     * Online items are merged into the same list rather than shown in a new fragment.
     */
    public void doOnlineSearch() {
        String query = "";
        if (VerveApplication.getInstance().getCAPI().getSearchDisplayBlock() != null) {
            Uri uri = Uri.parse(VerveApplication.getInstance().getCAPI().getSearchDisplayBlock().getXmlUrl());
            query = uri.getQueryParameter("q");

            if (query.length() > 0) {
                // prevent from tapping multiple times
                VerveUtils.showProgressDialog(getResources().getString(R.string.online_searching_), "", this);

                // remove search more item
                removeSearchMoreItem();

                // Unlike the offline pass, this request is given the menu hierarchy.
                SearchRequest request = new SearchRequest(menuHierarchy, query);
                request.setSearchOffline(false);
                VerveApplication.getInstance().getCAPI().search(request, new SearchListener() {
                    @Override
                    public void onSearchFinished(SearchResponse response) {
                        // allow tapping again
                        VerveUtils.closeProgressDialog();

                        appendOnlineSearchItems(response.getItems());
                        VerveApplication.getInstance().getCAPI().reportCustomPageview(null, null, PartnerModules.SEARCH);
                    }

                    @Override
                    public void onSearchFailed(VerveError error) {
                        // allow tapping again
                        VerveUtils.closeProgressDialog();
                        VerveUtils.showDialogOK(getString(R.string.error_title), VerveUtils.getErrorString(error, NavigationActivity.this), NavigationActivity.this);
                    }
                });
            }
        }
    }

    /**
     * Drops the trailing "searchMore" sentinel if it is the last item, then asks whichever news
     * listing fragment is shown to redraw the changed list. Other fragment types are left alone.
     */
    private void removeSearchMoreItem() {
        List<ContentItem> searchItems = VerveApplication.getInstance().getCAPI().getSearchContentItems();
        // remove SearchMore item
        if (searchItems.size() > 0) {
            ContentItem item = searchItems.get(searchItems.size() - 1);
            if ("searchMore".equals(item.getExternalId())) {
                searchItems.remove(searchItems.size() - 1);
            }
        }

        // refresh the shown list
        if (contentFragment instanceof NewsListFragment) {
            ((NewsListFragment) contentFragment).refreshView();
        } else if (contentFragment instanceof NewsPhotoCentricFragment) {
            ((NewsPhotoCentricFragment) contentFragment).refreshView();
        } else if (contentFragment instanceof NewsSummariesFragment) {
            ((NewsSummariesFragment) contentFragment).refreshView();
        }
    }

    /**
     * Adds online results to the shared search list in place, skipping any item whose non-null
     * GUID is already present. Items with a null GUID are always added. For example, with old
     * GUIDs {a, b} and new items a, c, null, only c and the null-GUID item are appended.
     */
    private void appendOnlineSearchItems(List<ContentItem> onlineSearchItems) {
        List<ContentItem> searchItems = VerveApplication.getInstance().getCAPI().getSearchContentItems();
        if (searchItems != null) {
            for (ContentItem newItem : onlineSearchItems) {
                // if the new item GUID matches with one of the old ones, skip it
                boolean duplicate = false;
                if (newItem.getGuid() != null) {
                    for (ContentItem oldItem : searchItems) {
                        if (newItem.getGuid().equals(oldItem.getGuid())) {
                            duplicate = true;
                            break;
                        }
                    }
                }
                if (!duplicate) {
                    searchItems.add(newItem);
                }
            }

            // refresh the shown list
            if (contentFragment instanceof NewsListFragment) {
                ((NewsListFragment) contentFragment).refreshView();
            } else if (contentFragment instanceof NewsPhotoCentricFragment) {
                ((NewsPhotoCentricFragment) contentFragment).refreshView();
            } else if (contentFragment instanceof NewsSummariesFragment) {
                ((NewsSummariesFragment) contentFragment).refreshView();
            }
        }
    }

    /**
     * Created on first use; the recursive block setters rely on this when they add parents after
     * setting the field to null.
     */
    public Stack<DisplayBlock> getMenuActiveParentBlockStack() {
        if (menuActiveParentBlockStack == null) {
            menuActiveParentBlockStack = new Stack<DisplayBlock>();
        }
        return menuActiveParentBlockStack;
    }

    public Stack<DisplayBlock> getMenuSelectedParentBlockStack() {
        if (menuSelectedParentBlockStack == null) {
            menuSelectedParentBlockStack = new Stack<DisplayBlock>();
        }
        return menuSelectedParentBlockStack;
    }

    public void setMenuSelectedParentBlockStack(Stack<DisplayBlock> menuSelectedParentBlockStack) {
        this.menuSelectedParentBlockStack = menuSelectedParentBlockStack;
    }

    /**
     * Defaults to the hierarchy root when nothing was chosen. With no hierarchy a new empty block
     * is returned each time and nothing is stored.
     */
    public DisplayBlock getMenuActiveBlock() {
        if (menuActiveBlock == null) {
            if (menuHierarchy == null) {
                return new DisplayBlock();
            }

            menuActiveBlock = menuHierarchy;
        }

        return menuActiveBlock;
    }

    public void setMenuActiveBlock(DisplayBlock block) {
        this.menuActiveBlock = block;
    }

    /**
     * Depth-first search by id. On a match the parent stack is set to null, and each returning
     * level inserts its block at index 0 of a newly created stack, so the root ends up first. For
     * root R, group G and leaf L with the wanted id, the stack becomes [G] and then [R, G].
     */
    public boolean setMenuActiveBlock(int blockId, DisplayBlock hierarchy) {
        if (hierarchy.getId() == blockId) {
            this.menuActiveParentBlockStack = null; // to be calculated later, when needed
            this.menuActiveBlock = hierarchy;
            return true;
        }

        for (DisplayBlock child : hierarchy.getDisplayBlocks()) {
            if (setMenuActiveBlock(blockId, child)) {
                getMenuActiveParentBlockStack().add(0, hierarchy);
                return true;
            }
        }

        return false;
    }

    /**
     * Lazily selects the first leaf of the hierarchy when nothing is selected. With no hierarchy a
     * throwaway empty block is returned and the selection stays null.
     */
    public DisplayBlock getMenuSelectedBlock() {
        boolean hierarchySet = true;
        if (menuSelectedBlock == null) {
            if (menuHierarchy == null || !selectFirstNonGroupBlock(menuHierarchy)) {
                hierarchySet = false;
            }
        }
        return hierarchySet ? menuSelectedBlock : new DisplayBlock();
    }

    /**
     * Depth-first descent to the first block with no children, building the parent stack on the
     * way back in the same way as the id search.
     */
    private boolean selectFirstNonGroupBlock(DisplayBlock block) {
        if (block.getDisplayBlocks().size() == 0) {
            menuSelectedParentBlockStack = null; // to be calculated later, when needed
            menuSelectedBlock = block;
            return true;
        }

        for (DisplayBlock child : block.getDisplayBlocks()) {
            if (selectFirstNonGroupBlock(child)) {
                getMenuSelectedParentBlockStack().add(0, block);
                return true;
            }
        }

        return false;
    }

    public void setMenuSelectedBlock(DisplayBlock block) {
        this.menuSelectedBlock = block;
    }

    /**
     * Same id search and parent-stack rebuild as setMenuActiveBlock, applied to the selected
     * block.
     */
    public boolean setMenuSelectedBlock(int blockId, DisplayBlock hierarchy) {
        if (hierarchy.getId() == blockId) {
            this.menuSelectedParentBlockStack = null; // to be calculated later, when needed
            this.menuSelectedBlock = hierarchy;
            return true;
        }

        for (DisplayBlock child : hierarchy.getDisplayBlocks()) {
            if (setMenuSelectedBlock(blockId, child)) {
                getMenuSelectedParentBlockStack().add(0, hierarchy);
                return true;
            }
        }

        return false;
    }

    /**
     * Finds a block by case-insensitive name and selects the first leaf inside it. Once the name
     * matches, the flag is passed down to every child call, so any leaf below the match is
     * accepted. If the named block is itself a leaf it is selected directly. For "Sports" naming a
     * group [Local, Pro], Local is selected.
     */
    public boolean setMenuSelectedBlock(String blockName, boolean ignoreBlockNameAndFindFirstNonGroupBlock, DisplayBlock hierarchy) {
        if (blockName.equalsIgnoreCase(hierarchy.getName())) {
            ignoreBlockNameAndFindFirstNonGroupBlock = true;
        }

        if (ignoreBlockNameAndFindFirstNonGroupBlock && hierarchy.getDisplayBlocks().size() == 0) {
            this.menuSelectedParentBlockStack = null; // to be calculated later, when needed
            this.menuSelectedBlock = hierarchy;
            return true;
        }

        for (DisplayBlock child : hierarchy.getDisplayBlocks()) {
            if (setMenuSelectedBlock(blockName, ignoreBlockNameAndFindFirstNonGroupBlock, child)) {
                getMenuSelectedParentBlockStack().add(0, hierarchy);
                return true;
            }
        }

        return false;
    }

    /**
     * Flattens the tree into its leaf blocks in depth-first order. The list is cached, so later
     * hierarchy changes are not reflected until the activity is recreated.
     */
    public List<DisplayBlock> getMenuList() {
        if (menuList == null) {
            menuList = new ArrayList<DisplayBlock>();
            if (menuHierarchy != null) {
                addAllNonGroupBlocksToTheList(menuHierarchy, menuList);
            }
        }

        return menuList;
    }

    private void addAllNonGroupBlocksToTheList(DisplayBlock block, List<DisplayBlock> list) {
        if (block.getDisplayBlocks().size() == 0) {
            // non-group block
            list.add(block);
            return;
        }

        for (DisplayBlock child : block.getDisplayBlocks()) {
            addAllNonGroupBlocksToTheList(child, list);
        }
    }

    /**
     * Decides what the content area shows: a stored search block wins, then the live-streaming
     * block while that mode is on, then the menu selection.
     */
    public DisplayBlock getContentFragmentDisplayBlock() {
        if (VerveApplication.getInstance().getCAPI().getSearchDisplayBlock() != null) {
            return VerveApplication.getInstance().getCAPI().getSearchDisplayBlock();
        } else if (isShowingLiveStreamingDisplayBlock) {
            return VerveApplication.getInstance().getCAPI().getLiveStreamingDisplayBlock();
        } else {
            return getMenuSelectedBlock();
        }
    }

    public View getLinkButtonsContainer() {
        return linkButtonsContainer;
    }

    public MenuFragment getMenuFragment() {
        return menuFragment;
    }

    public SlideMenuHelper getSlideMenuHelper() {
        return slideMenuHelper;
    }

    public VerveFragment getContentFragment() {
        return contentFragment;
    }

    /**
     * Chooses a fragment class from the block's type and content type. Order matters because types
     * are matched by substring: the editorial check comes first. "savedVideos" and "savedPhotos"
     * are listed separately because their capital letters keep "video" and "photo" from matching
     * them.
     */
    private VerveFragment createContentFragment() {
        VerveFragment fragment;
        DisplayBlock block = getContentFragmentDisplayBlock();
        String type = block.getType();
        String cType = block.getContentType();

        // handle supported block types
        boolean videoGalleryAsEditorial = VerveApplication.getInstance().getCAPI().getUserPreferences().getBoolean("video_gallery_as_editorial", false);
        if ("Editorial".equals(cType) || type.contains("contentModule") || type.contains("NewsModule") || type.contains("savedNews") || type.contains("search") || (videoGalleryAsEditorial && (type.contains("video") || type.contains("savedVideos")))) {
            switch (SettingsManager.getInstance().getCategoryLayoutMode()) {
                case PHOTO:
                    fragment = new NewsPhotoCentricFragment();
                    break;
                case SUMMARIES:
                    fragment = new NewsSummariesFragment();
                    break;
                default:
                    fragment = new NewsListFragment();
                    break;
            }
        } else if (type.contains("video") || type.contains("savedVideos") || type.contains("photo")) {
            fragment = new NewsPhotoCentricFragment();
        } else if (type.contains("savedPhotos")) {
            fragment = new GalleryThumbsFragment();
        } else if (type.contains("staticLink")) {

            String url = block.getXmlUrl();
            // Static links without the marker "wlappurl" are treated as plain links. Marker URLs
            // are routed by further substrings, and the first one found wins.
            if (!url.contains("wlappurl")) {

                fragment = new StaticLinkFragment();
            } else if (url.contains("accuweather")) {

                fragment = new AccuWeatherFragment();
            } else if (url.contains("wsiforecast")) {

                fragment = new WsiForecastFragment();
            } else if (url.contains("wsiradar")) {
                // If the radar parameters cannot be built, a plain VerveFragment is shown instead.
                try {
                    fragment = WsiRadarFragment.instance(false);
                    String query = Uri.parse(url).getQuery();
                    ((WsiRadarFragment) fragment).setUriQuery(query);
                } catch (WsiRadarParameters.WsiRadarParametersException ex) {
                    fragment = new VerveFragment();
                }
            } else if (url.contains("wsitraffic")) {
                try {
                    fragment = WsiRadarFragment.instance(true);
                    String query = Uri.parse(url).getQuery();
                    ((WsiRadarFragment) fragment).setUriQuery(query);
                } catch (WsiRadarParameters.WsiRadarParametersException ex) {
                    fragment = new VerveFragment();
                }
            } else if (url.contains("usernews")) {
                fragment = new SubmitStoryFragment();
            } else {
                // getting fragment from publisher
                final Uri uri = Uri.parse(url);
                final Configuration configuration = VerveApplication.getInstance().getConfiguration();
                final VerveFragment publisherFragment = configuration.getPublisher().getFragmentFor(uri);

                if (publisherFragment != null) {
                    fragment = publisherFragment;
                } else {
                    fragment = new VerveFragment();
                }
            }
        } else {
            // no other block types are supported
            Logger.logWarning("Unsupported block type:" + type + ", cType:" + cType);

            // create default content fragment
            fragment = new VerveFragment();
        }

        return fragment;
    }

    /**
     * The central path for changing content: it leaves live-streaming mode, rebuilds the fragment,
     * swaps it in with a fade, then refreshes title, breaking-news bar and ad and reports the
     * change to the CAPI. The flag is reset first because createContentFragment depends on it.
     */
    public void replaceContentFragment() {
        isShowingLiveStreamingDisplayBlock = false;
        contentFragment = createContentFragment();

        getAnimatedFragmentTransaction()
                .replace(R.id.news_placeholder, contentFragment, TAG_CONTENT_FRAGMENT)
                .commit();

        refreshTitle();
        refreshBreakingNewsBar();
        refreshAd(false);
        VerveApplication.getInstance().getCAPI().reportContentChanged(getContentFragmentDisplayBlock(), this);
    }

    public void showSettings() {
        Intent intent = SettingsActivity.createIntent(this);
        startActivityForResult(intent, CODE_SHOW_SETTINGS);
    }

    @Override
    protected void onVActivityResult(int requestCode, int resultCode, Intent data) {
        // Settings result code 1400 restarts through the splash screen. Result code 16666 applies
        // the push setting again and updates tags, but only when push is configured.
        if (requestCode == CODE_SHOW_SETTINGS && resultCode == 1400) {
            showSplashScreenAndReRegister(null);
        } else if (requestCode == CODE_SHOW_SETTINGS) {
            if (VervePushUtils.isPushConfigured() && resultCode == 16666) {
                boolean enableNotifications = SettingsManager.getInstance().isPushEnabled();

                // update notifications
                VervePushUtils.enablePushNotifications(enableNotifications);

                // Tags are pushed for one push configuration whenever it is valid, and for the
                // other only while notifications are enabled.
                if (VervePushUtils.isUAPushConfigValid() || (enableNotifications && VervePushUtils.isParsePushConfigValid())) {
                    VervePushUtils.updatePushTags();
                }
            }
            super.onVActivityResult(requestCode, resultCode, data);
        } else {
            super.onVActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onVStart() {
        super.onVStart();
        // Parsed as (A && B) || C. The take-off check also receives a listener that calls
        // initializePushAndTags later, so push setup can run either here or from that callback.
        if(VervePushUtils.isUAPushConfigValid() && VerveApplication.getInstance().isUAirshipTakeOffSuccess(new UrbanAirshipTakeOffSuccessListener())
                || VervePushUtils.isParsePushConfigValid()) {
            initializePushAndTags();
        }

        //Initialize Paywall
        PaywallUtils.initPaywall();
    }

    @Override
    protected void onVResume(boolean resumedAfterFullscreenAd) {
        super.onVResume(resumedAfterFullscreenAd);
        // Receiver registration and auto-refresh are set up here and removed in onVPause; each
        // pair must stay balanced, because unregisterReceiver throws for a receiver that is not
        // registered.
        isPaused = false;
        adView.onResume();
        refreshTitle();
        refreshBreakingNewsBar();
        // After a fullscreen ad the banner is not reloaded, so the ad just shown is not followed
        // at once by a new request.
        if (!resumedAfterFullscreenAd) {
            refreshAd(false);
        }
        enableAutoRefreshBreakingNewsBar();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_BREAKING_NEWS_BAR);
        registerReceiver(refreshBreakingNewsBarReceiver, filter);

        addAndRunBlueKai();

        //Refreshes the hierarchy if an update was postponed while paused
        if (isHierarchyRefreshNeeded) {
            hiearachyUpdated();
        } else if (liveStreamingItemHandler != null) {
            liveStreamingItemHandler.requestLiveStreamingItem();
        }

        // Each deep-link flag is cleared before its screen starts, so it opens only once; if both
        // are set only the ad preview screen opens on this resume.
        if (SettingsManager.getInstance().isShowAdPreviewParametersOnDeepLink()) {
            SettingsManager.getInstance().setShowAdPreviewParametersOnDeepLink(false);
            startActivity(new Intent(this, AdPreviewParametersActivity.class));
        } else if (SettingsManager.getInstance().isShowQAPreviewOnDeepLink()) {
            SettingsManager.getInstance().setShowQAPreviewOnDeepLink(false);
            startActivity(new Intent(this, QAPreviewActivity.class));
        }
    }

    @Override
    protected void onVPause() {
        super.onVPause();
        isPaused = true;
        adView.onPause();
        disableAutoRefreshBreakingNewsBar();
        unregisterReceiver(refreshBreakingNewsBarReceiver);
        removeBlueKai();
    }

    @Override
    protected void onVStop() {
        super.onVStop();
        // The first-time push dialog is closed and the reference dropped when the activity stops.
        if (pushNotificationsDialog != null) {
            if (pushNotificationsDialog.isShowing()) {
                pushNotificationsDialog.dismiss();
            }
            pushNotificationsDialog = null;
        }
    }

    @Override
    protected void onVDestroy() {
        super.onVDestroy();
        adView.onDestroy();
        disableNetworkStatusHandler();
        // Clears the listener only if it is still this instance; a newer instance, such as one
        // started with CLEAR_TOP, may already have registered itself.
        if (VerveApplication.getInstance().getCAPI().getCapiStatusListener() == this) {
            VerveApplication.getInstance().getCAPI().setCapiStatusListener(null);
        }
    }

    @Override
    public void onNetworkStatusChanged(boolean isNetworkAvailable) {
        contentFragment.onNetworkStatusChanged(isNetworkAvailable);
    }

    /**
     * Delegates system service lookups to the content fragment, returning null when there is none
     * yet.
     */
    @Override
    public Object onGetSystemService(String name) {
        return contentFragment != null ? contentFragment.onGetSystemService(name) : null;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the menu, then gives a static link page the chance to consume the key.
        // The activity finishes only when neither does.
        if (slideMenuHelper.isMenuShown()) {
            slideMenuHelper.hideMenu();
        } else {
            boolean exit = true;
            if (contentFragment instanceof StaticLinkFragment) {
                exit = !((StaticLinkFragment) contentFragment).onBackKeyPressed();
            }
            if (exit) {
                finish();
            }
        }
    }

    public boolean isListingScreen() {
        return (contentFragment instanceof NewsListFragment
                || contentFragment instanceof NewsPhotoCentricFragment
                || contentFragment instanceof NewsSummariesFragment
                || contentFragment instanceof GalleryThumbsFragment);
    }

    /**
     * Hides and clears the banner on static link pages whose URL lacks the configured suffix, on
     * the submit-story page, and on listing pages in landscape when landscape ads are disabled.
     * Otherwise the banner for the current block is loaded.
     */
    public void refreshAd(boolean showOldAdIfEmpty) {
        DisplayBlock block = getContentFragmentDisplayBlock();
        boolean isStaticLinkScreen = false;
        boolean isSubmitStoryScreen = false;
        boolean isListingScreen = isListingScreen();
        boolean displayAdOnStaticLinks = false;

        if (contentFragment instanceof StaticLinkFragment) {
            isStaticLinkScreen = true;
        } else if (contentFragment instanceof SubmitStoryFragment) {
            isSubmitStoryScreen = true;
        }

        // Should we display an ad on the screen?
        String url = block.getXmlUrl();
        // The suffix comparison is against the lower-cased URL; an empty or null URL never allows
        // an ad on a static link.
        displayAdOnStaticLinks = !TextUtils.isEmpty(url) && url.toLowerCase().endsWith(getString(R.string.static_link_url_display_suffix));

        if (// if the screen is StaticLinkFragment and the URL suffix doesn't match
        (isStaticLinkScreen && !displayAdOnStaticLinks) ||
                // or if the screen is SubmitStoryFragment
                isSubmitStoryScreen ||
                // or in landscape mode, when landscape ads are disabled, on listing screens
                (isListingScreen && !getResources().getBoolean(R.bool.allowLandscapeAds) && getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)) {

            // remove the ad from display
            adView.clear(true);
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            adView.loadBannerAd(block, null, isListingScreen, showOldAdIfEmpty);
        }
    }

    /**
     * The bar is hidden on the submit-story page and on the three saved-media screens, which are
     * detected by block type substrings; everywhere else breaking news is requested and shown.
     */
    public void refreshBreakingNewsBar() {
        DisplayBlock block = getContentFragmentDisplayBlock();
        boolean isSubmitStoryScreen = false;

        if (contentFragment instanceof SubmitStoryFragment) {
            isSubmitStoryScreen = true;
        }

        boolean savedMediaScreen = block.getType().contains("savedNews") || block.getType().contains("savedPhotos") || block.getType().contains("savedVideos");

        // hide breaking news bar on certain screens (i.e. SubmitStoryFragment and all saved media screens)
        if (savedMediaScreen || isSubmitStoryScreen) {
            breakingNewsBarView.hideBar();
        } else {
            breakingNewsBarView.requestBreakingNewsAndShowBar();
        }
    }

    /**
     * Both visible-bar getters return null while the bar is not visible, so callers cannot act on
     * a hidden item.
     */
    public DisplayBlock getVisibleBreakingNewsBarDisplayBlock() {
        return breakingNewsBarView.getVisibility() == View.VISIBLE ? breakingNewsBarView.getDisplayBlock() : null;
    }

    public ContentItem getVisibleBreakingNewsBarContentItem() {
        return breakingNewsBarView.getVisibility() == View.VISIBLE ? breakingNewsBarView.getContentItem() : null;
    }

    /**
     * The null check prevents a second chain of scheduled refreshes when onVResume runs again.
     */
    private void enableAutoRefreshBreakingNewsBar() {
        if (autoRefreshBNBRunnable == null) {
            autoRefreshBreakingNewsBar();
        }
    }

    private void disableAutoRefreshBreakingNewsBar() {
        if (autoRefreshBNBRunnable != null) {
            autoRefreshBNBHandler.removeCallbacks(autoRefreshBNBRunnable);
            autoRefreshBNBRunnable = null;
        }
    }

    /**
     * Schedules one refresh and reschedules itself from inside the runnable, so the chain
     * continues until disableAutoRefreshBreakingNewsBar removes the pending runnable. With the
     * preference missing or 0, 300 s gives 300,000 ms and the log reports every 5 minutes.
     */
    private void autoRefreshBreakingNewsBar() {
        long refresh_secs = VerveApplication.getInstance().getCAPI().getUserPreferences().getLong("breaking_news_autorefresh_secs", 0);
        if (refresh_secs <= 0) {
            refresh_secs = DEFAULT_AUTO_REFRESH_BREAKING_NEWS_SECS;
        }

        final long refresh_millis = refresh_secs * 1000;

        autoRefreshBNBRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.logDebug("automatically refresh breaking news bar! (every " + (refresh_millis / 1000 / 60) + " minutes)");
                refreshBreakingNewsBar();
                autoRefreshBreakingNewsBar(); // schedule another auto refresh
            }
        };

        autoRefreshBNBHandler.postDelayed(autoRefreshBNBRunnable, refresh_millis);
    }

    /**
     * Parses the comma-separated "tag|name" list stored in user preferences into parallel tag and
     * name lists, stores them in SettingsManager, then shows the first-time prompt and merges
     * tags. Which parse runs depends on the push configuration, and with neither valid the tag
     * array stays null.
     */
    private void initializePushAndTags() {
        UserPreferences prefs_user = VerveApplication.getInstance().getCAPI().getUserPreferences();
        String[] ua_tags = null;

        // Get tags saved by user
        String tagsKey = VervePushUtils.getTagsKeyString();
        ArrayList<String> uaTags = new ArrayList<String>();
        ArrayList<String> uaTagNames = new ArrayList<String>();
        // Splitting trims whitespace around commas, and an empty preference still yields one empty
        // entry, which becomes an empty tag.
        String[] splittedTags = prefs_user.getValue(tagsKey, "").split("\\s*,\\s*");

        // Split "tag|name" entries into tags and names
        if (VervePushUtils.isParsePushConfigValid()) {
            if (!TextUtils.isEmpty(tagsKey)
                    && prefs_user != null) {
                for (int i = 0, size = splittedTags.length; i < size; i++) {
                    // In this branch "news|Local" gives tag "news" and name "Local", and "news"
                    // gives both as "news". For "news|" split drops the trailing empty part, so
                    // the pipe check makes the name "" instead of "news".
                    final boolean containsPipeSymbol = splittedTags[i].contains("|");
                    String[] tmpSplit = splittedTags[i].split("\\|");
                    String name = "";
                    String tag = "";
                    if (tmpSplit.length == 2) {
                        name = tmpSplit[1];
                    } else if (tmpSplit.length == 1) {
                        name = containsPipeSymbol ? "" : tmpSplit[0];
                    }
                    if (tmpSplit.length > 0) {
                        tag = tmpSplit[0];
                    }
                    uaTags.add(tag);
                    uaTagNames.add(name);
                }
                ua_tags = uaTags.toArray(new String[uaTags.size()]);
            }
        } else if (VervePushUtils.isUAPushConfigValid()) {
            if (!TextUtils.isEmpty(tagsKey)
                    && prefs_user != null) {
                // Here an entry without a name, such as "news" or "news|", uses the tag as its
                // name.
                for (int i = 0, size = splittedTags.length; i < size; i++) {
                    String[] tmpSplit = splittedTags[i].split("\\|");
                    String name = tmpSplit[0];
                    if (tmpSplit.length == 2) {
                        name = tmpSplit[1];
                    }
                    String tag = tmpSplit[0];
                    uaTags.add(tag);
                    uaTagNames.add(name);
                }
                ua_tags = uaTags.toArray(new String[uaTags.size()]);
            }
        }

        SettingsManager.getInstance().setPushNotificationTags(ua_tags);
        SettingsManager.getInstance().setPushNotificationTagsNames(uaTags, uaTagNames);

        handlePush();
        initPushTags();
    }

    // ****************** CapiStatusListener methods ******************
    @Override
    public void reregistrationRequired() {
        Locale locale = VerveApplication.getInstance().getCAPI().getLocale();
        VerveApplication.getInstance().getCAPI().setReRegisterLocale(locale);
        showSplashScreenAndReRegister(null);
    }

    @Override
    public void updateAvailable() {
        VerveUtils.showDialogOK("", String.format(getResources().getString(R.string.update_available),
                getResources().getString(R.string.app_name)), NavigationActivity.this);
    }

    @Override
    public void hiearachyUpdated() {
        if (isPaused) {
            // we'll handle just the first occurrence and wait for onResume if we're currently paused
            Logger.logDebug("update hierarchy ignored - refresh will be done when NavigationActivity is resumed");
            isHierarchyRefreshNeeded = true;
        } else if (isRefreshingHierarchy) {
            Logger.logDebug("update hierarchy ignored - already refreshing!");
        } else {
            isRefreshingHierarchy = true;
            isHierarchyRefreshNeeded = false;
            Logger.logDebug("update hierarchy");

            // The progress dialog locks orientation so a rotation cannot recreate the activity
            // while the reload is in progress.
            VerveUtils.showProgressDialogAndLockOrientation(getString(R.string.refreshing_,
                    getString(R.string.menu_header).toLowerCase()), "", this);
            VerveApplication.getInstance().getCAPI().clearHierarchy();
            VerveApplication.getInstance().getCAPI().ensureHierarchy(new HierarchyListener() {

                @Override
                public void onHierarchyRecieved(DisplayBlock result) {
                    VerveUtils.closeProgressDialog();
                    isRefreshingHierarchy = false;

                    // The new instance is started with CLEAR_TOP and finds the old selection by id
                    // in the fresh hierarchy.
                    Intent intent = createIntentForHierarchyUpdate();
                    startActivity(intent);
                }

                @Override
                public void onHierarchyFailed(VerveError error) {
                    VerveUtils.closeProgressDialog();
                    isRefreshingHierarchy = false;
                    // If the reload fails, the app goes through the splash screen to register
                    // again.
                    showSplashScreenAndReRegister(null);
                }
            });
        }
    }

    private void handlePush() {
        if (VervePushUtils.isPushConfigured()) {
            // The prompt appears only while the first-time flag is set; yes, no and cancel each
            // clear that flag through handleFirstTimePush.
            if (SettingsManager.getInstance().isFirstTimePushNotificaitons()) {
                pushNotificationsDialog = new AlertDialog.Builder(this).setTitle(R.string.push_notifications)
                        .setMessage(R.string.do_you_want_to_enable_notifications)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                handleFirstTimePush(true);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                handleFirstTimePush(false);
                                dialog.dismiss();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                handleFirstTimePush(false);
                                dialog.dismiss();
                            }
                        }).create();
                pushNotificationsDialog.show();
            }
        } else {
            Logger.logWarning("Push Notifications not supported.");
        }
    }

    private void handleFirstTimePush(boolean isEnabled) {
        SettingsManager.getInstance().setFirstTimePushNotifications(false);
        VervePushUtils.enablePushNotifications(isEnabled);
    }

    /**
     * Merges configured push tags into the stored set: tags not yet stored and not already marked
     * as added are added and marked. With no configured tags the stored set is emptied. The result
     * is written back in every case.
     */
    private void initPushTags() {
        // Get stored push tags
        Set<String> uaStoredTags = VervePushUtils.getPushTags();

        String[] pushTags = SettingsManager.getInstance().getPushTags();
        if (pushTags != null && pushTags.length > 0) {
            SettingsManager.getInstance().removeUnusedUsedPushTags(pushTags);
            HashSet<String> tagsToAd = new HashSet<String>();
            for (String tag : pushTags) {
                if (!uaStoredTags.contains(tag)) {
                    if (!SettingsManager.getInstance().isPushTagAdded(tag)) {
                        tagsToAd.add(tag);
                    }
                }
            }
            if (tagsToAd.size() > 0) {
                for (String tag : tagsToAd) {
                    uaStoredTags.add(tag);
                    SettingsManager.getInstance().setPushNotificationTag(tag, true);
                }
            }
        } else {
            uaStoredTags.clear();
        }

        // Store push tags
        VervePushUtils.setPushTags(uaStoredTags);
    }

    /**
     * Runs at most once per 72-hour period, when the "bluekai" preference (true by default) is on
     * and the network is available. It adds a JavaScript web view to its placeholder and loads an
     * asset page with the device id put in place of ###UID###. The last-run time is stored at
     * load, so a page removed early by onVPause still counts as a run.
     */
    private void addAndRunBlueKai() {

        UserPreferences prefs = VerveApplication.getInstance().getCAPI().getUserPreferences();
        boolean enabledBlueKai = Boolean.parseBoolean(prefs.getValue("bluekai", "true"));
        long timeFromLastRun = (new Date()).getTime() - SettingsManager.getInstance().getBlueKaiLast();
        if(enabledBlueKai && timeFromLastRun > RUN_BLUE_KAI_PERIOD &&
                VerveUtils.checkForNetworkConnectivity(getApplicationContext())) {
            blueKaiWebView = new WebView(this);
            VerveUtils.handleLollipopWebViewChanges(blueKaiWebView);
            blueKaiWebView.getSettings().setJavaScriptEnabled(true);

            RelativeLayout rl = (RelativeLayout) findViewById(R.id.bluekai_placeholder);
            rl.addView(blueKaiWebView);
            Logger.logDebug("BlueKai webview added");

            String html = VerveUtils.readAsset("v2_bluekai.html");
            html = html.replace("###UID###", VerveApplication.getInstance().getCAPI().getDeviceId());
            blueKaiWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

            final long now = (new Date()).getTime();
            SettingsManager.getInstance().setBlueKaiLast(now);

        }
    }

    /**
     * Called from onVPause; removes the web view from the layout and destroys it, so each resume
     * creates a new one if a run is due.
     */
    private void removeBlueKai() {
        if (blueKaiWebView != null) {
            final RelativeLayout rl = (RelativeLayout) findViewById(R.id.bluekai_placeholder);
            rl.removeView(blueKaiWebView);
            Logger.logDebug("BlueKai webview removed");
            blueKaiWebView.destroy();
            blueKaiWebView = null;
        }
    }

    @Override
    public void onPanelOpened(View panel) {

    }

    @Override
    public void onPanelSlide(View panel, float panelOpenState) {

    }

    /**
     * Applies a content change that was requested while the menu was open, once the panel has
     * finished closing.
     */
    @Override
    public void onPanelClosed(View panel) {
        if (contentFragmentInvalidated) {
            replaceContentFragment();
            contentFragmentInvalidated = false;
        }
    }

    /*
     * The content fragment is replaced when the sliding panel gets closed.
     */
    public void invalidateContentFragment() {
        contentFragmentInvalidated = true;
    }

    /**
     * Returns an uncommitted transaction with fade animations; callers must commit it themselves.
     */
    private FragmentTransaction getAnimatedFragmentTransaction() {
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.fullscreen_fade_in, R.anim.fullscreen_fade_out);
        return ft;
    }

    /*
     * This method is started from onVCreate
     */
    private void startPlayingVideo(final String videoUrl) {

        // Nothing plays when the intent had no URL.
        if (videoUrl == null) {
            Logger.logWarning("Cannot play video - url:" + videoUrl);
            return;
        }
        Logger.logDebug("Video trying to play: " + videoUrl);

        // The subtitle check runs first; playback starts in its callback with the result, and any
        // exception from the player goes to handleVideoPlayerError.
        VerveUtils.checkSubtitles(this, videoUrl, false, new VideoSubtitleTrackChecker.SubtitleCheckerListener() {
            @Override
            public void onSubtitleCheckFinished(boolean isSubtitleExists) {
                try {
                    VerveUtils.playVideo(new VideoPlayerParams("Video", videoUrl, isSubtitleExists), NavigationActivity.this);
                } catch (Exception e) {
                    handleVideoPlayerError(e, videoUrl);
                }
            }

            @Override
            public void onOperationCanceled() {

            }
        });

    }

    private void handleVideoPlayerError(final Exception e, final String videoUrl) {
        Logger.logWarning("Video player error", e);

        // show options
        if (URLUtil.isValidUrl(videoUrl)) {
            VerveUtils.showDialogVideoFailedOptions(videoUrl, this);
        } else {
            VerveUtils.showDialogOK(getString(R.string.video_error), getString(R.string.video_error_not_valid_url), this);
        }
    }

    /**
     * Shows a live stream page outside the menu selection. The flag makes
     * getContentFragmentDisplayBlock return the live block until replaceContentFragment clears it.
     * The title and link buttons are set directly here, in place of refreshTitle.
     */
    public void showLiveStreamingStaticLink(String deliveryValue) {
        isShowingLiveStreamingDisplayBlock = true;

        contentFragment = StaticLinkFragment.createLiveStreamingFragment(this, deliveryValue);

        getAnimatedFragmentTransaction()
                .replace(R.id.news_placeholder, contentFragment, TAG_CONTENT_FRAGMENT)
                .commit();

        DisplayBlock block = VerveApplication.getInstance().getCAPI().getLiveStreamingDisplayBlock();
        textLeft.setText(block.getName());

        weatherIcon.setVisibility(View.GONE);
        linkButtonsContainer.setVisibility(View.VISIBLE);

        refreshBreakingNewsBar();
        refreshAd(false);
        VerveApplication.getInstance().getCAPI().reportContentChanged(block, NavigationActivity.this);
    }

    @Override
    protected boolean isHandlingLiveStreamingItem() {
        return true;
    }

    /**
     * Completes push setup when the take-off check passed to it in onVStart reports success.
     */
    private final class UrbanAirshipTakeOffSuccessListener implements UrbanAirshipTakeOffListener {
        @Override
        public void takeOffSuccess() {
            initializePushAndTags();
        }
    }
}
