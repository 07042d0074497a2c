/*
 * Shows the media of one content item as a scrolling grid of thumbnails, built as a ListView in
 * which each row is a layout holding three or four cells. onVCreateView picks one of three modes
 * from the hosting activity, fixes the grid geometry once, and adds an article header WebView in
 * details mode plus a spacer footer. onVResume then calls refreshData, which either fetches saved
 * photos through the content API, with results arriving in the MediaListener callbacks, or uses
 * media already held in the content cache. The adapter regroups the flat media list into rows on
 * every notifyDataSetChanged, while a phone or tablet subclass builds each cell, and a tap on a
 * cell opens MixedMediaActivity at that position.
 */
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
 * Receives saved-photo results through MediaListener; only onMediaRecieved and onMediaFailed act,
 * and the two full-image callbacks are left empty.
 */
public class GalleryThumbsFragment extends VerveFragment implements MediaListener {
    /**
     * Argument key for the index into the cached content item list; the cache key itself goes
     * under a separate key, which the ContentCacheHandler built in onVCreateView reads back.
     */
    private static final String INTENT_CONTENT_ITEM_POSITION = "GalleryThumbsFragment.ContentItemPosition";
    private GalleryThumbsAdapter thumbsAdapter;
    private ListView listThumbs;
    private ContentItem contentItem;
    /**
     * Set by calcDimensions to 3 in portrait or 4 in landscape; notifyDataSetChanged builds rows
     * only for these two values.
     */
    private int gridNumOfColumns;
    /**
     * Pixel sizes set once by calcDimensions and copied into every RowItem; the cell width equals
     * the image width, and the cell height is measured from a sample cell.
     */
    private int gridSpacing;
    private int gridCellWidth;
    private int gridCellHeight;
    private int gridCellImgWidth;
    private int gridCellImgHeight;
    /**
     * Time of the last refreshView; onVResume compares it with the saved-photos change time to
     * decide whether to fetch again.
     */
    private Date lastUpdate;
    private DisplayBlock displayBlock;
    /**
     * Millisecond timestamp of the last accepted header link tap, used to drop a further tap that
     * comes within 600 ms of it.
     */
    private long lastOnClickEvent = 0L;
    /**
     * Set on the first thumbnail tap and cleared only in onVResume after a pause, so further taps
     * are ignored until the user comes back from the media screen.
     */
    private boolean isPausedForMixedMediaScreen = false;
    /**
     * Separates the first resume, which always loads data, from later resumes, which reload only
     * in saved-photos mode.
     */
    private boolean isPaused = false;
    private boolean isLandscape;
    /**
     * True from the moment the header HTML starts loading until onPageFinished; while it is set,
     * setContentShown(true) is refused, so the grid doesn't appear under an empty header.
     */
    private boolean isHeaderLoading = false;
    /**
     * Starts as true so that the first setContentShown(false) in refreshData is not skipped as a
     * no-op.
     */
    private boolean contentShown = true;
    private View progressContainer;
    private View contentContainer;
    private ContentCacheHandler contentCacheHandler;
    /**
     * Set by onConfigurationChanged and never cleared in this class; callers read it through
     * wasConfigurationChange().
     */
    private boolean wasConfigurationChange;
    private FragmentMode fragmentMode;

    /**
     * Packs the list position and the content cache key into the arguments; onVCreateView reads
     * both back, and the position defaults to 0 when absent.
     */
    public static GalleryThumbsFragment newInstance(int contentItemPosition, String contentCacheKey) {
        GalleryThumbsFragment f = new GalleryThumbsFragment();
        Bundle args = new Bundle();
        args.putInt(INTENT_CONTENT_ITEM_POSITION, contentItemPosition);
        args.putString("ContentApiManager.VerveActivityCacheId", contentCacheKey);
        f.setArguments(args);
        return f;
    }

    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the key stored by newInstance, so getContentCache below resolves against the
        // cache entry chosen when the fragment was created.
        contentCacheHandler = new ContentCacheHandler() {
            public String getContentCacheKey() {
                return getArguments().getString("ContentApiManager.VerveActivityCacheId");
            }
        };
        lastUpdate = new Date();
        // The orientation is read once here, so the column count and cell sizes are fixed for the
        // life of this view.
        isLandscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Inside NavigationActivity the fragment lists saved photos under an empty titled item.
        // Any other host reads the item at the given position from the content cache: a
        // GalleryThumbsActivity host gets the plain grid, and every other host gets the details
        // layout with an article header.
        if(getActivity() instanceof NavigationActivity) {
            displayBlock = ((NavigationActivity)getActivity()).getContentFragmentDisplayBlock();
            contentItem = createEmptyContentItemForSavedPhotos();
            fragmentMode = FragmentMode.IN_NAVIGATION_ACTIVITY_SAVED;
        } else {
            ContentApiManager.ContentCache contentCache = contentCacheHandler.getContentCache();
            displayBlock = contentCache.getDisplayBlock();
            // The position indexes the list returned by the content cache; getInt falls back to 0
            // when the argument is missing.
            contentItem = contentCache.getContentItems().get(getArguments().getInt(INTENT_CONTENT_ITEM_POSITION, 0));
            fragmentMode = getActivity() instanceof GalleryThumbsActivity?FragmentMode.IN_GALLERY_THUMBS_ACTIVITY:FragmentMode.IN_DETAILS_ACTIVITY;
        }

        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.gallery_thumbs_fragment, null);
        progressContainer = view.findViewById(R.id.progressContainer);
        contentContainer = view.findViewById(R.id.contentContainer);
        listThumbs = (ListView)view.findViewById(R.id.listThumbs);
        TextView empty = (TextView)view.findViewById(R.id.listEmpty);
        // In details mode the empty label is hidden and never set as the empty view. A
        // gallery with no media then shows only the article header.
        if(fragmentMode == FragmentMode.IN_DETAILS_ACTIVITY) {
            listThumbs.setBackgroundResource(R.color.solid_white);
            empty.setVisibility(View.GONE);
        } else {
            listThumbs.setEmptyView(empty);
        }

        // The adapter must exist before calcDimensions runs, because that method measures a sample
        // cell built by the adapter.
        if(VerveUtils.isTablet()) {
            thumbsAdapter = new GalleryThumbsAdapterTablet();
        } else {
            thumbsAdapter = new GalleryThumbsAdapterPhone();
        }

        // Order matters here: the cell sizes feed every row, gridSpacing feeds the footer height,
        // and the header and footer are added before refreshData sets the adapter, which older
        // platform versions require for addHeaderView.
        calcDimensions();
        initGalleryHeader();
        initGalleryFooter();
        ImageLoader.getInstance(getActivity()).suspendOnScroll(listThumbs);
        view.setTag(getTag());
        return view;
    }

    /**
     * Records that a configuration change reached this fragment; the cell sizes and column count
     * are not recomputed here.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        wasConfigurationChange = true;
    }

    /**
     * Saved photos have no content item from the cache, so a titled item with an empty body holds
     * the fetched media list, which onMediaRecieved or onMediaFailed fills later.
     */
    private ContentItem createEmptyContentItemForSavedPhotos() {
        ContentItem item = new ContentItem();
        item.setTitle(getString(R.string.saved_photos));
        item.setBody(""); //NON-NLS
        return item;
    }

    /**
     * Shares out the screen width that is left after the column+1 gaps among the columns, rounding
     * up. For a 1080 px portrait screen and 27 px spacing: (1080 − 4·27)/3 = 324 px wide and
     * 324/4·3 = 243 px high. Landscape uses 16:9, so 1920 px with 4 columns gives ceil(1785/4) =
     * 447 by 251.
     */
    private void calcDimensions() {
        int screenWidth = VerveUtils.getScreenWidth(getActivity());
        gridSpacing = VerveUtils.pixFromDip(9, getActivity());
        gridNumOfColumns = isLandscape?4:3;
        gridCellImgWidth = (int) Math.ceil((double) (screenWidth - (gridNumOfColumns + 1) * gridSpacing) / gridNumOfColumns);
        gridCellImgHeight = isLandscape ? (int) (gridCellImgWidth / 16.0 * 9.0) : (int) (gridCellImgWidth / 4.0 * 3.0);
        gridCellWidth = gridCellImgWidth;
        // measure a sample two-line cell to get the row height
        MediaItem fakeItem = new MediaItem();
        fakeItem.setCaption("line1\nline2"); //NON-NLS
        fakeItem.setMediaType("image"); //NON-NLS
        // Built with a null convertView, so this is a fresh cell. On tablets the two-line caption
        // makes the measured height include the title area, and every row then uses that one
        // height whatever its captions are.
        View gridCell = thumbsAdapter.getCellView(0, fakeItem, gridCellImgWidth, gridCellImgHeight, null);
        gridCell.setLayoutParams(new RelativeLayout.LayoutParams(gridCellWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // An exact width with an unbounded height lets the cell report its natural height for that
        // width.
        gridCell.measure(View.MeasureSpec.makeMeasureSpec(gridCellWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        gridCellHeight = gridCell.getMeasuredHeight();
    }

    /**
     * Swaps the progress and content containers with fade animations. Nothing happens when the
     * state is already as requested, and showing is refused while the header is loading, though
     * hiding is always allowed. onPageFinished retries the show once the header is ready.
     */
    private void setContentShown(boolean shown) {
        if(contentShown != shown && (!shown || !isHeaderLoading)) {
            contentShown = shown;
            if(shown) {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_out));
                progressContainer.setVisibility(View.GONE);
				contentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_in));
                contentContainer.setVisibility(View.VISIBLE);
            } else {
                progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_in));
                progressContainer.setVisibility(View.VISIBLE);
				contentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_out));
                contentContainer.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The first resume loads data in every mode. Later resumes, after onVPause, re-enable
     * thumbnail taps and fetch again only in saved-photos mode, and only when the saved photos
     * changed after lastUpdate.
     */
    public void onVResume() {
        super.onVResume();
        if(!isPaused) {
            refreshData();
        } else {
            isPaused = isPausedForMixedMediaScreen = false;
            if(fragmentMode == FragmentMode.IN_NAVIGATION_ACTIVITY_SAVED && lastUpdate.getTime() < SettingsManager.getInstance().getSavedPhotosLastChange()) {
                Logger.logDebug("refresh content for block: " + displayBlock.getName() + " [last refresh: " + lastUpdate + "] [last change: " + new Date(SettingsManager.getInstance().getSavedPhotosLastChange()) + "]"); //NON-NLS
                refreshData();
            }
        }

    }

    public void onVPause() {
        super.onVPause();
        isPaused = true;
    }

    /**
     * Rebuilds the rows through the adapter's overridden notifyDataSetChanged, then stamps the
     * time that onVResume compares against.
     */
    public void refreshView() {
        thumbsAdapter.notifyDataSetChanged();
        lastUpdate = new Date();
    }

    /**
     * Hides the grid behind the progress view. It then either starts an asynchronous saved-photos
     * fetch, whose result arrives in onMediaRecieved or onMediaFailed, or shows the media already
     * held by contentItem straight away.
     */
    public void refreshData() {
        setContentShown(false);
        switch(fragmentMode) {
            case IN_NAVIGATION_ACTIVITY_SAVED:
                VerveApplication.getInstance().getCAPI().getMedia(this, true);
                return;
            case IN_GALLERY_THUMBS_ACTIVITY:
            case IN_DETAILS_ACTIVITY:
                onContentAlreadyLoaded();
                return;
            default:
        }
    }

    /**
     * Skipped when the fragment is detached, since getActivity() then returns null.
     */
    private void onContentAlreadyLoaded() {
        if(getActivity() != null) {
            listThumbs.setAdapter(thumbsAdapter);
            setContentShown(true);
            refreshView();
        }

    }

    public void onFullImagePathRecieved(String imagePath) {
    }

    public void onFullImagePathFailed(Exception e) {
    }

    /**
     * Reports the error in a dialog and sets an empty media list, so the grid renders zero rows;
     * outside details mode the empty label then shows.
     */
    public void onMediaFailed(VerveError verveError) {
        if(getActivity() != null) {
            VerveUtils.showDialogOK(getActivity().getString(R.string.error_title), VerveUtils.getErrorString(verveError, getActivity()), getActivity());
            contentItem.setMediaItems(new ArrayList<MediaItem>(0));
            listThumbs.setAdapter(thumbsAdapter);
            setContentShown(true);
            refreshView();
        }

    }

    /**
     * Stores the fetched list in the saved-photos item and sets the adapter; refreshView then
     * regroups the list into rows.
     */
    public void onMediaRecieved(List<MediaItem> mediaItems) {
        if(getActivity() != null) {
            contentItem.setMediaItems(mediaItems);
            listThumbs.setAdapter(thumbsAdapter);
            setContentShown(true);
            refreshView();
        }

    }

    /**
     * The position is the index into contentItem's media list, as captured by the cell's click
     * listener when the cell was last bound.
     */
    private void onThumbClicked(int position) {
        if(isPausedForMixedMediaScreen) {
            Logger.logDebug("Ignored double click on item");
        } else {
            isPausedForMixedMediaScreen = true;
            boolean startVideoPlay = false;
            MediaItem mediaItem = contentItem.getMediaItems().get(position);
            // For media that isn't an image, the video flag is set only when the content item
            // yields a video media item; the media screen opens at the tapped position either way.
            if(!mediaItem.getMediaType().startsWith("image/")) { //NON-NLS
                MediaItem videoItem = VerveUtils.getVideoMediaItem(getActivity(), contentItem);
                if(videoItem != null) {
                    startVideoPlay = true;
                }
            }

            // The intent gets the display block, the whole content item and the tapped index.
            Intent intent = MixedMediaActivity.createIntent(displayBlock, contentItem, position, startVideoPlay, getActivity());
            startActivity(intent);
        }
    }

    /**
     * Details mode only: fills an HTML template from assets and loads it into a WebView that is
     * added as the list header, so the article text scrolls together with the thumbnails.
     */
    private void initGalleryHeader() {
        if(fragmentMode == FragmentMode.IN_DETAILS_ACTIVITY) {
            WebView headerWebView = new WebView(getActivity());
            VerveUtils.handleLollipopWebViewChanges(headerWebView);
            headerWebView.setId(R.id.webView);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            headerWebView.setLayoutParams(lp);
            headerWebView.setBackgroundResource(R.color.appv2_article_background);
            headerWebView.setHorizontalScrollBarEnabled(true);
            headerWebView.setVerticalScrollBarEnabled(false);
            headerWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            headerWebView.getSettings().setUseWideViewPort(false);
            headerWebView.getSettings().setBuiltInZoomControls(false);
            headerWebView.getSettings().setJavaScriptEnabled(true);
            headerWebView.getSettings().setDefaultFontSize(SettingsManager.getInstance().getFontSize().getWebSize());
            headerWebView.setWebViewClient(new HeaderWebViewClient());
            String html = VerveUtils.readAsset("v2_gallery_header.html");
            // Each placeholder is a plain string replacement that covers every occurrence; a
            // placeholder missing from the template is simply left unchanged.
            html = html.replace("###DEVICETYPE###", VerveUtils.isTablet()? "tablet":"phone"); //NON-NLS
            html = html.replace("###DEVICEMODEL###", VerveUtils.getDeviceName());
            String htmlBadge = "";
            // Premium takes priority over sponsored. An item with neither, or one whose badge
            // asset or premium text is missing, gets an empty badge.
            if(contentItem.isPremium()) {
                htmlBadge = VerveUtils.readAsset("v2_premium_badge.html");
                String premiumBadgeText = getString(R.string.premium_content);
                if(htmlBadge != null && !VerveUtils.isNullOrEmpty(premiumBadgeText)) {
                    htmlBadge = htmlBadge.replace("###PREMIUM###", premiumBadgeText);
                    // Strips the unit and a trailing .0 from the dimension string, so a value of
                    // 14.0sp becomes 14.
                    htmlBadge = htmlBadge.replace("###PREMIUM_SIZE###", getString(R.dimen.news_premium_textview_textSize).replace("sp", "").replace(".0", ""));
                    // Masking with 0xFFFFFF drops the alpha byte, and %06X pads the result to six
                    // hex digits, so a color of 0xFF00A0E0 becomes #00A0E0.
                    htmlBadge = htmlBadge.replace("###PREMIUM_BACKGROUND###", String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.news_premium_text_background)));
                    htmlBadge = htmlBadge.replace("###PREMIUM_COLOR###", String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.news_premium_text_textColor)));
                } else {
                    htmlBadge = "";
                }
            } else if(contentItem.isSponsored()) {
                htmlBadge = VerveUtils.readAsset("v2_sponsored_badge.html");
                if(htmlBadge != null) {
                    htmlBadge = htmlBadge.replace("###SPONSORED###", getString(R.string.sponsored_content));
                    htmlBadge = htmlBadge.replace("###SPONSORED_SIZE###", getString(R.dimen.news_sponsored_textview_textSize).replace("sp", "").replace(".0", ""));
                    htmlBadge = htmlBadge.replace("###SPONSORED_BACKGROUND###", String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.news_sponsored_text_background)));
                    htmlBadge = htmlBadge.replace("###SPONSORED_COLOR###", String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.news_sponsored_text_textColor)));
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
            // The title and story link are HTML-escaped, while the body is inserted as markup; any
            // null field becomes an empty string.
            html = html.replace("###TITLE###", contentItem.getTitle() != null?TextUtils.htmlEncode(contentItem.getTitle()):""); //NON-NLS
            html = html.replace("###BODY###", contentItem.getBody() != null?contentItem.getBody():""); //NON-NLS
            html = html.replace("###PUBDATE###", contentItem.getPubDate() != null?VerveUtils.formatNewsPubDate(contentItem.getPubDate()):""); //NON-NLS
            html = html.replace("###STORYLINK###", contentItem.getLink() != null?TextUtils.htmlEncode(contentItem.getLink()):""); //NON-NLS
            // Set before loading starts, so the grid stays hidden until onPageFinished clears the
            // flag.
            isHeaderLoading = true;
            headerWebView.loadDataWithBaseURL(getString(R.string.template_base_url), html, "text/html", "utf-8", null); //NON-NLS
            listThumbs.addHeaderView(headerWebView);
        }

    }

    /**
     * Each row pads its top but not its bottom, so this spacer of gridSpacing height gives the
     * last row the same gap below it.
     */
    private void initGalleryFooter() {
        View footer = new View(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gridSpacing);
        footer.setLayoutParams(lp);
        listThumbs.addFooterView(footer);
    }

    public boolean wasConfigurationChange() {
        return wasConfigurationChange;
    }

    /**
     * Fixed in onVCreateView from the hosting activity; selects the data source in refreshData and
     * the header, empty-view and background handling.
     */
    private enum FragmentMode {
        IN_NAVIGATION_ACTIVITY_SAVED,
        IN_GALLERY_THUMBS_ACTIVITY,
        IN_DETAILS_ACTIVITY;
    }

    public class HeaderWebViewClient extends WebViewClient {
        /**
         * Always returns true, so the WebView itself never navigates. A tap within 600 ms of the
         * last accepted one is dropped and file URLs are ignored. Any other URL is reported, then
         * sent on: tel to the dialer, sms or smsto to the messaging app, and anything else to
         * InterAppLinkHandler, with the browser as the fallback when no article matches.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            long now = new Date().getTime();
            if(now - lastOnClickEvent <= 600L) {
                Logger.logDebug("Ignored double click on link");
            } else {
                // Updated only for accepted taps. With taps at 0, 400 and 700 ms, the tap at 400
                // is dropped, and the tap at 700 is accepted because it comes more than 600 ms
                // after the tap at 0.
                lastOnClickEvent = now;
                if(url.startsWith("file://")) { //NON-NLS
                    Logger.logDebug("Disabled loading of: " + url);
                } else {
                    VerveApplication.getInstance().getCAPI().reportStaticLinking(displayBlock, contentItem, url, null);
                    if(url.startsWith("tel:")) { //NON-NLS
                        ShareManager.getInstance().openDialer(url, getActivity());
                    } else if(!url.startsWith("sms:") && !url.startsWith("smsto:")) { //NON-NLS
                        InterAppLinkHandler interAppLinkHandler = new InterAppLinkHandler(contentItem.getLink(), url, getActivity());
                        interAppLinkHandler.findArticle(new InterAppLinkingInterface() {
                            public void onArticleNotFound(String url) {
                                ShareManager.getInstance().openBrowser(url, getActivity());
                            }
                        });
                    } else {
                        ShareManager.getInstance().openSMSApp(url, getActivity());
                    }
                }
            }

            return true;
        }

        /**
         * Clears the loading flag first so that the following setContentShown(true) is not
         * refused; the show is skipped if the fragment has been detached.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            isHeaderLoading = false;
            if(getActivity() != null) {
                setContentShown(true);
            }

        }
    }

    /**
     * Puts three or four media items in each list row. rowItems is rebuilt from contentItem's
     * media on every notifyDataSetChanged, so getCount and getView reflect the latest list only
     * after that call.
     */
    private abstract class GalleryThumbsAdapter extends BaseAdapter {
        private List<RowItem<MediaItem>> rowItems;

        private GalleryThumbsAdapter() {
            rowItems = new ArrayList<RowItem<MediaItem>>();
        }

        /**
         * With 7 items in 3 columns, rows start at 0, 3 and 6 with 3, 3 and 1 cells. The start
         * index i advances by the number of cells taken, so only the last row can be short.
         */
        public void notifyDataSetChanged() {
            rowItems.clear();
            Logger.logDebug("notifyDataSetChanged - generate rows for getView"); //NON-NLS

            List<MediaItem> mediaItems = contentItem.getMediaItems();
            int i = 0;
            while(i < mediaItems.size()) {
                List<MediaItem> cells;
                if(gridNumOfColumns == 3) {
                    cells = new ArrayList<MediaItem>(3);
                    cells.add(mediaItems.get(i));
                    if(i + 1 < mediaItems.size()) {
                        cells.add(mediaItems.get(i + 1));
                    }

                    if(i + 2 < mediaItems.size()) {
                        cells.add(mediaItems.get(i + 2));
                    }

                    rowItems.add(new RowItem<MediaItem>(RowItem.RowType.ROW_WITH_3_CELLS, cells, i, gridCellWidth, gridCellHeight, gridCellImgWidth, gridCellImgHeight));
                    i += cells.size();
                    continue;
                }

                if(gridNumOfColumns == 4) {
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

                    rowItems.add(new RowItem<MediaItem>(RowItem.RowType.ROW_WITH_4_CELLS, cells, i, gridCellWidth, gridCellHeight, gridCellImgWidth, gridCellImgHeight));
                    i += cells.size();
                }
            }

            // The base call comes last, so the ListView redraws only after rowItems is complete.
            super.notifyDataSetChanged();
        }

        public int getCount() {
            return rowItems.size();
        }

        public Object getItem(int position) {
            return rowItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are never selectable as list items; each cell's own click listener handles taps
         * instead.
         */
        public boolean areAllItemsEnabled() {
            return false;
        }

        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Chooses the row builder by row type; each builder reuses convertView only when its tag
         * holds the matching holder class.
         */
        public View getView(final int rowPosition, View convertView, ViewGroup parent) {
            RowItem<MediaItem> rowItem = rowItems.get(rowPosition);
            View itemView;
            switch(rowItem.getRowType()) {
                case ROW_WITH_3_CELLS:
                    itemView = get3CellsView(rowPosition, rowItem, convertView);
                    break;
                case ROW_WITH_4_CELLS:
                    itemView = get4CellsView(rowPosition, rowItem, convertView);
                    break;
                default:
                    itemView = new View(getActivity());
            }

            return itemView;
        }

        /**
         * Places the cells side by side in a horizontal LinearLayout, with gridSpacing padding on
         * the sides and top and a left margin of gridSpacing on every cell except the first. Cells
         * 1 to 3 are built only when their position is positive; cell 0 is always built.
         */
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
            // Reusing a row: each holder cell goes back through getCellView, which reuses its view
            // or creates one if the slot was empty before. The row then drops trailing children
            // whose cell is now null and adds back any that are present again.
            if(convertView != null && convertView.getTag() instanceof News4CellsHolder) {
                News4CellsHolder holder = (News4CellsHolder)convertView.getTag();
                holder.cell0 = getCellView(pos0, item0, imgWidth, imgHeight, holder.cell0);
                holder.cell1 = pos1 > 0?getCellView(pos1, item1, imgWidth, imgHeight, holder.cell1):null;
                holder.cell2 = pos2 > 0?getCellView(pos2, item2, imgWidth, imgHeight, holder.cell2):null;
                holder.cell3 = pos3 > 0?getCellView(pos3, item3, imgWidth, imgHeight, holder.cell3):null;
                convertView.setTag(holder);
                // Removals go from the last child down, and each check reads the child count left
                // by the one before, so a row falling from four cells to one loses children 3, 2
                // and 1 in turn.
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

                // Re-adding runs upward by index, so a missing cell1 is inserted before cell2 and
                // cell3 are placed after it.
                if(holder.cell1 != null && ((LinearLayout)convertView).getChildCount() < 2) {
                    ((LinearLayout)convertView).addView(holder.cell1, 1);
                    ((LinearLayout.LayoutParams)holder.cell1.getLayoutParams()).width = cellWidth;
                    ((LinearLayout.LayoutParams)holder.cell1.getLayoutParams()).height = cellHeight;
                    ((LinearLayout.LayoutParams)holder.cell1.getLayoutParams()).setMargins(gridSpacing, 0, 0, 0);
                    Logger.logDebug("getView - cell1 added"); //NON-NLS
                }

                if(holder.cell2 != null && ((LinearLayout)convertView).getChildCount() < 3) {
                    ((LinearLayout)convertView).addView(holder.cell2, 2);
                    ((LinearLayout.LayoutParams)holder.cell2.getLayoutParams()).width = cellWidth;
                    ((LinearLayout.LayoutParams)holder.cell2.getLayoutParams()).height = cellHeight;
                    ((LinearLayout.LayoutParams)holder.cell2.getLayoutParams()).setMargins(gridSpacing, 0, 0, 0);
                }

                if(holder.cell3 != null && ((LinearLayout)convertView).getChildCount() < 4) {
                    ((LinearLayout)convertView).addView(holder.cell3, 3);
                    ((LinearLayout.LayoutParams)holder.cell3.getLayoutParams()).width = cellWidth;
                    ((LinearLayout.LayoutParams)holder.cell3.getLayoutParams()).height = cellHeight;
                    ((LinearLayout.LayoutParams)holder.cell3.getLayoutParams()).setMargins(gridSpacing, 0, 0, 0);
                }
            } else {
                // Fresh row: every cell view is created from scratch, then added in order with its
                // size and margin.
                News4CellsHolder holder = new News4CellsHolder();
                holder.cell0 = getCellView(pos0, item0, imgWidth, imgHeight, null);
                holder.cell1 = pos1 > 0?getCellView(pos1, item1, imgWidth, imgHeight, null):null;
                holder.cell2 = pos2 > 0?getCellView(pos2, item2, imgWidth, imgHeight, null):null;
                holder.cell3 = pos3 > 0?getCellView(pos3, item3, imgWidth, imgHeight, null):null;
                convertView = new LinearLayout(getActivity());
                convertView.setPadding(gridSpacing, gridSpacing, gridSpacing, 0);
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
                    ((LinearLayout.LayoutParams)holder.cell1.getLayoutParams()).setMargins(gridSpacing, 0, 0, 0);
                    Logger.logDebug("getView - cell1 added"); //NON-NLS
                }

                if(holder.cell2 != null) {
                    ((LinearLayout)convertView).addView(holder.cell2, 2);
                    ((LinearLayout.LayoutParams)holder.cell2.getLayoutParams()).width = cellWidth;
                    ((LinearLayout.LayoutParams)holder.cell2.getLayoutParams()).height = cellHeight;
                    ((LinearLayout.LayoutParams)holder.cell2.getLayoutParams()).setMargins(gridSpacing, 0, 0, 0);
                    Logger.logDebug("getView - cell2 added"); //NON-NLS
                }

                if(holder.cell3 != null) {
                    ((LinearLayout)convertView).addView(holder.cell3, 3);
                    ((LinearLayout.LayoutParams)holder.cell3.getLayoutParams()).width = cellWidth;
                    ((LinearLayout.LayoutParams)holder.cell3.getLayoutParams()).height = cellHeight;
                    ((LinearLayout.LayoutParams)holder.cell3.getLayoutParams()).setMargins(gridSpacing, 0, 0, 0);
                    Logger.logDebug("getView - cell3 added"); //NON-NLS
                }
            }

            return convertView;
        }

        /**
         * Uses a RelativeLayout instead: cell 0 aligns left, cell 1 is centered and cell 2 aligns
         * right, so the gaps come from the spare width rather than from margins. Removing and
         * re-adding follow the same order as in the four-cell row.
         */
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
            if(convertView != null && convertView.getTag() instanceof News3CellsHolder) {
                News3CellsHolder holder = (News3CellsHolder)convertView.getTag();
                holder.cell0 = getCellView(pos0, item0, imgWidth, imgHeight, holder.cell0);
                holder.cell1 = pos1 > 0?getCellView(pos1, item1, imgWidth, imgHeight, holder.cell1):null;
                holder.cell2 = pos2 > 0?getCellView(pos2, item2, imgWidth, imgHeight, holder.cell2):null;
                convertView.setTag(holder);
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
                    ((RelativeLayout.LayoutParams)holder.cell1.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                    Logger.logDebug("getView - cell1 added"); //NON-NLS
                }

                if(holder.cell2 != null && ((RelativeLayout)convertView).getChildCount() < 3) {
                    ((RelativeLayout)convertView).addView(holder.cell2, 2);
                    ((RelativeLayout.LayoutParams)holder.cell2.getLayoutParams()).width = cellWidth;
                    ((RelativeLayout.LayoutParams)holder.cell2.getLayoutParams()).height = cellHeight;
                    ((RelativeLayout.LayoutParams)holder.cell2.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    Logger.logDebug("getView - cell2 added"); //NON-NLS
                }
            } else {
                News3CellsHolder holder = new News3CellsHolder();
                holder.cell0 = getCellView(pos0, item0, imgWidth, imgHeight, null);
                holder.cell1 = pos1 > 0?getCellView(pos1, item1, imgWidth, imgHeight, null):null;
                holder.cell2 = pos2 > 0?getCellView(pos2, item2, imgWidth, imgHeight, null):null;
                convertView = new RelativeLayout(getActivity());
                convertView.setPadding(gridSpacing, gridSpacing, gridSpacing, 0);
                convertView.setTag(holder);
                ((RelativeLayout)convertView).addView(holder.cell0, 0);
                ((RelativeLayout.LayoutParams)holder.cell0.getLayoutParams()).width = cellWidth;
                ((RelativeLayout.LayoutParams)holder.cell0.getLayoutParams()).height = cellHeight;
                ((RelativeLayout.LayoutParams)holder.cell0.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                Logger.logDebug("getView - cell0 added"); //NON-NLS
                if(holder.cell1 != null) {
                    ((RelativeLayout)convertView).addView(holder.cell1, 1);
                    ((RelativeLayout.LayoutParams)holder.cell1.getLayoutParams()).width = cellWidth;
                    ((RelativeLayout.LayoutParams)holder.cell1.getLayoutParams()).height = cellHeight;
                    ((RelativeLayout.LayoutParams)holder.cell1.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                    Logger.logDebug("getView - cell1 added"); //NON-NLS
                }

                if(holder.cell2 != null) {
                    ((RelativeLayout)convertView).addView(holder.cell2, 2);
                    ((RelativeLayout.LayoutParams)holder.cell2.getLayoutParams()).width = cellWidth;
                    ((RelativeLayout.LayoutParams)holder.cell2.getLayoutParams()).height = cellHeight;
                    ((RelativeLayout.LayoutParams)holder.cell2.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    Logger.logDebug("getView - cell2 added"); //NON-NLS
                }
            }

            return convertView;
        }

        /**
         * Builds or refreshes one cell. convertView is either a previous cell from the same
         * subclass or null, and the row stores the returned view in its holder.
         */
        public abstract View getCellView(int position, MediaItem item, int imgWidth, int imgHeight, View convertView);

        /**
         * Tag of a reused four-cell row; a null field means that slot currently has no child view.
         */
        private class News4CellsHolder {
            View cell0;
            View cell1;
            View cell2;
            View cell3;
        }

        /**
         * Tag of a reused three-cell row, with the same null meaning as the four-cell holder.
         */
        private class News3CellsHolder {
            View cell0;
            View cell1;
            View cell2;
        }
    }

    /**
     * Phone cells show only the image and the video overlay; the caption is not used.
     */
    private class GalleryThumbsAdapterPhone extends GalleryThumbsAdapter {
        public View getCellView(final int position, MediaItem item, int imgWidth, int imgHeight, View convertView) {
            View view;
            ViewHolder viewHolder;
            if(convertView == null) {
                viewHolder = new ViewHolder();
                view = getActivity().getLayoutInflater().inflate(R.layout.gallery_thumbs_image, null);
                viewHolder.img = (ImageView)view.findViewById(R.id.thumbImage);
                viewHolder.imgVideoOverlay = (ImageView)view.findViewById(R.id.imgVideoOverlay);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // Clearing the drawable keeps a reused cell from showing the previous thumbnail while
            // the new one loads, or at all when no URL is found.
            viewHolder.img.setImageDrawable(null);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.img.getLayoutParams();
            params.width = imgWidth;
            params.height = imgHeight;
            viewHolder.img.setLayoutParams(params);
            // The overlay shows for any media type that doesn't start with image/, such as a video
            // type.
            viewHolder.imgVideoOverlay.setVisibility(item.getMediaType().startsWith("image/")?View.GONE:View.VISIBLE); //NON-NLS
            String imageURL = VerveUtils.getThumbUrl(item, imgWidth, imgHeight, false);
            if(imageURL != null && imageURL.length() != 0) {
                ImageLoader.getInstance(getActivity()).setImage(viewHolder.img, imageURL);
            }

            // The listener is replaced on every bind, so a reused cell opens the item at its
            // current position.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onThumbClicked(position);
                }
            });
            return view;
        }

        /**
         * Cached child views of one inflated cell, stored in that cell's tag.
         */
        private class ViewHolder {
            public ImageView img;
            public ImageView imgVideoOverlay;
        }
    }

    /**
     * Tablet cells add a caption title to what the phone cell shows.
     */
    private class GalleryThumbsAdapterTablet extends GalleryThumbsAdapter {
        public View getCellView(final int position, MediaItem item, int imgWidth, int imgHeight, View convertView) {
            String caption;
            View view;
            ViewHolder viewHolder;
            if(convertView == null) {
                viewHolder = new ViewHolder();
                view = getActivity().getLayoutInflater().inflate(R.layout.tablet_gallery_thumbs_image, null);
                viewHolder.img = (ImageView)view.findViewById(R.id.thumbImage);
                viewHolder.imgVideoOverlay = (ImageView)view.findViewById(R.id.imgVideoOverlay);
                viewHolder.title = (TextView)view.findViewById(R.id.title);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder)convertView.getTag();
            }

            caption = item.getCaption();
            // Captions shorter than two characters are shown blank, so a single letter displays as
            // nothing.
            viewHolder.title.setText(caption != null && caption.length() >= 2?caption:"");
            // The background is set only in details mode and is never reset, which holds because
            // fragmentMode never changes for a fragment.
            if(fragmentMode == FragmentMode.IN_DETAILS_ACTIVITY) {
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
                ImageLoader.getInstance(getActivity()).setImage(viewHolder.img, imageURL);
            }

            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onThumbClicked(position);
                }
            });
            return view;
        }

        private class ViewHolder {
            public ImageView img;
            public ImageView imgVideoOverlay;
            public TextView title;
        }
    }
}
