/*
 * Shows a swipeable pager of images and videos for one display block, with save and remove
 * buttons, captions, usage reporting and an optional paywall check. A caller builds the intent
 * with one of the two createIntent methods, which put the block and its content items into the
 * CAPI cache and pass only the cache key. onVCreate reads them back through a ContentCacheHandler,
 * sets one block-type flag and fills swipeItems either with one content item's media items or with
 * the content items themselves. GalleryAdapter renders each page as a WebView filled from an HTML
 * template. The shared position field tells every handler which page is current, and a play
 * request from a page goes through handleVideoPlay and a subtitle check before the player starts.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.TransparentPanel;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentApiManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentCacheHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.PageviewHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer.VideoPlayerParams;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer.VideoSubtitleTrackChecker;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.IsMediaSavedListener;
import com.vervewireless.capi.MediaItem;
import com.vervewireless.capi.MediaListener;
import com.vervewireless.capi.UserPreferences;
import com.vervewireless.capi.VerveError;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is responsible for viewing of images and playing of videos. The content which is sent to this
 * activity is passed through the content cache. The image viewer uses an HTML template in a web view to load images.
 */
public class MixedMediaActivity extends VerveFragmentActivity implements PaywallListener {
    /**
     * Intent extra key for starting video playback on the first resume; only the
     * single-content-item createIntent sets it.
     */
    private static final String START_VIDEO_PLAY = "MixedMediaActivity.StartVideoPlay";
    /**
     * Bundle keys used by onVSaveInstanceState and onVRestoreInstanceState, so a recreated
     * activity keeps the pending video URL and title and does not replay the startup video.
     */
    private static final String STARTUP_VIDEO_ALREADY_PLAYED = "MixedMediaActivity.StartupVideoAlreadyPlayed";
    private static final String VIDEO_URL = "MixedMediaActivity.VideoUrl";
    private static final String VIDEO_TITLE = "MixedMediaActivity.VideoTitle";

    /**
     * Read from the cache in onVCreate; its type string decides which block-type flag is set.
     */
    private DisplayBlock displayBlock = null;
    private ContentItem contentItem = null; //used for photo or video galleries when we have single item in the intent
    /**
     * In the mediaPosition mode every element is a MediaItem, otherwise every element is a
     * ContentItem, so each method branches on instanceof before casting.
     */
    private List<Object> swipeItems = null; //items for swipe gesture (ContentItem or MediaItem classes)

    /**
     * The pager's page index always matches an index into swipeItems.
     */
    private ViewPager galleryPager = null;

    private TextView textCenter = null;
    /**
     * Visibility of both buttons is set only by refreshHeader, which shows at most one of them for
     * the current page.
     */
    private Button buttonImageSave = null;
    private Button buttonImageRemove = null;

    /**
     * Gives access to the cache entry named by the intent's cache id; the entry is removed in
     * onVDestroy only when the activity is finishing.
     */
    private ContentCacheHandler contentCacheHandler = null;

    /**
     * onVCreate sets at most one of these four flags; if the block type matches none of them, all
     * stay false and the save and remove buttons stay hidden.
     */
    private boolean isPhotoGalleryBlock = false;
    private boolean isVideoGalleryBlock = false;
    private boolean isSavedPhotosBlock = false;
    private boolean isSavedVideosBlock = false;

    /**
     * Filled by initScreenDimensions; screenRatio is width divided by height and getImageSize
     * compares each image's ratio against it.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private double screenRatio = 0;

    /**
     * Index of the current page in swipeItems, updated by onPageSelected and read by the save,
     * remove, play, caption and login handlers.
     */
    private int position = 0;

    /**
     * Set by handleVideoPlay and read later inside the subtitle checker callback, which is why
     * they are fields and are kept across recreation.
     */
    private String videoUrl = null;
    private String videoTitle = null;

    /**
     * Cleared by instantiateItem the first time it builds the starting page, so only that page can
     * keep its caption panel visible when created.
     */
    private boolean isSelectedItemFromThumbsScreen = true; //flag when entering the activity first time from thumbnails screen
    /**
     * Toggled by the SHOW_OR_HIDE caption state; a SHOW request only makes the panel visible while
     * this is true.
     */
    private boolean showCaptions = true; //flag for showing image captions

    /**
     * While true, onRequiresLogin starts no login.
     */
    private boolean isPaused = false; //flag for onPause and onResume calls
    private boolean startVideoPlay = false; //flag for starting the video play from thumbnails screen
    private boolean startupVideoAlreadyPlayed = false; //flag used to avoid replaying the startup video
    /**
     * startPlayingVideo treats a non-null listener as a check in progress and does not start
     * another; clearSubtitleChecker drops both references.
     */
    private VideoSubtitleTrackChecker subtitleChecker = null;
    private VideoSubtitleTrackChecker.SubtitleCheckerListener subtitleCheckerListener = null;

    //paywall specific vars
    private PaywallHandler paywallHandler;
    /**
     * Decided once in onVCreate; when false, paywallHandler and paywallDelayedCallHandler are
     * never created, and authorizeContent and deInitPaywallHandler test this flag before touching
     * them.
     */
    private boolean paywallHandlerEnabled;
    /**
     * Delay before an authorization request runs; each new request cancels the pending one, so
     * swiping through three pages within 500 ms sends only one request, for the last page.
     */
    private static int PAYWALL_DELAY_CALL_MILLIS = 500;
    /**
     * Created in initPaywallHandler on the thread running onVCreate; it only carries delayed
     * authorization runnables.
     */
    private Handler paywallDelayedCallHandler;


    /**
     * SHOW respects showCaptions, HIDE always hides, and SHOW_OR_HIDE flips the panel and records
     * the result in showCaptions.
     */
    private enum captionState {
        SHOW,
        HIDE,
        SHOW_OR_HIDE
    }

    /**
     * Builds the intent for a single content item whose media items become the pages, starting at
     * mediaPosition. The item is wrapped in a one-element list and cached, and the presence of the
     * mediaPosition extra is what makes onVCreate choose this mode.
     */
    public static Intent createIntent(DisplayBlock displayBlock,
                                      ContentItem contentItem,
                                      int mediaPosition,
                                      boolean startVideoPlay,
                                      Context context) {
        List<ContentItem> contentItems = new ArrayList<ContentItem>(1);
        contentItems.add(contentItem);
        Intent intent = new Intent(context, MixedMediaActivity.class);
        intent.putExtra("mediaPosition", mediaPosition);
        intent.putExtra("ContentApiManager.VerveActivityCacheId", addContentToCache(displayBlock, contentItems));
        intent.putExtra(START_VIDEO_PLAY, startVideoPlay);
        return intent;
    }

    /**
     * Builds the intent for a list of content items, one page each, starting at position; a null
     * list is cached as null.
     */
    public static Intent createIntent(DisplayBlock displayBlock,
                                      List<ContentItem> contentItems,
                                      int position,
                                      Context context) {
        //if the list is not null, work on a copy of it and drop the trailing "loadMore" item

        if (contentItems != null) {
            contentItems = new ArrayList<ContentItem>(contentItems);
            // Only the last element is checked: a list of five whose fifth item has the external
            // id loadMore yields four pages, and an empty list is skipped by the size test.
            if (contentItems.size() > 0 && "loadMore".equals(contentItems.get(contentItems.size() - 1).getExternalId())) {
                contentItems.remove(contentItems.size() - 1);
            }
        }

        Intent intent = new Intent(context, MixedMediaActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("ContentApiManager.VerveActivityCacheId", addContentToCache(displayBlock, contentItems));

        return intent;
    }

    /**
     * ContentCache is an inner class of the CAPI manager, so it is created through the CAPI
     * instance; the key returned by addToCache is what getContentCacheKey later reads from the
     * intent.
     */
    private static String addContentToCache(DisplayBlock displayBlock,
                                            List<ContentItem> contentItems) {
        ContentApiManager.ContentCache contentCache = VerveApplication.getInstance().getCAPI().new ContentCache(displayBlock, contentItems);
        return VerveApplication.getInstance().getCAPI().addToCache(contentCache);
    }

    @Override
    protected void onVCreate(Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        setContentView(R.layout.mixed_media_activity);

        //get flag to start the video play from thumbnails screen
        startVideoPlay = getIntent().getBooleanExtra(START_VIDEO_PLAY, false);

        //get content from the verve cache
        contentCacheHandler = new ContentCacheHandler() {
            @Override
            public String getContentCacheKey() {
                // The key is read from the intent each time it is requested, so a recreated
                // activity finds the same cache entry.
                return getIntent().getStringExtra("ContentApiManager.VerveActivityCacheId");
            }
        };

        // Must run before the adapter is set, because building pages asks getImageSize, which uses
        // the screen size and ratio.
        initScreenDimensions();

        //get the type of the content block
        displayBlock = contentCacheHandler.getContentCache().getDisplayBlock();
        // The type checks run in this order and the first match wins.
        if (displayBlock.getType().contains("savedPhotos")) {
            isSavedPhotosBlock = true;
        } else if (displayBlock.getType().contains("savedVideos")) {
            isSavedVideosBlock = true;
        } else if (displayBlock.getType().contains("photo")) {
            isPhotoGalleryBlock = true;
        } else if (displayBlock.getType().contains("video")) {
            isVideoGalleryBlock = true;
        }

        //we can get either one content item with a media position or a list of content items with a position
        if (getIntent().hasExtra("mediaPosition")) {
            // Only the first cached content item is used in this mode; its media items become the
            // pages.
            contentItem = contentCacheHandler.getContentCache().getContentItems().get(0);

            swipeItems = new ArrayList<Object>();
            swipeItems.addAll(contentItem.getMediaItems()); //swipe will work on MediaItem classes
            position = getIntent().getIntExtra("mediaPosition", 0);

            // Clearing contentItem for saved photos means MediaItem pages have no parent item, so
            // reportMediaView and reportVideoPlay skip them and handleVideoPlay uses a null title.
            if (isSavedPhotosBlock) {
                contentItem = null;
            }
        } else {
            contentItem = null;

            swipeItems = new ArrayList<Object>();
            swipeItems.addAll(contentCacheHandler.getContentCache().getContentItems()); //swipe will work on ContentItem classes
            // Without the extra the first page is shown.
            position = getIntent().getIntExtra("position", 0);
        }

        Button buttonBack = (Button) findViewById(R.id.button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //show the position indicator in the header "current_position/total_items"
        textCenter = (TextView) findViewById(R.id.textCenter);
        // The header is 1-based: position 2 of a seven-item list gives 3 and 7 to the
        // page_of_total format.
        textCenter.setText(String.format(getString(R.string.page_of_total), position + 1, swipeItems.size()));

        //show the Save Image button
        buttonImageSave = (Button) findViewById(R.id.button_image_save);
        buttonImageSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveItem();
            }
        });

        //show the Remove Image button
        buttonImageRemove = (Button) findViewById(R.id.button_image_remove);
        buttonImageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemoveItem();
            }
        });

        galleryPager = (ViewPager) findViewById(R.id.gallery_pager);
        galleryPager.setAdapter(new GalleryAdapter());
        // The starting page is selected before the listener is attached, so onPageSelected does
        // not fire for it; onVResume reports and authorizes that first page instead.
        galleryPager.setCurrentItem(position);
        galleryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // The parameter shadows the field, so the outer field is named explicitly to keep
                // the shared current page in step with the pager.
                MixedMediaActivity.this.position = position;
                refreshHeader(position);

                // Each newly selected page goes through the paywall check, delayed and replaceable
                // as described in authorizeContent.
                authorizeContent(swipeItems.get(position));

                //report the view of the newly selected item
                reportMediaView(swipeItems.get(position), position + 1, true);

                // Lets the CAPI know the shown media changed each time a page is selected.
                VerveApplication.getInstance().getCAPI().reportMediaChanged(displayBlock, MixedMediaActivity.this);

                Logger.logDebug(String.format("galleryPager - onPageSelected - position:%d", position));
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
                // State 0 is the pager's idle state: the caption is hidden while the user drags or
                // the pager settles and shown again, if showCaptions allows, once it rests.
                if (state == 0) {
                    showCurrentCaption(captionState.SHOW);
                } else {
                    showCurrentCaption(captionState.HIDE);
                }
            }
        });

        // The paywall is only set up at creation; canEnablePaywallHandler is not asked again
        // later.
        paywallHandlerEnabled = canEnablePaywallHandler();
        if (paywallHandlerEnabled) {
            UserPreferences userPreferences = VerveApplication.getInstance().getCAPI().getUserPreferences();
            initPaywallHandler(userPreferences);
        }
    }

    /**
     * True only for a photo gallery with the photo option on or a video gallery with the video
     * option on; saved photo and saved video blocks never enable it.
     */
    private boolean canEnablePaywallHandler() {
        return (isPhotoGalleryBlock && PaywallUtils.getShowOnPhotoGallery()) ||
                (isVideoGalleryBlock && PaywallUtils.getShowOnVideoGallery());
    }

    @Override
    protected void onVResume(boolean resumedAfterFullscreenAd) {
        super.onVResume(resumedAfterFullscreenAd);

        isPaused = false;

        // Runs on every resume, so returning from a login screen or another activity checks the
        // current page again.
        authorizeContent(swipeItems.get(position));

        // A resume that follows a fullscreen ad does not report the view again; other resumes
        // report it with the reporting-after-swiping flag false.
        if (!resumedAfterFullscreenAd) {
            //report the view of the currently viewed item
            reportMediaView(swipeItems.get(position), position + 1, false);

            VerveApplication.getInstance().getCAPI().reportMediaChanged(displayBlock, MixedMediaActivity.this);
        }

        // The startup video plays only on the first resume; the flag is restored from saved state,
        // so recreation does not play it again.
        if (startVideoPlay && !startupVideoAlreadyPlayed) {
            startupVideoAlreadyPlayed = true;

            handleVideoPlay();
        }
    }

    @Override
    protected void onVPause() {
        super.onVPause();

        // Keeps onRequiresLogin from starting a login while the activity is in the background.
        isPaused = true;

        // Drops any running subtitle check and its listener, so the next play request starts a new
        // check.
        clearSubtitleChecker();
    }


    @Override
    protected void onVDestroy() {
        super.onVDestroy();

        // The cache entry is removed only when the activity is finishing; a recreated instance
        // still needs it, because it reads the same key from the same intent.
        if (isFinishing()) {
            contentCacheHandler.removeContentCache();
        }

        // deInitPaywallHandler checks paywallHandlerEnabled itself, so it is called whether or not
        // the paywall was set up.
        deInitPaywallHandler();
    }


    @Override
    protected void onVSaveInstanceState(Bundle outState) {
        super.onVSaveInstanceState(outState);
        // Only the video fields and the startup flag are written here; the page position comes
        // back from the intent extras.
        outState.putString(VIDEO_TITLE, videoTitle);
        outState.putString(VIDEO_URL, videoUrl);
        outState.putBoolean(STARTUP_VIDEO_ALREADY_PLAYED, startupVideoAlreadyPlayed);
    }

    @Override
    protected void onVRestoreInstanceState(Bundle savedInstanceState) {
        super.onVRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            videoTitle = savedInstanceState.getString(VIDEO_TITLE);
            videoUrl = savedInstanceState.getString(VIDEO_URL);
            startupVideoAlreadyPlayed = savedInstanceState.getBoolean(STARTUP_VIDEO_ALREADY_PLAYED);
        }
    }

    /**
     * initialize the width and the height of the screen
     */
    private void initScreenDimensions() {
        screenWidth = VerveUtils.getScreenWidth(this);
        // The height excludes the status bar. For example 1080 by 1776 gives a screenRatio of
        // about 0.608.
        screenHeight = VerveUtils.getScreenHeightWithoutStatusBar(this);

        screenRatio = (double) screenWidth / screenHeight;
    }

    /**
     * A ContentItem page is reported with its first media item and false; a MediaItem page is
     * reported with the parent contentItem and true. When contentItem is null, as for saved photos
     * from a single item, nothing is reported.
     */
    private void reportMediaView(Object swipeItem, int swipePosition, boolean reportingAfterSwiping) {
        if (swipeItem instanceof ContentItem) {
            VerveApplication.getInstance().getCAPI().reportMediaView(displayBlock, (ContentItem) swipeItem, ((ContentItem) swipeItem).getMediaItems().get(0), false, swipePosition, reportingAfterSwiping);
        } else {
            if (contentItem != null) {
                VerveApplication.getInstance().getCAPI().reportMediaView(displayBlock, contentItem, (MediaItem) swipeItem, true, swipePosition, reportingAfterSwiping);
            }
        }
    }


    /**
     * Uses the same page dispatch as reportMediaView, but sends a video action such as
     * VIDEO_START.
     */
    private void reportVideoPlay(Object swipeItem, int swipePosition, PageviewHandler.VideoAction videoAction) {
        if (swipeItem instanceof ContentItem) {
            VerveApplication.getInstance().getCAPI().reportVideoPlay(displayBlock, (ContentItem) swipeItem, ((ContentItem) swipeItem).getMediaItems().get(0), false, swipePosition, videoAction);
        } else {
            if (contentItem != null) {
                VerveApplication.getInstance().getCAPI().reportVideoPlay(displayBlock, contentItem, (MediaItem) swipeItem, true, swipePosition, videoAction);
            }
        }
    }

    /**
     * Updates the counter text, then the buttons: photo blocks look at the page's media item and
     * show a button only for image/ types, video blocks only for ContentItem pages, and the saved
     * state picks which of the two buttons appears.
     */
    private void refreshHeader(int position) {
        Object swipeItem = swipeItems.get(position);

        textCenter.setText(String.format(getString(R.string.page_of_total), position + 1, swipeItems.size()));

        if (isPhotoGalleryBlock || isSavedPhotosBlock) {
            MediaItem mediaItem = null;

            if (swipeItem instanceof ContentItem) {
                mediaItem = ((ContentItem) swipeItem).getMediaItems().get(0);
            } else {
                mediaItem = (MediaItem) swipeItem;
            }

            if (mediaItem.getMediaType().startsWith("image/")) {
                buttonImageSave.setVisibility(mediaItem.isSaved() ? View.GONE : View.VISIBLE);
                buttonImageRemove.setVisibility(mediaItem.isSaved() ? View.VISIBLE : View.GONE);
            } else {
                buttonImageSave.setVisibility(View.GONE);
                buttonImageRemove.setVisibility(View.GONE);
            }
        } else if (isVideoGalleryBlock || isSavedVideosBlock) {
            if (swipeItem instanceof ContentItem) {
                buttonImageSave.setVisibility(((ContentItem) swipeItem).isSaved() ? View.GONE : View.VISIBLE);
                buttonImageRemove.setVisibility(((ContentItem) swipeItem).isSaved() ? View.VISIBLE : View.GONE);
            } else {
                buttonImageSave.setVisibility(View.GONE);
                buttonImageRemove.setVisibility(View.GONE);
            }
        } else {
            buttonImageSave.setVisibility(View.GONE);
            buttonImageRemove.setVisibility(View.GONE);
        }
    }

    /**
     * Bounds only one dimension and leaves the other at zero. With a screen ratio of 0.608, a 600
     * by 1200 image (ratio 0.5) gives height 1776, and a 1600 by 900 image (ratio 1.78) gives
     * width 1080. Missing or non-positive sizes give zero for both, which adds no size parameters.
     */
    private ImageSize getImageSize(MediaItem mediaItem) {
        int imgWidth = mediaItem.getWidth();
        int imgHeight = mediaItem.getHeight();

        ImageSize imgSize = null;

        if (imgWidth > 0 && imgHeight > 0) {
            int width = 0;
            int height = 0;

            double imgRatio = (double) imgWidth / imgHeight;
            if (imgRatio < screenRatio) {
                height = screenHeight;
            } else {
                width = screenWidth;
            }

            imgSize = new ImageSize(width, height);
        } else {
            imgSize = new ImageSize(0, 0);
        }

        return imgSize;
    }

    /**
     * Appends the bounded size as query parameters, choosing the separator by whether the URL
     * already has a query: img.jpg?v=2 with width 1080 becomes img.jpg?v=2&width=1080. A null URL
     * returns null, so the caller leaves the template placeholder as it is.
     */
    private String getImageUrl(MediaItem item, boolean isThumb) {
        String ret = isThumb ? item.getThumbUrl() : item.getUrl();
        if (ret == null) return null;

        ImageSize imgSize = getImageSize(item);

        StringBuilder retBuilder = new StringBuilder(ret);
        if (imgSize.getWidth() > 0) {
            retBuilder.append(retBuilder.toString().contains("?") ? "&" : "?");
            retBuilder.append("width=").append(imgSize.getWidth());
        }
        if (imgSize.getHeight() > 0) {
            retBuilder.append(retBuilder.toString().contains("?") ? "&" : "?");
            retBuilder.append("height=").append(imgSize.getHeight());
        }
        return retBuilder.toString();
    }

    /**
     * Pixel size from getImageSize; a zero value means that dimension is left out of the image
     * URL.
     */
    private static class ImageSize {
        private int width;
        private int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }


    /**
     * Resolves a playable media item for the current page through VerveUtils.getVideoMediaItem. If
     * none is found, it shows an error listing the URLs of the page's media items and their group
     * items; otherwise it stores the URL and title and starts playback.
     */
    private void handleVideoPlay() {
        Object swipeItem = swipeItems.get(position);

        MediaItem videoItem = null;
        if (swipeItem instanceof ContentItem) {
            videoItem = VerveUtils.getVideoMediaItem(this, (ContentItem) swipeItem);
        } else {
            videoItem = VerveUtils.getVideoMediaItem(this, (MediaItem) swipeItem);
        }

        if (videoItem == null) {
            String message = getString(R.string.error_no_supported_media_formats_available);
            if (swipeItem instanceof ContentItem) {
                ContentItem contentItem = (ContentItem) swipeItem;
                for (MediaItem mItem : contentItem.getMediaItems()) {
                    message += "\n\n" + mItem.getUrl();
                    List<MediaItem> groupItems = mItem.getGroupItems();
                    for (MediaItem groupItem : groupItems) {
                        message += "\n\n" + groupItem.getUrl();
                    }
                }
            } else {
                MediaItem mediaItemWithGroupItems = (MediaItem) swipeItem;
                message += "\n\n" + mediaItemWithGroupItems.getUrl();
                List<MediaItem> groupItems = mediaItemWithGroupItems.getGroupItems();
                for (MediaItem groupItem : groupItems) {
                    message += "\n\n" + groupItem.getUrl();
                }
            }
            VerveUtils.showDialogOK(getResources().getString(R.string.error_unable_to_play), message, this);

        } else {
            videoUrl = videoItem.getUrl();

            if (swipeItem instanceof ContentItem) {
                videoTitle = ((ContentItem) swipeItem).getTitle();
            } else {
                // MediaItem pages take the title of their parent content item, or null when there
                // is none.
                videoTitle = contentItem != null ? contentItem.getTitle() : null;
            }

            startPlayingVideo();
        }
    }

    /**
     * ContentItem pages use their plain body text and MediaItem pages their caption; a null value
     * or one shorter than two characters, such as an empty string or "x", is replaced with the
     * no_caption_available text.
     */
    private String getCaption(int position) {
        Object swipeItem = swipeItems.get(position);

        String ret = null;
        if (swipeItem instanceof ContentItem) {
            ret = ((ContentItem) swipeItem).getPlainBody();
        } else {
            ret = ((MediaItem) swipeItem).getCaption();
        }

        return ret == null || ret.length() < 2 ? getString(R.string.no_caption_available) : ret;
    }

    /**
     * Finds the page view by the tag set in instantiateItem; if the current page has not been
     * built yet, nothing changes.
     */
    private void showCurrentCaption(captionState state) {
        View item = null;

        for (int i = 0; i < galleryPager.getChildCount(); i++) {
            View v = galleryPager.getChildAt(i);
            if (("image_" + position).equals(v.getTag())) {
                item = v;
                break;
            }
        }

        if (item != null) {
            TransparentPanel popup = (TransparentPanel) item.findViewById(R.id.popup_window);
            if (popup != null) {
                switch (state) {
                    case SHOW:
                        if (showCaptions) {
                            popup.setVisibility(View.VISIBLE);
                        }
                        break;
                    case HIDE:
                        popup.setVisibility(View.GONE);
                        break;
                    case SHOW_OR_HIDE:
                        if (popup.getVisibility() != View.VISIBLE) {
                            popup.setVisibility(View.VISIBLE);
                            showCaptions = true;
                        } else {
                            popup.setVisibility(View.GONE);
                            showCaptions = false;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Saves the current page's item. In a photo gallery the media item is saved with the default
     * thumbnail size and the display size from getImageSize; in a video gallery the whole content
     * item is saved. Items already saved are skipped, and other block types only refresh the
     * header.
     */
    private void onSaveItem() {
        int pos = position;
        Object swipeItem = swipeItems.get(pos);

        if (isPhotoGalleryBlock) {
            // A page is a content item, or one of the intent's content item's media items.
            ContentItem contentItem = swipeItem instanceof ContentItem ? (ContentItem) swipeItem : this.contentItem;
            // For a ContentItem page the saved media is its first media item; for a MediaItem page
            // it is the page item itself, with the intent's content item as its parent.
            MediaItem mediaItem = swipeItem instanceof ContentItem ? contentItem.getMediaItems().get(0) : (MediaItem) swipeItem;
            // A content item's body text is copied into the caption before saving, so the saved
            // MediaItem shows it later through getCaption. A media item keeps its own caption.
            if (swipeItem instanceof ContentItem) {
                mediaItem.setCaption(contentItem.getPlainBody());
            }
            if (!mediaItem.isSaved()) {
                Logger.logDebug(String.format("save image - position:%d", pos));

                ImageSize imgSize = getImageSize(mediaItem);
                VerveApplication.getInstance().getCAPI().saveMedia(mediaItem, VerveUtils.getThumbDefWidth(), VerveUtils.getThumbDefHeight(), imgSize.getWidth(), imgSize.getHeight());
                // The local flag is set right away so the refreshHeader call below swaps Save for
                // Remove without waiting for storage.
                mediaItem.setSaved(true);

                // Positions are reported 1-based.
                VerveApplication.getInstance().getCAPI().reportSavingPhoto(displayBlock, contentItem, mediaItem, pos + 1);
            }
        } else if (isVideoGalleryBlock) {
            ContentItem contentItem = (ContentItem) swipeItem;
            if (!contentItem.isSaved()) {
                Logger.logDebug(String.format("save video - position:%d", pos));

                VerveApplication.getInstance().getCAPI().saveContent(contentItem, true);
                contentItem.setSaved(true);

                VerveApplication.getInstance().getCAPI().reportSavingVideo(displayBlock, contentItem, pos + 1);
            }
        }

        refreshHeader(position);
    }

    /**
     * Unsaves the current page's media item (photo blocks) or content item (video blocks) when it
     * is saved; in saved-item blocks the page is also removed from the list.
     */
    private void onRemoveItem() {
        int pos = position;
        Object swipeItem = swipeItems.get(pos);

        if (isPhotoGalleryBlock || isSavedPhotosBlock) {
            MediaItem mediaItem = null;

            if (swipeItem instanceof ContentItem) {
                mediaItem = ((ContentItem) swipeItem).getMediaItems().get(0);
            } else {
                mediaItem = (MediaItem) swipeItem;
            }

            if (mediaItem.isSaved()) {
                Logger.logDebug(String.format("remove image - position:%d", pos));
                VerveApplication.getInstance().getCAPI().unsaveMedia(mediaItem);
                mediaItem.setSaved(false);
            }
        } else if (isVideoGalleryBlock || isSavedVideosBlock) {
            ContentItem contentItem = (ContentItem) swipeItem;
            if (contentItem.isSaved()) {
                Logger.logDebug(String.format("remove video - position:%d", pos));
                VerveApplication.getInstance().getCAPI().unsaveContent(contentItem, true);
                contentItem.setSaved(false);
            }
        }

        if (isSavedPhotosBlock || isSavedVideosBlock) { //remove the current image or video from the saved items list
            // The item is removed from swipeItems and the adapter is told; because getItemPosition
            // returns POSITION_NONE, the pager rebuilds its pages and their position tags.
            swipeItems.remove(pos);

            galleryPager.getAdapter().notifyDataSetChanged();

            // When the last saved item is removed the activity finishes and returns before
            // refreshHeader, which would otherwise index an empty list.
            if (swipeItems.size() == 0) {
                finish();
                return;
            } else {
                // pos equals the new size only when the removed page was the last one; removing
                // page index 2 from three items leaves two items and logs the move to the previous
                // page.
                if (pos == swipeItems.size()) {
                    Logger.logDebug(String.format("galleryPager - after remove - moved to previous position:%d", position));
                } else {
                    Logger.logDebug(String.format("galleryPager - after remove - stayed at current position:%d", position));
                }

                //make sure the caption of the current page is visible
                showCurrentCaption(captionState.SHOW);
            }
        }

        refreshHeader(position);
    }

    /**
     * With a URL, starts a subtitle check unless one is already running; when the check finishes
     * the player starts with the subtitle flag and a VIDEO_START report is sent, and any exception
     * is passed to handleVideoPlayerError.
     */
    private void startPlayingVideo() {
        if (videoUrl == null) {
            Logger.logWarning("Cannot play video - url:" + videoUrl);
        } else {
            Logger.logDebug("Video trying to play: " + videoUrl);

            //a running subtitle check has its listener set, so only start a new check when there is none
            if (this.subtitleCheckerListener == null) {
                this.subtitleCheckerListener = new VideoSubtitleTrackChecker.SubtitleCheckerListener() {
                    @Override
                    public void onSubtitleCheckFinished(boolean videoContainsSubtitleTrack) {
                        // The checker is cleared first, so a later play request can start a new
                        // check.
                        clearSubtitleChecker();

                        try {
                            //attempt to play video
                            VerveUtils.playVideo(new VideoPlayerParams(videoTitle, videoUrl, videoContainsSubtitleTrack), MixedMediaActivity.this);

                            // Reports the page that is current when the check finishes, using a
                            // 1-based position.
                            reportVideoPlay(swipeItems.get(position), position + 1, PageviewHandler.VideoAction.VIDEO_START);
                        } catch (Exception e) {
                            handleVideoPlayerError(e, videoUrl);
                        }
                    }

                    @Override
                    public void onOperationCanceled() {
                        clearSubtitleChecker();
                    }
                };

                if (subtitleChecker == null) {
                    // The checker is tied to the URL given at construction.
                    subtitleChecker = new VideoSubtitleTrackChecker(this, videoUrl, false);
                }

                // The listener is passed here, and only its callbacks go on to play the video or
                // clear the checker.
                subtitleChecker.check(subtitleCheckerListener);
            }
        }
    }

    /**
     * A URL that URLUtil accepts gets the dialog offering other ways to open it; anything else
     * gets a plain invalid-URL message.
     */
    private void handleVideoPlayerError(Exception e, String videoUrl) {
        Logger.logWarning("Video player error", e);
        if (URLUtil.isValidUrl(videoUrl)) {
            VerveUtils.showDialogVideoFailedOptions(videoUrl, this);
        } else {
            VerveUtils.showDialogOK(getString(R.string.video_error), getString(R.string.video_error_not_valid_url), this);
        }
    }

    @Override
    public void onVActivityResult(int requestCode, int resultCode, Intent data) {
        // 1500 is the request code that onRequiresLogin uses for the login intent; OK re-runs
        // authorization, canceled closes the viewer, and other result codes are ignored.
        if (requestCode == 1500) {
            if (resultCode == RESULT_OK) {
                onLoginSuccess();
            } else if (resultCode == RESULT_CANCELED) {
                onLoginFailed(new IllegalStateException("login failed"));
            }
        }
    }

    /**
     * Create paywall related stuff and init it
     */
    private void initPaywallHandler(UserPreferences userPreferences) {
        // Only created when the paywall is enabled; it carries delayed authorization requests.
        paywallDelayedCallHandler = new Handler();

        paywallHandler = PaywallUtils.createPaywallHandler();
        // The handler is initialized with this activity as its listener, which receives the
        // authorization and login callbacks.
        paywallHandler.init(this);
    }

    /**
     * DeInitialize the Paywall handling objects
     */
    private void deInitPaywallHandler() {
        if (paywallHandlerEnabled) {
            // Removing every pending callback stops a delayed authorization from running after the
            // activity is destroyed.
            paywallDelayedCallHandler.removeCallbacksAndMessages(null);
            paywallHandler.deInit();
        }
    }

    /**
     * Checks the current item pay wall authorization state
     */
    private void authorizeContent(Object swipeItem) {
        // Only ContentItem pages go through the paywall; MediaItem pages, and all pages when the
        // paywall is off, count as authorized at once.
        ContentItem paywallItem = swipeItem instanceof ContentItem ? (ContentItem) swipeItem : null;
        if (paywallHandlerEnabled && paywallItem != null) {
            // Any earlier pending request is cancelled, so only the latest page is authorized
            // after the delay.
            paywallDelayedCallHandler.removeCallbacksAndMessages(null);
            final ContentItem paywallItemFinal = paywallItem;
            paywallDelayedCallHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    paywallHandler.authorizeContent(displayBlock, paywallItemFinal, MixedMediaActivity.this);
                }
            }, PAYWALL_DELAY_CALL_MILLIS);
        } else {
            onAuthorizeContentSuccess();
        }
    }

    /**
     * Called when app authorized current item
     */
    @Override
    public void onAuthorizeContentSuccess() {
    }

    /**
     * Called when app cannot authorized current item
     */
    @Override
    public void onAuthorizeContentFailed(Exception ex) {
        // A failed authorization turns into a login request.
        onRequiresLogin();
    }

    /**
     * Initiate login using the login approach of the paywall handler
     */
    @Override
    public void onRequiresLogin() {
        // No login starts while paused; only the two login approaches handled in the switch do
        // anything.
        if (!isPaused) {
            switch (paywallHandler.getLoginApproach()) {
                case USE_LOGIN:
                    paywallHandler.login(this);
                    break;
                case USE_LOGIN_INTENT:
                    Intent intent = paywallHandler.getLoginIntent();
                    // The result arrives in onVActivityResult under the same request code.
                    startActivityForResult(intent, 1500);
                    break;
            }
        }
    }

    /**
     * Called when login completed successfully
     */
    @Override
    public void onLoginSuccess() {
        // After a successful login the current page goes through authorization again.
        authorizeContent(swipeItems.get(position));
    }

    @Override
    public void onLoginFailed(Exception ex) {
        // A failed or canceled login closes the viewer.
        finish();
    }

    /**
     * Does nothing when no checker exists; otherwise detaches the listener and drops both
     * references.
     */
    private void clearSubtitleChecker() {
        if (subtitleChecker != null) {
            subtitleChecker.clearListener();
            subtitleChecker = null;
            subtitleCheckerListener = null;
        }
    }

    /**
     * Builds each page from the mixed_media_item layout, holding a WebView and a caption panel.
     * getItemPosition always returns POSITION_NONE, so every notifyDataSetChanged rebuilds all
     * pages; removal needs this because indices shift and the image_ tags would otherwise be
     * stale.
     */
    private class GalleryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return swipeItems.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page layout itself, so the key object and the view are
            // the same.
            return view == ((View) object);
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved; pages are rebuilt from swipeItems.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(ViewGroup pager_container) {
        }

        @Override
        public void finishUpdate(ViewGroup pager_container) {
        }

        @Override
        public void destroyItem(ViewGroup pager_container, int position, Object object) {
            View item_layout = (View) object;

            Logger.logDebug(String.format("galleryPager - destroyItem - position:%d", position));

            // Removing the view here keeps the pager's children to the pages it holds, which
            // showCurrentCaption searches.
            pager_container.removeView(item_layout);
        }

        @Override
        public Object instantiateItem(ViewGroup pager_container, final int position) {
            Logger.logDebug(String.format("galleryPager - instantiateItem - position:%d", position));

            ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.mixed_media_item, null);
            WebView webView = (WebView) layout.findViewById(R.id.webView);
            VerveUtils.handleLollipopWebViewChanges(webView);
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.setBackgroundColor(getResources().getColor(R.color.appv2_gallery_background));
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setWebViewClient(new GalleryWebViewClient());

            TransparentPanel popup = (TransparentPanel) layout.findViewById(R.id.popup_window);

            // Only the first page built for the starting position can keep its caption visible,
            // and only if showCaptions is true; every other page starts hidden until a SHOW
            // request once the pager is idle.
            if (MixedMediaActivity.this.position == position && isSelectedItemFromThumbsScreen) {
                isSelectedItemFromThumbsScreen = false;
                if (!showCaptions) {
                    popup.setVisibility(View.GONE);
                }
            } else {
                popup.setVisibility(View.GONE);
            }

            TextView txtCaption = (TextView) layout.findViewById(R.id.txtcaption);
            txtCaption.setText(getCaption(position));

            //touching the web view shows or hides the caption
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showCurrentCaption(captionState.SHOW_OR_HIDE);
                    }
                    // Returning false lets the WebView still handle the touch itself, such as link
                    // taps.
                    return false;
                }
            });

            txtCaption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCurrentCaption(captionState.SHOW_OR_HIDE);
                }
            });

            prepareShowImage(webView, popup, position);

            // The tag links this view to its position so showCurrentCaption can find the current
            // page.
            layout.setTag("image_" + position);
            pager_container.addView(layout);

            return layout;
        }

        /**
         * Saved photos first ask the CAPI for the local full image path and load it
         * asynchronously; other pages use remote URLs directly. The failure callback passes a null
         * path, which makes showImage fall back to the remote URL.
         */
        private void prepareShowImage(final WebView webView, final View caption_panel, final int position) {
            if (isSavedPhotosBlock) {
                final MediaItem item = (MediaItem) swipeItems.get(position);
                final ImageSize imgSize = getImageSize(item);

                VerveApplication.getInstance().getCAPI().getFullImagePath(new MediaListener() {
                    @Override
                    public void onMediaRecieved(List<MediaItem> items) {
                    }

                    @Override
                    public void onMediaFailed(VerveError e) {
                    }

                    @Override
                    public void onFullImagePathRecieved(String path) {
                        showImage(webView, caption_panel, position, path);
                    }

                    @Override
                    public void onFullImagePathFailed(Exception e) {
                        showImage(webView, caption_panel, position, null);
                    }
                }, item.getUrl(), imgSize.getWidth(), imgSize.getHeight());
            } else {
                showImage(webView, caption_panel, position, null);
            }
        }

        /**
         * Fills the template's placeholders: ###ISVIDEO### gets the CSS display value none for
         * image/ types and block otherwise, and ###PHOTOURL### gets a local file path for saved
         * photos, the full image URL for images or the thumbnail URL for other types.
         */
        private void showImage(final WebView webView,
                               final View caption_panel,
                               final int position,
                               String imgPath) {
            final Object swipeItem = swipeItems.get(position);

            MediaItem item = null;
            if (swipeItem instanceof ContentItem) {
                item = ((ContentItem) swipeItem).getMediaItems().get(0);
            } else {
                item = (MediaItem) swipeItem;
            }

            String template = VerveUtils.readAsset("v2_image_preview.html");
            if (item.getMediaType().startsWith("image/")) {
                template = template.replace("###ISVIDEO###", "none");
                if (isSavedPhotosBlock && imgPath != null) {
                    // The URL is HTML-encoded before being put into the template. For example,
                    // "?v=2&width=1080" becomes "?v=2&amp;width=1080".
                    template = template.replace("###PHOTOURL###", TextUtils.htmlEncode("file://" + imgPath));
                } else {
                    String photoUrl = getImageUrl(item, false);
                    if (photoUrl != null) {
                        template = template.replace("###PHOTOURL###", TextUtils.htmlEncode(photoUrl));
                    }
                }
            } else {
                template = template.replace("###ISVIDEO###", "block");
                if (isSavedPhotosBlock && imgPath != null) {
                    template = template.replace("###PHOTOURL###", TextUtils.htmlEncode("file://" + imgPath));
                } else {
                    String photoUrl = getImageUrl(item, true);
                    if (photoUrl != null) {
                        template = template.replace("###PHOTOURL###", TextUtils.htmlEncode(photoUrl));
                    }
                }
            }

            //send html to web view
            webView.loadDataWithBaseURL(getString(R.string.template_base_url), template, "text/html", "utf-8", null);

            final MediaItem finalItem = item;

            //determine whether the image has been saved
            VerveApplication.getInstance().getCAPI().isMediaSaved(new IsMediaSavedListener() {
                @Override
                public void isMediaSaved(boolean isInMediaStorage) {
                    finalItem.setSaved(isInMediaStorage);

                    if (MixedMediaActivity.this.position == position) {
                        refreshHeader(MixedMediaActivity.this.position);
                    }
                }
            }, item.getUrl());
        }
    }

    /**
     * Handles navigation inside the page WebViews: every URL load is blocked, and a URL containing
     * the playvideo marker plays the video of the current page.
     */
    public class GalleryWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.contains("http://playvideo")) {
                handleVideoPlay();
            }
            // Returning true means the WebView never navigates, so links in the template can only
            // trigger handled actions.
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // When the page has loaded, the progress view in the page layout, the WebView's
            // parent, is hidden.
            ViewParent viewParent = webView.getParent();
            if (viewParent != null) {
                View progress = ((View) viewParent).findViewById(R.id.progressContainer);
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }
        }
    }
}
