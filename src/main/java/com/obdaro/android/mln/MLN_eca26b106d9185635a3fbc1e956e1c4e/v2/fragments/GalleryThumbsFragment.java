package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.RowItem;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data.ImageLoader;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentApiManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentCacheHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ShareManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.GalleryThumbsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.InterAppLinkHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.InterAppLinkingInterface;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.MixedMediaActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.MediaItem;
import com.vervewireless.capi.MediaListener;
import com.vervewireless.capi.VerveError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This fragment shows a content item's media as a grid of thumbnails inside a ListView. Each list
 * row holds 3 cells in portrait or 4 in landscape. The host activity decides the mode: saved
 * photos, a gallery screen, or an article-details screen with an HTML header.
 */
public class GalleryThumbsFragment extends VerveFragment implements MediaListener {
    private static final String INTENT_CONTENT_ITEM_POSITION = "GalleryThumbsFragment.ContentItemPosition";
    private GalleryThumbsFragment.GalleryThumbsAdapter thumbsAdapter;
    private ListView listThumbs;
    private ContentItem contentItem;
    private int gridNumOfColumns;
    private int gridSpacing;
    private int gridCellWidth;
    private int gridCellHeight;
    private int gridCellImgWidth;
    private int gridCellImgHeight;
    private Date lastUpdate;
    private DisplayBlock displayBlock;
    private long lastOnClickEvent = 0L;
    private boolean isPausedForMixedMediaScreen = false;
    private boolean isPaused = false;
    private boolean isLandscape;
    private boolean isHeaderLoading = false;
    private boolean contentShown = true;
    private View progressContainer;
    private View contentContainer;
    private ContentCacheHandler contentCacheHandler;
    private boolean wasConfigurationChange;
    private GalleryThumbsFragment.FragmentMode fragmentMode;

    public GalleryThumbsFragment() {
    }

    /**
     * The argument keys must match the ones read in onVCreateView and in the ContentCacheHandler.
     * The position key is the same string as INTENT_CONTENT_ITEM_POSITION.
     */
    public static GalleryThumbsFragment newInstance(int contentItemPosition, String contentCacheKey) {
        GalleryThumbsFragment f = new GalleryThumbsFragment();
        Bundle args = new Bundle();
        args.putInt("GalleryThumbsFragment.ContentItemPosition", contentItemPosition);
        args.putString("ContentApiManager.VerveActivityCacheId", contentCacheKey);
        f.setArguments(args);
        return f;
    }

    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cache key is read from the arguments each time it is asked for.
        this.contentCacheHandler = new ContentCacheHandler() {
            public String getContentCacheKey() {
                return GalleryThumbsFragment.this.getArguments().getString("ContentApiManager.VerveActivityCacheId");
            }
        };
        this.lastUpdate = new Date();
        // 2 is ORIENTATION_LANDSCAPE. It is read once here, so the column count and cell sizes are
        // fixed for the life of this view.
        this.isLandscape = this.getActivity().getResources().getConfiguration().orientation == 2;
        // Inside NavigationActivity the fragment shows saved photos through a synthetic item that
        // has no media until getMedia returns. Otherwise the item comes from the content cache at
        // the position argument, which defaults to 0.
        if(this.getActivity() instanceof NavigationActivity) {
            this.displayBlock = ((NavigationActivity)this.getActivity()).getContentFragmentDisplayBlock();
            this.contentItem = this.createEmptyContentItemForSavedPhotos();
            this.fragmentMode = FragmentMode.IN_NAVIGATION_ACTIVITY_SAVED;
        } else {
            ContentApiManager.ContentCache contentCache = this.contentCacheHandler.getContentCache();
            this.displayBlock = contentCache.getDisplayBlock();
            this.contentItem = (ContentItem)contentCache.getContentItems().get(this.getArguments().getInt("GalleryThumbsFragment.ContentItemPosition", 0));
            this.fragmentMode = this.getActivity() instanceof GalleryThumbsActivity?FragmentMode.IN_GALLERY_THUMBS_ACTIVITY:FragmentMode.IN_DETAILS_ACTIVITY;
        }

        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.gallery_thumbs_fragment, (ViewGroup)null);
        this.progressContainer = view.findViewById(R.id.progressContainer);
        this.contentContainer = view.findViewById(R.id.contentContainer);
        this.listThumbs = (ListView)view.findViewById(R.id.listThumbs);
        TextView empty = (TextView)view.findViewById(R.id.listEmpty);
        // In details mode the empty label is hidden (8 is GONE) and never set as the empty view. A
        // gallery with no media then shows only the article header.
        if(this.fragmentMode == GalleryThumbsFragment.FragmentMode.IN_DETAILS_ACTIVITY) {
            this.listThumbs.setBackgroundResource(R.color.solid_white);
            empty.setVisibility(8);
        } else {
            this.listThumbs.setEmptyView(empty);
        }

        if(VerveUtils.isTablet()) {
            this.thumbsAdapter = new GalleryThumbsFragment.GalleryThumbsAdapterTablet();
        } else {
            this.thumbsAdapter = new GalleryThumbsFragment.GalleryThumbsAdapterPhone();
        }

        // This must run after thumbsAdapter is chosen, because it builds a sample cell through it.
        // It must also run before initGalleryFooter, which reads gridSpacing.
        this.calcDimensions();
        this.initGalleryHeader();
        this.initGalleryFooter();
        ImageLoader.getInstance(this.getActivity()).suspendOnScroll(this.listThumbs);
        view.setTag(this.getTag());
        return view;
    }

    /**
     * This stays true for the rest of this instance's life once any configuration change arrives.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.wasConfigurationChange = true;
    }

    /**
     * The body is empty and the title is the localized saved-photos label. Media is filled in
     * later by onMediaRecieved.
     */
    private ContentItem createEmptyContentItemForSavedPhotos() {
        ContentItem item = new ContentItem();
        item.setTitle(this.getString(R.string.saved_photos));
        item.setBody(""); //NON-NLS
        return item;
    }

    private void calcDimensions() {
        int screenWidth = VerveUtils.getScreenWidth(this.getActivity());
        this.gridSpacing = VerveUtils.pixFromDip(9, this.getActivity());
        this.gridNumOfColumns = this.isLandscape?4:3;
        // Each image is as wide as the screen minus the padding and gaps, split evenly over the
        // columns. A row has columns + 1 spacings: the left and right padding plus one left margin
        // per cell after the first. For example, 720 px wide in portrait with 18 px spacing gives
        // (720 - 4*18)/3 = 216. In landscape, 1280 px gives (1280 - 5*18)/4 = 297.5, rounded up to
        // 298. Rounding up can push a row up to one pixel per column past the screen width.
        this.gridCellImgWidth = (int)Math.ceil((double)(screenWidth - (this.gridNumOfColumns + 1) * this.gridSpacing) / (double)this.gridNumOfColumns);
        // Landscape thumbs are 16:9 and portrait thumbs are 4:3. From the widths above, 298 gives
        // 298/16*9 = 167 (truncated) and 216 gives 216/4*3 = 162.
        this.gridCellImgHeight = this.isLandscape?(int)((double)this.gridCellImgWidth / 16.0D * 9.0D):(int)((double)this.gridCellImgWidth / 4.0D * 3.0D);
        this.gridCellWidth = this.gridCellImgWidth;
        // measure a sample two-line cell to get the row height
        MediaItem fakeItem = new MediaItem();
        fakeItem.setCaption("line1\nline2"); //NON-NLS
        fakeItem.setMediaType("image"); //NON-NLS
        View gridCell = this.thumbsAdapter.getCellView(0, fakeItem, this.gridCellImgWidth, this.gridCellImgHeight, (View)null);
        gridCell.setLayoutParams(new RelativeLayout.LayoutParams(this.gridCellWidth, -2));
        gridCell.measure(View.MeasureSpec.makeMeasureSpec(this.gridCellWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(0, 0));
        this.gridCellHeight = gridCell.getMeasuredHeight();
    }

    private void setContentShown(boolean shown) {
        // This does nothing when the state is already the requested one. Showing content is held
        // back while the header WebView is still loading; onPageFinished clears isHeaderLoading
        // and calls this again. Hiding is always allowed. contentShown starts true, so the first
        // refreshData fades over to the progress view.
        if(this.contentShown != shown && (!shown || !this.isHeaderLoading)) {
            this.contentShown = shown;
            if(shown) {
                this.progressContainer.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.fast_fade_out));
                this.progressContainer.setVisibility(View.GONE);
				this.contentContainer.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.fast_fade_in));
                this.contentContainer.setVisibility(View.VISIBLE);
            } else {
                this.progressContainer.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.fast_fade_in));
                this.progressContainer.setVisibility(View.VISIBLE);
				this.contentContainer.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.fast_fade_out));
                this.contentContainer.setVisibility(View.GONE);
            }

        }
    }

    /**
     * On the first resume the data is loaded. After a pause, the data is reloaded only in
     * saved-photos mode, and only if saved photos changed after the last refresh. Clearing
     * isPausedForMixedMediaScreen makes thumbs tappable again.
     */
    public void onVResume() {
        super.onVResume();
        if(!this.isPaused) {
            this.refreshData();
        } else {
            this.isPaused = this.isPausedForMixedMediaScreen = false;
            // Both sides are epoch milliseconds. lastUpdate is stamped by refreshView.
            if(this.fragmentMode == GalleryThumbsFragment.FragmentMode.IN_NAVIGATION_ACTIVITY_SAVED && this.lastUpdate.getTime() < SettingsManager.getInstance().getSavedPhotosLastChange()) {
                Logger.logDebug("refresh content for block: " + this.displayBlock.getName() + " [last refresh: " + this.lastUpdate + "] [last change: " + new Date(SettingsManager.getInstance().getSavedPhotosLastChange()) + "]"); //NON-NLS
                this.refreshData();
            }
        }

    }

    public void onVPause() {
        super.onVPause();
        this.isPaused = true;
    }

    /**
     * lastUpdate records the time of the last rebuild, which onVResume compares against the
     * saved-photos change time.
     */
    public void refreshView() {
        this.thumbsAdapter.notifyDataSetChanged();
        this.lastUpdate = new Date();
    }

    /**
     * Saved-photos mode fetches its media asynchronously, with this fragment as the listener. The
     * other modes already hold their items, so they bind straight away.
     */
    public void refreshData() {
        this.setContentShown(false);
        switch(this.fragmentMode) {
            case IN_NAVIGATION_ACTIVITY_SAVED:
                VerveApplication.getInstance().getCAPI().getMedia(this, true);
                return;
            case IN_GALLERY_THUMBS_ACTIVITY:
            case IN_DETAILS_ACTIVITY:
                this.onContentAlreadyLoaded();
                return;
            default:
        }
    }

    private void onContentAlreadyLoaded() {
        if(this.getActivity() != null) {
            this.listThumbs.setAdapter(this.thumbsAdapter);
            this.setContentShown(true);
            this.refreshView();
        }

    }

    public void onFullImagePathRecieved(String imagePath) {
    }

    public void onFullImagePathFailed(Exception e) {
    }

    public void onMediaFailed(VerveError verveError) {
        // A callback may arrive after the fragment has detached. In that case the result is
        // dropped.
        if(this.getActivity() != null) {
            VerveUtils.showDialogOK(this.getActivity().getString(R.string.error_title), VerveUtils.getErrorString(verveError, this.getActivity()), this.getActivity());
            // On failure an empty list is bound, so the adapter builds zero rows and the empty
            // view, where one is set, shows.
            this.contentItem.setMediaItems(new ArrayList<MediaItem>(0));
            this.listThumbs.setAdapter(this.thumbsAdapter);
            this.setContentShown(true);
            this.refreshView();
        }

    }

    public void onMediaRecieved(List<MediaItem> mediaItems) {
        if(this.getActivity() != null) {
            this.contentItem.setMediaItems(mediaItems);
            this.listThumbs.setAdapter(this.thumbsAdapter);
            this.setContentShown(true);
            this.refreshView();
        }

    }

    private void onThumbClicked(int position) {
        // This blocks a second tap from starting a second MixedMediaActivity. onVResume clears the
        // flag when the user comes back. position is an index into the content item's media items,
        // not a list row.
        if(this.isPausedForMixedMediaScreen) {
            Logger.logDebug("Ignored double click on item");
        } else {
            this.isPausedForMixedMediaScreen = true;
            boolean startVideoPlay = false;
            MediaItem mediaItem = (MediaItem)this.contentItem.getMediaItems().get(position);
            // For any type other than "image/", video playback is requested only when the content
            // item as a whole yields a video media item.
            if(!mediaItem.getMediaType().startsWith("image/")) { //NON-NLS
                MediaItem videoItem = VerveUtils.getVideoMediaItem(this.getActivity(), this.contentItem);
                if(videoItem != null) {
                    startVideoPlay = true;
                }
            }

            Intent intent = MixedMediaActivity.createIntent(this.displayBlock, this.contentItem, position, startVideoPlay, this.getActivity());
            this.startActivity(intent);
        }
    }

    /**
     * The header exists only in details mode. It is built by replacing ###...### placeholders in
     * the gallery template asset, and a missing story header asset becomes empty.
     */
    private void initGalleryHeader() {
        if(this.fragmentMode == GalleryThumbsFragment.FragmentMode.IN_DETAILS_ACTIVITY) {
            WebView headerWebView = new WebView(this.getActivity());
            VerveUtils.handleLollipopWebViewChanges(headerWebView);
            headerWebView.setId(R.id.webView);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(-1, -2);
            headerWebView.setLayoutParams(lp);
            headerWebView.setBackgroundResource(R.color.appv2_article_background);
            headerWebView.setHorizontalScrollBarEnabled(true);
            headerWebView.setVerticalScrollBarEnabled(false);
            headerWebView.setScrollBarStyle(0);
            headerWebView.getSettings().setUseWideViewPort(false);
            headerWebView.getSettings().setBuiltInZoomControls(false);
            headerWebView.getSettings().setJavaScriptEnabled(true);
            headerWebView.getSettings().setDefaultFontSize(SettingsManager.getInstance().getFontSize().getWebSize());
            headerWebView.setWebViewClient(new GalleryThumbsFragment.HeaderWebViewClient());
            String html = VerveUtils.readAsset("v2_gallery_header.html");
            html = html.replace("###DEVICETYPE###", VerveUtils.isTablet()? "tablet":"phone"); //NON-NLS
            html = html.replace("###DEVICEMODEL###", VerveUtils.getDeviceName());
            String htmlBadge = "";
            if(this.contentItem.isPremium()) {
                htmlBadge = VerveUtils.readAsset("v2_premium_badge.html");
                String premiumBadgeText = this.getString(R.string.premium_content);
                // If the badge asset or the label text is missing, the badge is left out entirely.
                if(htmlBadge != null && !VerveUtils.isNullOrEmpty(premiumBadgeText)) {
                    htmlBadge = htmlBadge.replace("###PREMIUM###", premiumBadgeText);
                    // The dimension text has its unit and a whole-number ".0" stripped. For
                    // example, "14.0sp" becomes "14".
                    htmlBadge = htmlBadge.replace("###PREMIUM_SIZE###", this.getString(R.dimen.news_premium_textview_textSize).replace("sp", "").replace(".0", ""));
                    // Masking with 0xFFFFFF drops the alpha byte before formatting. For example,
                    // 0xFF336699 becomes "#336699".
                    htmlBadge = htmlBadge.replace("###PREMIUM_BACKGROUND###", String.format("#%06X", new Object[]{Integer.valueOf(this.getResources().getColor(R.color.news_premium_text_background) & 16777215)}));
                    htmlBadge = htmlBadge.replace("###PREMIUM_COLOR###", String.format("#%06X", new Object[]{Integer.valueOf(this.getResources().getColor(R.color.news_premium_text_textColor) & 16777215)}));
                } else {
                    htmlBadge = "";
                }
            } else if(this.contentItem.isSponsored()) {
                htmlBadge = VerveUtils.readAsset("v2_sponsored_badge.html");
                if(htmlBadge != null) {
                    htmlBadge = htmlBadge.replace("###SPONSORED###", this.getString(R.string.sponsored_content));
                    htmlBadge = htmlBadge.replace("###SPONSORED_SIZE###", this.getString(R.dimen.news_sponsored_textview_textSize).replace("sp", "").replace(".0", ""));
                    htmlBadge = htmlBadge.replace("###SPONSORED_BACKGROUND###", String.format("#%06X", new Object[]{Integer.valueOf(this.getResources().getColor(R.color.news_sponsored_text_background) & 16777215)}));
                    htmlBadge = htmlBadge.replace("###SPONSORED_COLOR###", String.format("#%06X", new Object[]{Integer.valueOf(this.getResources().getColor(R.color.news_sponsored_text_textColor) & 16777215)}));
                } else {
                    htmlBadge = "";
                }
            }

            html = html.replace("###BADGE###", htmlBadge); //NON-NLS
            String htmlHeader = VerveUtils.readAsset("v2_story_header.html");
            if(htmlHeader == null) {
                htmlHeader = "";
            }

            html = html.replace("###HEADER###", htmlHeader); //NON-NLS
            html = html.replace("###FOOTER###", ""); //NON-NLS
            // The title and link are HTML-encoded. The body is inserted as it is, because it is
            // already HTML.
            html = html.replace("###TITLE###", this.contentItem.getTitle() != null?TextUtils.htmlEncode(this.contentItem.getTitle()):""); //NON-NLS
            html = html.replace("###BODY###", this.contentItem.getBody() != null?this.contentItem.getBody():""); //NON-NLS
            html = html.replace("###PUBDATE###", this.contentItem.getPubDate() != null?VerveUtils.formatNewsPubDate(this.contentItem.getPubDate()):""); //NON-NLS
            html = html.replace("###STORYLINK###", this.contentItem.getLink() != null?TextUtils.htmlEncode(this.contentItem.getLink()):""); //NON-NLS
            // This is set before loading, so setContentShown(true) keeps the progress view up
            // until onPageFinished.
            this.isHeaderLoading = true;
            // Relative references in the template resolve against template_base_url.
            headerWebView.loadDataWithBaseURL(this.getString(R.string.template_base_url), html, "text/html", "utf-8", (String)null); //NON-NLS
            // The header is added here, before refreshData sets the adapter. This order keeps it
            // valid on platform versions where addHeaderView must precede setAdapter.
            this.listThumbs.addHeaderView(headerWebView);
        }

    }

    /**
     * This spacer's height is gridSpacing, which replaces the bottom padding the rows do not have.
     */
    private void initGalleryFooter() {
        View footer = new View(this.getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(-1, this.gridSpacing);
        footer.setLayoutParams(lp);
        this.listThumbs.addFooterView(footer);
    }

    public boolean wasConfigurationChange() {
        return this.wasConfigurationChange;
    }

    /**
     * The mode is fixed in onVCreateView from the type of the host activity.
     */
    private static enum FragmentMode {
        IN_NAVIGATION_ACTIVITY_SAVED,
        IN_GALLERY_THUMBS_ACTIVITY,
        IN_DETAILS_ACTIVITY;

        private FragmentMode() {
        }
    }

    public class HeaderWebViewClient extends WebViewClient {
        public HeaderWebViewClient() {
        }

        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            long now = (new Date()).getTime();
            if(now - GalleryThumbsFragment.this.lastOnClickEvent <= 600L) {
                Logger.logDebug("Ignored double click on link");
            } else {
                GalleryThumbsFragment.this.lastOnClickEvent = now;
                if(url.startsWith("file://")) { //NON-NLS
                    Logger.logDebug("Disabled loading of: " + url);
                } else {
                    VerveApplication.getInstance().getCAPI().reportStaticLinking(GalleryThumbsFragment.this.displayBlock, GalleryThumbsFragment.this.contentItem, url, (DisplayBlock)null);
                    if(url.startsWith("tel:")) { //NON-NLS
                        ShareManager.getInstance().openDialer(url, GalleryThumbsFragment.this.getActivity());
                    } else if(!url.startsWith("sms:") && !url.startsWith("smsto:")) { //NON-NLS
                        InterAppLinkHandler interAppLinkHandler = new InterAppLinkHandler(GalleryThumbsFragment.this.contentItem.getLink(), url, GalleryThumbsFragment.this.getActivity());
                        interAppLinkHandler.findArticle(new InterAppLinkingInterface() {
                            public void onArticleNotFound(String url) {
                                ShareManager.getInstance().openBrowser(url, GalleryThumbsFragment.this.getActivity());
                            }
                        });
                    } else {
                        ShareManager.getInstance().openSMSApp(url, GalleryThumbsFragment.this.getActivity());
                    }
                }
            }

            return true;
        }

        /**
         * Clearing isHeaderLoading first lets the setContentShown(true) call below take effect. It
         * is skipped once the fragment is detached.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            GalleryThumbsFragment.this.isHeaderLoading = false;
            if(GalleryThumbsFragment.this.getActivity() != null) {
                GalleryThumbsFragment.this.setContentShown(true);
            }

        }
    }

    /**
     * List positions are rows, not media items. Each row holds up to gridNumOfColumns items, and
     * cells report the media index used by onThumbClicked.
     */
    private abstract class GalleryThumbsAdapter extends BaseAdapter {
        private List<RowItem<MediaItem>> rowItems;

        private GalleryThumbsAdapter() {
            this.rowItems = new ArrayList<RowItem<MediaItem>>();
        }

        /**
         * Rows are rebuilt on every notifyDataSetChanged, so refreshView always regroups the
         * current media items. For example, 7 items in 3 columns give rows starting at 0, 3 and 6,
         * holding 3, 3 and 1 cells.
         */
        public void notifyDataSetChanged() {
            this.rowItems.clear();
            Logger.logDebug("notifyDataSetChanged - generate rows for getView"); //NON-NLS

            List<MediaItem> mediaItems = GalleryThumbsFragment.this.contentItem.getMediaItems();
            int i = 0;
            while(i < mediaItems.size()) {
                List<MediaItem> cells;
                if(GalleryThumbsFragment.this.gridNumOfColumns == 3) {
                    cells = new ArrayList<MediaItem>(3);
                    cells.add(mediaItems.get(i));
                    if(i + 1 < mediaItems.size()) {
                        cells.add(mediaItems.get(i + 1));
                    }

                    if(i + 2 < mediaItems.size()) {
                        cells.add(mediaItems.get(i + 2));
                    }

                    this.rowItems.add(new RowItem(RowItem.RowType.ROW_WITH_3_CELLS, cells, i, GalleryThumbsFragment.this.gridCellWidth, GalleryThumbsFragment.this.gridCellHeight, GalleryThumbsFragment.this.gridCellImgWidth, GalleryThumbsFragment.this.gridCellImgHeight));
                    // The loop advances by the number of cells actually taken, so the last row may
                    // be short.
                    i += cells.size();
                    continue;
                }

                if(GalleryThumbsFragment.this.gridNumOfColumns == 4) {
                    cells = new ArrayList<MediaItem>(4);
                    cells.add(mediaItems.get(i));
                    if(i + 1 < mediaItems.size()) {
                        cells.add(mediaItems.get(i + 1));
                    }

                    if(i + 2 < mediaItems.size()) {
                        cells.add(mediaItems.get(i + 2));
                    }

                    if(i + 3 < mediaItems.size()) {
                        cells.add(mediaItems.get(i + 3));
                    }

                    this.rowItems.add(new RowItem(RowItem.RowType.ROW_WITH_4_CELLS, cells, i, GalleryThumbsFragment.this.gridCellWidth, GalleryThumbsFragment.this.gridCellHeight, GalleryThumbsFragment.this.gridCellImgWidth, GalleryThumbsFragment.this.gridCellImgHeight));
                    i += cells.size();
                }
            }

            super.notifyDataSetChanged();
        }

        public int getCount() {
            return this.rowItems.size();
        }

        public Object getItem(int position) {
            return this.rowItems.get(position);
        }

        public long getItemId(int position) {
            return (long)position;
        }

        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Rows are never selectable as list items. Taps reach onThumbClicked only through the
         * click listeners set on each cell.
         */
        public boolean isEnabled(int position) {
            return false;
        }

        public View getView(final int rowPosition, View convertView, ViewGroup parent) {
            RowItem<MediaItem> rowItem = this.rowItems.get(rowPosition);
            View itemView;
            switch(rowItem.getRowType()) {
                case ROW_WITH_3_CELLS:
                    itemView = this.get3CellsView(rowPosition, rowItem, convertView);
                    break;
                case ROW_WITH_4_CELLS:
                    itemView = this.get4CellsView(rowPosition, rowItem, convertView);
                    break;
                default:
                    itemView = new View(GalleryThumbsFragment.this.getActivity());
            }

            return itemView;
        }

        private View get4CellsView(final int rowPosition, RowItem<MediaItem> rowItem, View convertView) {
            final int pos0 = rowItem.getCellPosAt(0);
            final int pos1 = rowItem.getCellPosAt(1);
            final int pos2 = rowItem.getCellPosAt(2);
            final int pos3 = rowItem.getCellPosAt(3);
            MediaItem item0 = rowItem.getCellAt(0);
            MediaItem item1 = rowItem.getCellAt(1);
            MediaItem item2 = rowItem.getCellAt(2);
            MediaItem item3 = rowItem.getCellAt(3);
            Logger.logDebug("getView - row:" + rowPosition + " - pos0:" + pos0 + " & pos1:" + pos1 + " & pos2:" + pos2 + " & pos3:" + pos3); //NON-NLS
            int imgWidth = rowItem.getImgWidth();
            int imgHeight = rowItem.getImgHeight();
            int cellWidth = rowItem.getCellWidth();
            int cellHeight = rowItem.getCellHeight();
            // A recycled row is reused only if its tag is this row type's holder; any other view
            // is replaced by a new layout. Each child index always equals its cell index.
            if(convertView != null && convertView.getTag() instanceof GalleryThumbsFragment.GalleryThumbsAdapter.News4CellsHolder) {
                GalleryThumbsFragment.GalleryThumbsAdapter.News4CellsHolder holder = (GalleryThumbsFragment.GalleryThumbsAdapter.News4CellsHolder)convertView.getTag();
                holder.cell0 = this.getCellView(pos0, item0, imgWidth, imgHeight, holder.cell0);
                // Cells after the first are built only when their position is greater than zero;
                // otherwise the holder slot becomes null and the view is dropped below. cell0 is
                // always built.
                holder.cell1 = pos1 > 0?this.getCellView(pos1, item1, imgWidth, imgHeight, holder.cell1):null;
                holder.cell2 = pos2 > 0?this.getCellView(pos2, item2, imgWidth, imgHeight, holder.cell2):null;
                holder.cell3 = pos3 > 0?this.getCellView(pos3, item3, imgWidth, imgHeight, holder.cell3):null;
                convertView.setTag(holder);
                // Trailing children are removed from the highest index down, so each removeViewAt
                // still refers to an existing child. For example, a recycled 4-child row bound to
                // a 2-item row loses child 3, then child 2, and ends with 2 children.
                if(((LinearLayout)convertView).getChildCount() == 4 && holder.cell3 == null) {
                    ((LinearLayout)convertView).removeViewAt(3);
                    Logger.logDebug("getView - cell3 removed"); //NON-NLS
                }

                if(((LinearLayout)convertView).getChildCount() == 3 && holder.cell2 == null) {
                    ((LinearLayout)convertView).removeViewAt(2);
                    Logger.logDebug("getView - cell2 removed"); //NON-NLS
                }

                if(((LinearLayout)convertView).getChildCount() == 2 && holder.cell1 == null) {
                    ((LinearLayout)convertView).removeViewAt(1);
                    Logger.logDebug("getView - cell1 removed"); //NON-NLS
                }

                // Missing cells are added back in increasing index order, so each addView index is
                // at most the current child count. A cell's margin is set again whenever the cell
                // is re-added.
                if(holder.cell1 != null && ((LinearLayout)convertView).getChildCount() < 2) {
                    ((LinearLayout)convertView).addView(holder.cell1, 1);
                    ((LinearLayout.LayoutParams)holder.cell1.getLayoutParams()).width = cellWidth;
                    ((LinearLayout.LayoutParams)holder.cell1.getLayoutParams()).height = cellHeight;
                    ((LinearLayout.LayoutParams)holder.cell1.getLayoutParams()).setMargins(GalleryThumbsFragment.this.gridSpacing, 0, 0, 0);
                    Logger.logDebug("getView - cell1 added"); //NON-NLS
                }

                if(holder.cell2 != null && ((LinearLayout)convertView).getChildCount() < 3) {
                    ((LinearLayout)convertView).addView(holder.cell2, 2);
                    ((LinearLayout.LayoutParams)holder.cell2.getLayoutParams()).width = cellWidth;
                    ((LinearLayout.LayoutParams)holder.cell2.getLayoutParams()).height = cellHeight;
                    ((LinearLayout.LayoutParams)holder.cell2.getLayoutParams()).setMargins(GalleryThumbsFragment.this.gridSpacing, 0, 0, 0);
                }

                if(holder.cell3 != null && ((LinearLayout)convertView).getChildCount() < 4) {
                    ((LinearLayout)convertView).addView(holder.cell3, 3);
                    ((LinearLayout.LayoutParams)holder.cell3.getLayoutParams()).width = cellWidth;
                    ((LinearLayout.LayoutParams)holder.cell3.getLayoutParams()).height = cellHeight;
                    ((LinearLayout.LayoutParams)holder.cell3.getLayoutParams()).setMargins(GalleryThumbsFragment.this.gridSpacing, 0, 0, 0);
                }
            } else {
                GalleryThumbsFragment.GalleryThumbsAdapter.News4CellsHolder holder = new GalleryThumbsFragment.GalleryThumbsAdapter.News4CellsHolder();
                holder.cell0 = this.getCellView(pos0, item0, imgWidth, imgHeight, (View)null);
                holder.cell1 = pos1 > 0?this.getCellView(pos1, item1, imgWidth, imgHeight, (View)null):null;
                holder.cell2 = pos2 > 0?this.getCellView(pos2, item2, imgWidth, imgHeight, (View)null):null;
                holder.cell3 = pos3 > 0?this.getCellView(pos3, item3, imgWidth, imgHeight, (View)null):null;
                convertView = new LinearLayout(GalleryThumbsFragment.this.getActivity());
                // Rows have padding on the left, top and right but none at the bottom. The footer
                // spacer supplies the gap below the last row.
                convertView.setPadding(GalleryThumbsFragment.this.gridSpacing, GalleryThumbsFragment.this.gridSpacing, GalleryThumbsFragment.this.gridSpacing, 0);
                convertView.setTag(holder);
                ((LinearLayout)convertView).addView(holder.cell0, 0);
                ((LinearLayout.LayoutParams)holder.cell0.getLayoutParams()).width = cellWidth;
                ((LinearLayout.LayoutParams)holder.cell0.getLayoutParams()).height = cellHeight;
                ((LinearLayout.LayoutParams)holder.cell0.getLayoutParams()).setMargins(0, 0, 0, 0);
                Logger.logDebug("getView - cell0 added"); //NON-NLS
                if(holder.cell1 != null) {
                    ((LinearLayout)convertView).addView(holder.cell1, 1);
                    ((LinearLayout.LayoutParams)holder.cell1.getLayoutParams()).width = cellWidth;
                    ((LinearLayout.LayoutParams)holder.cell1.getLayoutParams()).height = cellHeight;
                    ((LinearLayout.LayoutParams)holder.cell1.getLayoutParams()).setMargins(GalleryThumbsFragment.this.gridSpacing, 0, 0, 0);
                    Logger.logDebug("getView - cell1 added"); //NON-NLS
                }

                if(holder.cell2 != null) {
                    ((LinearLayout)convertView).addView(holder.cell2, 2);
                    ((LinearLayout.LayoutParams)holder.cell2.getLayoutParams()).width = cellWidth;
                    ((LinearLayout.LayoutParams)holder.cell2.getLayoutParams()).height = cellHeight;
                    ((LinearLayout.LayoutParams)holder.cell2.getLayoutParams()).setMargins(GalleryThumbsFragment.this.gridSpacing, 0, 0, 0);
                    Logger.logDebug("getView - cell2 added"); //NON-NLS
                }

                if(holder.cell3 != null) {
                    ((LinearLayout)convertView).addView(holder.cell3, 3);
                    ((LinearLayout.LayoutParams)holder.cell3.getLayoutParams()).width = cellWidth;
                    ((LinearLayout.LayoutParams)holder.cell3.getLayoutParams()).height = cellHeight;
                    ((LinearLayout.LayoutParams)holder.cell3.getLayoutParams()).setMargins(GalleryThumbsFragment.this.gridSpacing, 0, 0, 0);
                    Logger.logDebug("getView - cell3 added"); //NON-NLS
                }
            }

            return convertView;
        }

        public View get3CellsView(final int rowPosition, RowItem<MediaItem> rowItem, View convertView) {
            final int pos0 = rowItem.getCellPosAt(0);
            final int pos1 = rowItem.getCellPosAt(1);
            final int pos2 = rowItem.getCellPosAt(2);
            MediaItem item0 = rowItem.getCellAt(0);
            MediaItem item1 = rowItem.getCellAt(1);
            MediaItem item2 = rowItem.getCellAt(2);
            Logger.logDebug("getView - row:" + rowPosition + " - pos0:" + pos0 + " & pos1:" + pos1 + " & pos2:" + pos2); //NON-NLS
            int imgWidth = rowItem.getImgWidth();
            int imgHeight = rowItem.getImgHeight();
            int cellWidth = rowItem.getCellWidth();
            int cellHeight = rowItem.getCellHeight();
            if(convertView != null && convertView.getTag() instanceof GalleryThumbsFragment.GalleryThumbsAdapter.News3CellsHolder) {
                GalleryThumbsFragment.GalleryThumbsAdapter.News3CellsHolder holder = (GalleryThumbsFragment.GalleryThumbsAdapter.News3CellsHolder)convertView.getTag();
                holder.cell0 = this.getCellView(pos0, item0, imgWidth, imgHeight, holder.cell0);
                holder.cell1 = pos1 > 0?this.getCellView(pos1, item1, imgWidth, imgHeight, holder.cell1):null;
                holder.cell2 = pos2 > 0?this.getCellView(pos2, item2, imgWidth, imgHeight, holder.cell2):null;
                convertView.setTag(holder);
                // Removal runs from the highest index down here as well, so the indexes stay
                // valid. For example, a 3-child row bound to a 1-item row loses child 2 and then
                // child 1.
                if(((RelativeLayout)convertView).getChildCount() == 3 && holder.cell2 == null) {
                    ((RelativeLayout)convertView).removeViewAt(2);
                    Logger.logDebug("getView - cell2 removed"); //NON-NLS
                }

                if(((RelativeLayout)convertView).getChildCount() == 2 && holder.cell1 == null) {
                    ((RelativeLayout)convertView).removeViewAt(1);
                    Logger.logDebug("getView - cell1 removed"); //NON-NLS
                }

                if(holder.cell1 != null && ((RelativeLayout)convertView).getChildCount() < 2) {
                    ((RelativeLayout)convertView).addView(holder.cell1, 1);
                    ((RelativeLayout.LayoutParams)holder.cell1.getLayoutParams()).width = cellWidth;
                    ((RelativeLayout.LayoutParams)holder.cell1.getLayoutParams()).height = cellHeight;
                    ((RelativeLayout.LayoutParams)holder.cell1.getLayoutParams()).addRule(14);
                    Logger.logDebug("getView - cell1 added"); //NON-NLS
                }

                if(holder.cell2 != null && ((RelativeLayout)convertView).getChildCount() < 3) {
                    ((RelativeLayout)convertView).addView(holder.cell2, 2);
                    ((RelativeLayout.LayoutParams)holder.cell2.getLayoutParams()).width = cellWidth;
                    ((RelativeLayout.LayoutParams)holder.cell2.getLayoutParams()).height = cellHeight;
                    ((RelativeLayout.LayoutParams)holder.cell2.getLayoutParams()).addRule(11);
                    Logger.logDebug("getView - cell2 added"); //NON-NLS
                }
            } else {
                GalleryThumbsFragment.GalleryThumbsAdapter.News3CellsHolder holder = new GalleryThumbsFragment.GalleryThumbsAdapter.News3CellsHolder();
                holder.cell0 = this.getCellView(pos0, item0, imgWidth, imgHeight, (View)null);
                holder.cell1 = pos1 > 0?this.getCellView(pos1, item1, imgWidth, imgHeight, (View)null):null;
                holder.cell2 = pos2 > 0?this.getCellView(pos2, item2, imgWidth, imgHeight, (View)null):null;
                convertView = new RelativeLayout(GalleryThumbsFragment.this.getActivity());
                convertView.setPadding(GalleryThumbsFragment.this.gridSpacing, GalleryThumbsFragment.this.gridSpacing, GalleryThumbsFragment.this.gridSpacing, 0);
                convertView.setTag(holder);
                ((RelativeLayout)convertView).addView(holder.cell0, 0);
                ((RelativeLayout.LayoutParams)holder.cell0.getLayoutParams()).width = cellWidth;
                ((RelativeLayout.LayoutParams)holder.cell0.getLayoutParams()).height = cellHeight;
                ((RelativeLayout.LayoutParams)holder.cell0.getLayoutParams()).addRule(9);
                Logger.logDebug("getView - cell0 added"); //NON-NLS
                if(holder.cell1 != null) {
                    ((RelativeLayout)convertView).addView(holder.cell1, 1);
                    ((RelativeLayout.LayoutParams)holder.cell1.getLayoutParams()).width = cellWidth;
                    ((RelativeLayout.LayoutParams)holder.cell1.getLayoutParams()).height = cellHeight;
                    ((RelativeLayout.LayoutParams)holder.cell1.getLayoutParams()).addRule(14);
                    Logger.logDebug("getView - cell1 added"); //NON-NLS
                }

                if(holder.cell2 != null) {
                    ((RelativeLayout)convertView).addView(holder.cell2, 2);
                    ((RelativeLayout.LayoutParams)holder.cell2.getLayoutParams()).width = cellWidth;
                    ((RelativeLayout.LayoutParams)holder.cell2.getLayoutParams()).height = cellHeight;
                    ((RelativeLayout.LayoutParams)holder.cell2.getLayoutParams()).addRule(11);
                    Logger.logDebug("getView - cell2 added"); //NON-NLS
                }
            }

            return convertView;
        }

        public abstract View getCellView(int position, MediaItem item, int imgWidth, int imgHeight, View convertView);

        private class News4CellsHolder {
            View cell0;
            View cell1;
            View cell2;
            View cell3;

            private News4CellsHolder() {
            }
        }

        private class News3CellsHolder {
            View cell0;
            View cell1;
            View cell2;

            private News3CellsHolder() {
            }
        }
    }

    private class GalleryThumbsAdapterPhone extends GalleryThumbsFragment.GalleryThumbsAdapter {
        private GalleryThumbsAdapterPhone() {
            super();
        }

        /**
         * A recycled cell is cleared before loading, so it never shows the previous thumbnail
         * while the new one loads. Its size is reset for the current row. If the URL is empty, the
         * image stays blank.
         */
        public View getCellView(final int position, MediaItem item, int imgWidth, int imgHeight, View convertView) {
            View view;
            GalleryThumbsFragment.GalleryThumbsAdapterPhone.ViewHolder viewHolder;
            if(convertView == null) {
                viewHolder = new GalleryThumbsFragment.GalleryThumbsAdapterPhone.ViewHolder();
                view = GalleryThumbsFragment.this.getActivity().getLayoutInflater().inflate(R.layout.gallery_thumbs_image, (ViewGroup)null);
                viewHolder.img = (ImageView)view.findViewById(R.id.thumbImage);
                viewHolder.imgVideoOverlay = (ImageView)view.findViewById(R.id.imgVideoOverlay);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (GalleryThumbsFragment.GalleryThumbsAdapterPhone.ViewHolder)convertView.getTag();
            }

            viewHolder.img.setImageDrawable(null);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.img.getLayoutParams();
            params.width = imgWidth;
            params.height = imgHeight;
            viewHolder.img.setLayoutParams(params);
            // The video overlay appears for every media type not starting with "image/".
            viewHolder.imgVideoOverlay.setVisibility(item.getMediaType().startsWith("image/")?View.GONE:View.VISIBLE); //NON-NLS
            String imageURL = VerveUtils.getThumbUrl(item, imgWidth, imgHeight, false);
            if(imageURL != null && imageURL.length() != 0) {
                ImageLoader.getInstance(GalleryThumbsFragment.this.getActivity()).setImage(viewHolder.img, imageURL);
            }

            // The listener is replaced on every bind, so a recycled cell opens its current
            // position.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GalleryThumbsFragment.this.onThumbClicked(position);
                }
            });
            return view;
        }

        private class ViewHolder {
            public ImageView img;
            public ImageView imgVideoOverlay;

            private ViewHolder() {
            }
        }
    }

    private class GalleryThumbsAdapterTablet extends GalleryThumbsFragment.GalleryThumbsAdapter {
        private GalleryThumbsAdapterTablet() {
            super();
        }

        public View getCellView(final int position, MediaItem item, int imgWidth, int imgHeight, View convertView) {
            String caption;
            View view;
            GalleryThumbsFragment.GalleryThumbsAdapterTablet.ViewHolder viewHolder;
            if(convertView == null) {
                viewHolder = new GalleryThumbsFragment.GalleryThumbsAdapterTablet.ViewHolder();
                view = GalleryThumbsFragment.this.getActivity().getLayoutInflater().inflate(R.layout.tablet_gallery_thumbs_image, (ViewGroup)null);
                viewHolder.img = (ImageView)view.findViewById(R.id.thumbImage);
                viewHolder.imgVideoOverlay = (ImageView)view.findViewById(R.id.imgVideoOverlay);
                viewHolder.title = (TextView)view.findViewById(R.id.title);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (GalleryThumbsFragment.GalleryThumbsAdapterTablet.ViewHolder)convertView.getTag();
            }

            caption = item.getCaption();
            // A caption shorter than two characters is shown as empty text.
            viewHolder.title.setText(caption != null && caption.length() >= 2?caption:"");
            // Only details mode sets this background.
            if(GalleryThumbsFragment.this.fragmentMode == GalleryThumbsFragment.FragmentMode.IN_DETAILS_ACTIVITY) {
                viewHolder.title.setBackgroundResource(R.color.appv2_article_gallery_thumb_title_background);
            }

            viewHolder.img.setImageDrawable(null);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.img.getLayoutParams();
            params.width = imgWidth;
            params.height = imgHeight;
            viewHolder.img.setLayoutParams(params);
            viewHolder.imgVideoOverlay.setVisibility(item.getMediaType().startsWith("image/")?View.GONE:View.VISIBLE); //NON-NLS
            String imageURL = VerveUtils.getThumbUrl(item, imgWidth, imgHeight, false);
            if(imageURL != null && imageURL.length() != 0) {
                ImageLoader.getInstance(GalleryThumbsFragment.this.getActivity()).setImage(viewHolder.img, imageURL);
            }

            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GalleryThumbsFragment.this.onThumbClicked(position);
                }
            });
            return view;
        }

        private class ViewHolder {
            public ImageView img;
            public ImageView imgVideoOverlay;
            public TextView title;

            private ViewHolder() {
            }
        }
    }
}
