/*
 * Declares the analytics hooks called when screens, media, shares, saves, ads, menus, live streams
 * and push notifications are viewed or tapped. A handler gets its Verve object through init and
 * the root DisplayBlock through setHierarchy, then receives report calls. Implementations may
 * leave any report empty, as VervePageViewHandler does for most.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers;

import android.app.Application;

import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.MediaItem;
import com.vervewireless.capi.Verve;

public interface PageviewHandler {

    /**
     * Stages of playback passed to reportVideoPlay, from a preroll ad starting to the video
     * ending.
     */
    public static enum VideoAction {
        PREROLL_AD_START, VIDEO_START, VIDEO_END
    }

    /**
     * Sets the root hierarchy
     */
    public void setHierarchy(DisplayBlock hierarchy);

    public void init(Application context, Verve verve);
    /**
     * Both ids are boxed so callers can pass null; VervePageViewHandler substitutes the root
     * block's id for a null displayBlockId.
     */
    public void reportCustomPageview(String guid, Integer displayBlockId, Integer partnerModuleId);
    /**
     * A null item stands for viewing the block's listing; a non-null item stands for viewing that
     * item inside the block.
     */
    public void reportPageview(DisplayBlock block, ContentItem item, boolean onSwipe, DisplayBlock visibleBreakingBlock, SettingsManager.CategoryLayoutMode categorylayout);
    public void reportMediaThumbsView(DisplayBlock block, ContentItem item);
    public void reportMediaView(DisplayBlock block, ContentItem item, MediaItem media, boolean isStoryMedia, int postTapIndex, boolean onSwipe);
    public void reportVideoPlay(DisplayBlock block, ContentItem item, MediaItem media, boolean isStoryMedia, int postTapIndex, VideoAction action);
    public void reportShare(DisplayBlock block, ContentItem item, String shareType);
    public void reportComment(DisplayBlock block, ContentItem item);
    public void reportSaveStory(DisplayBlock block, ContentItem item);
    public void reportSaveVideo(DisplayBlock block, ContentItem item, int postTapIndex);
    public void reportSavePhoto(DisplayBlock block, ContentItem item, MediaItem media, int postTapIndex);
    public void reportStaticLink(DisplayBlock block, ContentItem item, String url, DisplayBlock visibleBreakingBlock);
    public void reportTappingBreakingNewsBar(DisplayBlock block, ContentItem item);
    public void reportTappingPushNotification();
    public void reportSplashAdRequest();
    public void reportInterstitialAdRequest(boolean forVideo);
    public void reportMenuOpen();
    public void reportLiveStreamingTapped();

    /**
     * Resets the handler; it's up to the handler to decide what to do or ignore it all together.
     */
    public void reset();
}
