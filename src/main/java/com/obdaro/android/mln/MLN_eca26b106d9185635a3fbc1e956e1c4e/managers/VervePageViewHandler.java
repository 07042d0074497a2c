/*
 * Forwards page view reports to the Verve object given to init and keeps the root DisplayBlock
 * from setHierarchy. Only reportCustomPageview and reportPageview send anything; the other report
 * methods and reset do nothing. init must run before those two, since both call api directly.
 * reportCustomPageview also needs setHierarchy to have run whenever it is given a null block id.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers;

import android.app.Application;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.MediaItem;
import com.vervewireless.capi.Verve;

/**
 * Page view handler delegating reporting to Verve.
 */
public class VervePageViewHandler implements PageviewHandler {

    /**
     * Root of the block tree; its id is the fallback block id for custom page views.
     */
    private DisplayBlock root;
    /**
     * Null until init is called.
     */
    private Verve api;

    public VervePageViewHandler() {
    }

    @Override
    public void init(Application app, Verve api) {
        this.api = api;
    }

    @Override
    public void reportCustomPageview(String guid, Integer displayBlockId, Integer partnerModuleId) {
        Logger.logDebug("Reporting page view, guid:" + guid + ", dbId:" + displayBlockId + ", partner:" + partnerModuleId);

        // A null displayBlockId falls back to root.getId(); for example,
        // reportCustomPageview(guid, null, 7) sends the root's id with partner 7, while a given id
        // is passed through unchanged.
        api.reportCustomView(
                guid,
                displayBlockId == null ?
                        root.getId() :
                        displayBlockId,
                partnerModuleId
        );
    }

    /**
     * onSwipe, visibleBreakingBlock and categorylayout do not affect what is sent.
     */
    @Override
    public void reportPageview(DisplayBlock displayBlock, ContentItem contentItem, boolean onSwipe, DisplayBlock visibleBreakingBlock, SettingsManager.CategoryLayoutMode categorylayout) {

        // Without an item the block's list is reported as a content listing; with one, the item is
        // reported as a content view within that block.
        if (contentItem == null) {
            Logger.logDebug("Reporting " + displayBlock.getName() + " page view");
            api.reportContentListing(displayBlock);
        }
        else {
            Logger.logDebug("Reporting " + displayBlock.getName() + " - " + contentItem.getTitle() + " page view");
            api.reportContentView(displayBlock, contentItem);
        }
    }

    /**
     * This and the following report methods have empty bodies, so media, video, share, comment,
     * save, link, breaking news, push, ad, menu and live stream events reach no one through this
     * handler.
     */
    @Override
    public void reportMediaThumbsView(DisplayBlock displayBlock, ContentItem contentItem) {
        //Implement if desired
    }

    @Override
    public void reportMediaView(DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, boolean isStoryMedia, int tapIndex, boolean onSwipe) {
        //Implement if desired
    }

    @Override
    public void reportVideoPlay(DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, boolean isStoryMedia, int tapIndex, VideoAction videoAction) {
        //Implement if desired
    }

    @Override
    public void reportShare(DisplayBlock displayBlock, ContentItem contentItem, String shareType) {
        //Implement if desired
    }

    @Override
    public void reportComment(DisplayBlock displayBlock, ContentItem contentItem) {
        //Implement if desired
    }

    @Override
    public void reportSaveStory(DisplayBlock displayBlock, ContentItem contentItem) {
        //Implement if desired
    }

    @Override
    public void reportSaveVideo(DisplayBlock displayBlock, ContentItem contentItem, int tapIndex) {
        //Implement if desired
    }

    @Override
    public void reportSavePhoto(DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, int tapIndex) {
        //Implement if desired
    }

    @Override
    public void reportStaticLink(DisplayBlock displayBlock, ContentItem contentItem, String url, DisplayBlock visibleBreakingBlock) {
        //Implement if desired
    }

    @Override
    public void reportTappingBreakingNewsBar(DisplayBlock displayBlock, ContentItem contentItem) {
        //Implement if desired
    }

    @Override
    public void reportTappingPushNotification() {
        //Implement if desired
    }

    @Override
    public void reportSplashAdRequest() {
        //Implement if desired
    }

    @Override
    public void reportInterstitialAdRequest(boolean forVideo) {
        //Implement if desired
    }

    @Override
    public void reportMenuOpen() {
        //Implement if desired
    }

    @Override
    public void reportLiveStreamingTapped() {
        //Implement if desired
    }

    /**
     * Replaces the root on every call; reportCustomPageview reads it at report time.
     */
    @Override
    public void setHierarchy(DisplayBlock hierarchy) {
        this.root = hierarchy;
    }

    /**
     * Nothing is cleared, so api and root keep their values after reset.
     */
    @Override
    public void reset() {
        // do nothing here
    }
}
