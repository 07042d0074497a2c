package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.DetailsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.MixedMediaActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.NavigationActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.ContentListener;
import com.vervewireless.capi.ContentRequest;
import com.vervewireless.capi.ContentResponse;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.VerveError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * News Fragment class with logic which is shared by all child fragments
 */
public abstract class NewsFragment extends VerveFragment implements ContentListener {

    /**
     * External id of the placeholder item added at the end of the list. Real items must not use
     * it, or they would be removed as the placeholder.
     */
    public static final String LOAD_MORE_ITEM_EXTERNAL_ID = "loadMore";
    public static final String SEARCH_MORE_ITEM_EXTERNAL_ID = "searchMore";

    /**
     * Minimum time between fragment update
     */
    protected static long UPDATE_DATA_PERIOD = 5 * 60 * 1000; // 5 minutes

    /**
     * Number of items to get from CAPI per page
     */
    protected static int ITEMS_PER_PAGE = 21;

    /**
     * ContentResponse data
     */
    protected DisplayBlock displayBlock;
    protected List<ContentItem> contentItems;
    protected Date lastUpdate;

    /**
     * Items received from CAPI for the list, before filtering; the next page follows them
     */
    protected int receivedItemCount;

    /**
     * True when CAPI request is in progress
     */
    protected boolean isLoading = false;

    /**
     * Setup for news fragment
     */
    protected boolean isPhotoGalleryBlock = false;
    protected boolean isVideoGalleryBlock = false;
    protected boolean isSavedNews = false;
    protected boolean isSavedVideos = false;
    protected boolean isSearchBlock = false;
    protected boolean isTablet = false;
    protected boolean isLandscape = false;

    /**
     * Used for detecting when Resume() has happened without Pause()
     */
    protected boolean isPaused = false;

    /**
     * Used for disallow opening Details screen twice without Resume() between
     */
    protected boolean isPausedForDetailsScreen = false;

    /**
     * Whether news publish dates are shown
     * They are hidden for the first category unless enabled in resources
     */
    protected boolean showNewsPubDate = true;

    /**
     * Flag showing that content recieved and we can show it on view
     * for root content fragment - it means that real content is shown and not progress bar
     * for single content fragment - it means that webview with content is shown and not progress bar
     *
     * also used within setContentShown function
     */
    protected boolean contentShown = true;

    /**
     * Under this view we define progressContainer and contentContainer views
     * which helps to show only one of them
     */
    protected View contentContainer;

    /**
     * View which is shown when progress is shown
     */
    protected View progressContainer;

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //ensure that only NavigationActivity is used for this class
        if (!(getActivity() instanceof NavigationActivity)) {
            // Fails fast because the code below casts the activity to NavigationActivity.
            throw new IllegalStateException("This fragment is made for NavigationActivity only");
        }

        // Starts the refresh clock at creation, so a return within 5 minutes is treated as fresh.
        lastUpdate = new Date();
        displayBlock = ((NavigationActivity)getActivity()).getContentFragmentDisplayBlock();
        contentItems = new ArrayList<ContentItem>();

        // The type is matched by case-sensitive substring and the first match wins, so at most one
        // mode flag is set and any other type leaves all of them false. "savedVideos" does not
        // contain lowercase "video", so it reaches its own branch.
        if (displayBlock.getType().contains("photo")) { // photo gallery mode
            isPhotoGalleryBlock = true;
        } else if (displayBlock.getType().contains("video")) { // video gallery mode
            isVideoGalleryBlock = true;
        } else if (displayBlock.getType().contains("savedNews")) { // saved news mode
            isSavedNews = true;
        } else if (displayBlock.getType().contains("savedVideos")) { // saved videos mode
            isSavedVideos = true;
        } else if (displayBlock.getType().contains("search")) { // search mode
            isSearchBlock = true;
        }
        isTablet = VerveUtils.isTablet();
        isLandscape = (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        // The publish date is hidden only when the resource disables it and this block is the
        // first menu entry. An empty menu keeps it shown.
        if (!getResources().getBoolean(R.bool.show_timestamp_for_first_category)
                && ((NavigationActivity) getActivity()).getMenuList().size() > 0
                && ((NavigationActivity) getActivity()).getMenuList().get(0).equals(displayBlock)) {
            showNewsPubDate = false;
        }

        // This method only sets up state and returns no view.
        return null;
    }

    /**
     * Show progress or contentContainer
     */
    protected void setContentShown(boolean shown) {
        // Animates only on a real change. contentShown starts true, so the first useful call is
        // setContentShown(false).
        if (contentShown != shown) {
            contentShown = shown;
            if (shown) {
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
     * This function called when device orientation changed
     * so we are caching ContentResponse to avoid new CAPI request
     */
    @Override
    public void onVSaveInstanceState(Bundle outState) {
        super.onVSaveInstanceState(outState);

        // Empty lists are not cached, so onVResume will request fresh data for them.
        if (!contentItems.isEmpty()) {
            ContentResponse contentResponse = new ContentResponse(displayBlock, contentItems, lastUpdate);
            VerveApplication.getInstance().getCAPI().setCachedListContentOnOrientation(contentResponse);
            Logger.logDebug("cache content for block: " + displayBlock.getName());
        }
    }

    /**
     * Avoid asking new data to CAPI if we have cached data
     * or we don`t need to refresh data because refresh period not ended or news not changed
     */
    @Override
    public void onVResume() {
        super.onVResume();

        // get cached content
        ContentResponse cachedContent = VerveApplication.getInstance().getCAPI().getCachedListContentOnOrientation();

        // clear content from cache
        VerveApplication.getInstance().getCAPI().setCachedListContentOnOrientation(null);

        if (cachedContent != null) {
            Logger.logDebug("clear cached content for block: " + cachedContent.getDisplayBlock().getName());
        }

        // isPaused is false only on the first resume after the view is created. A recreated
        // fragment gets here with the cached response instead.
        if (isPaused) { // returning to fragment after pause
            // For saved lists, any change made after the last fetch forces a reload, whatever the
            // refresh period. Both sides are epoch milliseconds.
            if (isSavedNews && lastUpdate.getTime() < SettingsManager.getInstance().getSavedNewsLastChange() ||
                    isSavedVideos && lastUpdate.getTime() < SettingsManager.getInstance().getSavedVideosLastChange()) {

                // saved items changed, so we need to refresh data to show it
                Logger.logDebug("refresh content for block: " + displayBlock.getName() +
                        " [last refresh: " + lastUpdate + "]" +
                        " [last change: " + new Date(isSavedNews ? SettingsManager.getInstance().getSavedNewsLastChange() : SettingsManager.getInstance().getSavedVideosLastChange()) + "]");

                refreshData(false);
            } else if (!isPausedForDetailsScreen && (new Date().getTime() - lastUpdate.getTime() >= UPDATE_DATA_PERIOD)) {

                // data is outdated, so we need to request new data
                Logger.logDebug("refresh content for block: " + displayBlock.getName() +
                        " [last refresh: " + lastUpdate + "]");

                refreshData(false);
            } else {
                // data is fresh, so we don`t need to request new one
                Logger.logDebug("use cached content for block: " + displayBlock.getName());
                reportPageView();
            }
        } else { // first start or fragment recreated after orientation change

            // The cached response may belong to another block, so it is used only when its display
            // block equals this one.
            if (cachedContent == null ||
                    cachedContent.getDisplayBlock() == null ||
                    !cachedContent.getDisplayBlock().equals(displayBlock)) {

                // wrong or no cached content at all, so we need to request new data
                Logger.logDebug("no cached content for block: " + displayBlock.getName());

                refreshData(false);
            } else if (isSavedNews && cachedContent.getLastUpdate().getTime() < SettingsManager.getInstance().getSavedNewsLastChange() ||
                    isSavedVideos && cachedContent.getLastUpdate().getTime() < SettingsManager.getInstance().getSavedVideosLastChange()) {

                // saved items changed since content was cached, so we need to request new data
                Logger.logDebug("cannot use cached content for block: " + displayBlock.getName() +
                     " [cached: "  + cachedContent.getLastUpdate() + "]" +
                     " [last change: " + new Date(isSavedNews ? SettingsManager.getInstance().getSavedNewsLastChange() : SettingsManager.getInstance().getSavedVideosLastChange()) + "]");
                refreshData(false);
            } else if ((new Date().getTime() - cachedContent.getLastUpdate().getTime()) >= UPDATE_DATA_PERIOD) {

                // cached content outdated, so we need to request new data
                Logger.logDebug("cannot use cached content for block: " + displayBlock.getName() +
                     " [cached: "  + cachedContent.getLastUpdate() + "]");
                refreshData(false);
            } else {

                // we have fresh cached content, so no need to request new one
                onContentRecieved(cachedContent);
                Logger.logDebug("use cached content for block: " + displayBlock.getName());
            }
        }

        // The flags are cleared only after the refresh decision above, because that decision reads
        // them.
        isPaused = false;
        isPausedForDetailsScreen = false;
    }

    /**
     * Here we detect when activity is paused for the first time
     * Used to define differences between first activity start and return to activity
     */
    @Override
    public void onVPause() {
        super.onVPause();
        isPaused = true;
    }

    /**
     * Ask new data from CAPI
     */
    public void refreshData(boolean pullToRefresh) {
        // Prevents overlapping requests. Pull-to-refresh leaves the current content visible
        // instead of switching to the progress view.
        if (!isLoading) {
            isLoading = true;

            if (!pullToRefresh) {
                setContentShown(false);
            }

            if (isSearchBlock) { // search was executed
                // Search makes no network request. It delivers the items the CAPI already holds
                // synchronously, so isLoading is cleared again before this method returns.
                ContentResponse response = new ContentResponse(displayBlock, VerveApplication.getInstance().getCAPI().getSearchContentItems(), null);
                onContentRecieved(response);
            } else {
                VerveApplication.getInstance().getCAPI().getContent(new ContentRequest(displayBlock, ITEMS_PER_PAGE, 0), this);
            }
        }
    }

    /**
     * Ask more data when scroll to the end of list is detected
     */
    public void loadMoreData() {
        if (!isLoading) {
            isLoading = true;

            // Counts what CAPI sent, so items filtered out still count: 21 received gives page 1
            // and 42 gives page 2. A list restored after rotation counts its rows and the "Load
            // more" placeholder, e.g. 22 / 21 = page 1.
            int page = receivedItemCount / ITEMS_PER_PAGE;
            VerveApplication.getInstance().getCAPI().getContent(new ContentRequest(displayBlock, ITEMS_PER_PAGE, page), this);
        }
    }

    /**
     * Called when CAPI error happened or it is unable to get data due to network error
     */
    @Override
    public void onContentFailed(VerveError error) {
        // The callback can arrive after the fragment has left its activity. It returns before
        // touching views or dialogs.
        if (getActivity() == null) return;

        // if content was requested after scrolling to the end of list
        // then we need to remove "Load more" button from the end of content list
        if (contentItems.size() > 0 && LOAD_MORE_ITEM_EXTERNAL_ID.equals(contentItems.get(contentItems.size() - 1).getExternalId())) {
            contentItems.remove(contentItems.size() - 1);
        } else {
            // otherwise we show error alert window
            VerveUtils.showDialogOK(getActivity().getString(R.string.error_title), VerveUtils.getErrorString(error, getActivity()), getActivity());
        }

        // do work defined in child
        onDataFailed();

        // show contentContainer or current fragment
        setContentShown(true);

        // invalidate fragment
        refreshView();

        isLoading = false;
    }

    /**
     * Called when CAPI returns new data
     */
    @Override
    public void onContentRecieved(ContentResponse response) {
        // Same detached-fragment check as in onContentFailed.
        if (getActivity() == null) return;

        // if content was requested after scrolling to the end of list
        // then we need to remove "Load more" button from the end of content list
        if (contentItems.size() > 0 && LOAD_MORE_ITEM_EXTERNAL_ID.equals(contentItems.get(contentItems.size() - 1).getExternalId())) {
            contentItems.remove(contentItems.size() - 1);
        }

        // filter content on current fragment and fill it into contentItems
        List<ContentItem> items = filterRecievedContent(response);
        // Page 0 replaces the whole list; any later page is appended.
        if (response.getPageNum() == 0) { // refresh from start of the list
            contentItems = items;
            receivedItemCount = response.getItems().size();
        } else { // add to the end of current content
            contentItems.addAll(items);
            receivedItemCount += response.getItems().size();
        }

        // Responses built locally, such as search results, carry no timestamp, so the time of
        // receipt is used.
        lastUpdate = (response.getLastUpdate() == null) ? new Date() : response.getLastUpdate();

        // add "Load more" button if possible
        if (!isSavedNews && !isSavedVideos && !isSearchBlock && response.getItems().size() == ITEMS_PER_PAGE) {
            ContentItem loadMore = new ContentItem();
            loadMore.setExternalId(LOAD_MORE_ITEM_EXTERNAL_ID);
            contentItems.add(loadMore);
        }

        // do work defined in child
        onDataReceived();

        // show contentContainer or current fragment
        setContentShown(true);

        // invalidate fragment
        refreshView();

        isLoading = false;

        // Only a full refresh counts as a page view. A further page refreshes the ad instead.
        if (response.getPageNum() == 0) {
            // report that active page of fragment was viewed
            reportPageView();
        } else {
            // another page of fragment was requested, so refresh ad
            ((NavigationActivity)getActivity()).refreshAd(true);
        }

    }

    /**
     * Filter items which are not suitable for current viewed fragment
     */
    protected List<ContentItem> filterRecievedContent(ContentResponse response) {
        List<ContentItem> result;

        // Gallery and saved-video lists keep only items that have at least one media item.
        if (isPhotoGalleryBlock || isVideoGalleryBlock || isSavedVideos) {
            result = new ArrayList<ContentItem>(response.getItems().size());
            for (ContentItem item : response.getItems()) {
                if (item.getMediaItems().size() > 0) {
                    result.add(item);
                }
            }
        } else {
            result = response.getItems();
        }

        return result;
    }

    /**
     * Opens the screen for the clicked list item
     */
    protected void onNewsItemClick(int position) {
        // The "search more" entry starts an online search instead of opening an item, and is not
        // subject to the double-click guard.
        if (SEARCH_MORE_ITEM_EXTERNAL_ID.equals(contentItems.get(position).getExternalId())) { // search more block was clicked

            ((NavigationActivity)getActivity()).doOnlineSearch();

        } else { // some database item was clicked

            // Blocks a second Details or media screen from opening before onVResume clears this
            // flag.
            if (isPausedForDetailsScreen) {
                Logger.logDebug("Ignored double click on item");
                return;
            }

            isPausedForDetailsScreen = true;

            Intent intent;

            if (isPhotoGalleryBlock || isVideoGalleryBlock || isSavedVideos) { // photo or video mode
                intent = MixedMediaActivity.createIntent(displayBlock, contentItems, position, getActivity());
                getActivity().startActivity(intent);
            } else { // news mode

                // request current menu block (result is not used)
                ((NavigationActivity) getActivity()).getMenuSelectedBlock();

                intent = DetailsActivity.createIntent(displayBlock, contentItems, position, getActivity());
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * For gallery fragment allow to show video overlay
     */
    protected boolean showVideoOverlay(ContentItem item) {
        // Outside video lists, the overlay depends on the first media item's MIME type not
        // starting with "image/".
        return isVideoGalleryBlock || isSavedVideos || (item.getMediaItems().size() > 0 && !item.getMediaItems().get(0).getMediaType().startsWith("image/"));
    }

    /**
     * For gallery fragment allow to show gallery overlay
     */
    protected boolean showGalleryOverlay(ContentItem item) {
        return item.isGallery() && !isVideoGalleryBlock && !isSavedVideos;
    }

    /**
     * View invalidation logic
     */
    public abstract void refreshView();

    /**
     * Used to report that page was viewed
     */
    protected abstract void reportPageView();

    /**
     * The following functions we use to allow modification of Content Fragment which inherits this class
     * to support specific fragment logic
     */

    /**
     * Called when CAPI failed to return new data
     */
    protected abstract void onDataFailed();

    /**
     * Called when CAPI returned new data
     */
    protected abstract void onDataReceived();
}
