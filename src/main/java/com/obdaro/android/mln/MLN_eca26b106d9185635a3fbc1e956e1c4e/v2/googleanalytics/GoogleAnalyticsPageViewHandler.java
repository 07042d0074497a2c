/*
 * Turns app navigation and UI actions into Google Analytics screen views and events, and sends
 * each one to every tracker created from the comma-separated "ga_id" user preference. init must
 * supply the application and API before any report. Each report method first calls
 * ensureConfiguration, which builds the trackers lazily on first use. When preferences are
 * missing, or configuration fails, the method logs a warning and sends nothing. Screen names and
 * labels are built from the display-block tree cached by setHierarchy, with names joined by " / ".
 * reset drops the ids and trackers, so the next report reads the preference again.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.googleanalytics;

import android.app.Application;
import android.content.res.Configuration;
import android.net.Uri;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.PageviewHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.MediaItem;
import com.vervewireless.capi.PartnerModules;
import com.vervewireless.capi.Verve;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class GoogleAnalyticsPageViewHandler implements PageviewHandler {
	
	private static final String EVENT_CATEGORY_UI_ACTION = "ui_action";
	private static final String EVENT_CATEGORY_VIDEO = "Video";
	private static final String EVENT_CATEGORY_ADS = "Ads";

	protected Application app;
	protected Verve api;
	
    protected String trackingIds;
    protected GoogleAnalytics mGaInstance;
    /**
     * The map keeps insertion order, so reports go out tracker by tracker in the order the ids
     * appear in the preference. A repeated id creates a second tracker that replaces the first in
     * the map.
     */
    protected Map<String, Tracker> mGaTrackers = new LinkedHashMap<String, Tracker>();

    /**
     * Maps each block id to its block across the whole tree given to setHierarchy;
     * getParentBlockName resolves parent names through it.
     */
    private Map<Integer, DisplayBlock> displayBlocks = new HashMap<Integer, DisplayBlock>();

    @Override
    public void init(Application app, Verve api) {
        this.app = app;
        this.api = api;
    }

    /**
     * Returns false without touching the trackers when there are no user preferences. configure
     * runs only while trackingIds is null or empty, so once a non-empty ga_id has been read, later
     * calls return true without reading the preference again.
     */
    protected boolean ensureConfiguration() {
        if (api.getUserPreferences() == null) {
            return false;
        }            	
        
        if (!isValid(trackingIds)) {
            return configure();
        }

        return true;
    }

    protected boolean configure() {
        boolean configured = false;

        // trackingIds is assigned before the validity check, so a missing or empty preference
        // leaves it invalid and the next report tries again.
        trackingIds = api.getUserPreferences().getValue("ga_id", null);
        
        if (isValid(trackingIds)) {
        	
        	// Splitting on commas with optional surrounding whitespace turns "a , b" into ["a",
        	// "b"]. "a,,b" gives ["a", "", "b"], and the empty entry is then skipped by isValid.
        	String[] ids = trackingIds.split("\\s*,\\s*");
        	
        	if(ids.length != 0){
            	mGaInstance = GoogleAnalytics.getInstance(app.getApplicationContext());

                if (Logger.isDebugEnabled()) {
                    // verbose GA logging
                    mGaInstance.getLogger().setLogLevel(0);
                }

            	for(String id : ids){
            		if (isValid(id)) {            			
            			Tracker tracker = mGaInstance.newTracker(id);
            			
            			// Advertising-ID collection follows the VerveUtils setting, read only when
            			// the tracker is created.
            			tracker.enableAdvertisingIdCollection(VerveUtils.isGAAudienceCapabilitiesEnabled());
            			mGaTrackers.put(id, tracker);
        			}
            	}
            	
            	// Sets the local dispatch period to 30 seconds, so queued hits are sent in batches
            	// at that interval.
            	mGaInstance.setLocalDispatchPeriod(30);
            	
        		// This is true whenever the split produced at least one element, even if none of
        		// them was a valid id and no tracker was added.
        		configured = true;
            }
        }

        return configured;
    }
    
    @Override
    public void reportCustomPageview(String module, Integer params, Integer partnerModuleId) {
    	if (!ensureConfiguration()) {
            Logger.logWarning("GoogleAnalytics not configured, page reporting disabled");
    	} else {
    		// Search reports a ui_action event labelled with the "q" query parameter of the search
    		// block's XML URL. Nothing is sent when there is no search block or the URL has no q
    		// parameter.
    		if (partnerModuleId == PartnerModules.SEARCH) {
    			String query = null;

            	if (((VerveApplication) app).getCAPI().getSearchDisplayBlock() != null ) {
            		query = Uri.parse(((VerveApplication) app).getCAPI().getSearchDisplayBlock().getXmlUrl()).getQueryParameter("q");
    			}
    			
    			if (query != null) {
            		for(Entry<String, Tracker> item : mGaTrackers.entrySet()) {
            			String id = item.getKey();
            			Tracker gaTracker = item.getValue();

            			gaTracker.send(
                            new HitBuilders.EventBuilder()
                                .setCustomDimension(1, getOrientation())
                                .setCategory(EVENT_CATEGORY_UI_ACTION)
                                .setAction("Search")
                                .setLabel(query)
                                .build());
                        Logger.logDebug("Reported GoogleAnalytics [" + id + "] search for \"" + query + "\"");
    				}
    			}
    		} else {
        		String page = null;
        		
        		// Only the settings and about modules map to a screen name; any other module id
        		// leaves page null and sends nothing.
        		if(partnerModuleId == PartnerModules.SETTINGS) {
        			page = "Settings";
        		} else if(partnerModuleId == PartnerModules.ABOUT) {
        			page = "Settings / About";
        		}
        		
        		if (page != null) {
            		for(Entry<String, Tracker> item : mGaTrackers.entrySet()) {
            			String id = item.getKey();
            			Tracker gaTracker = item.getValue();

            			gaTracker.setScreenName(page);
                        gaTracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, getOrientation()).build());
                        // The screen name is set, then the hit is sent, then the name is cleared.
                        // A GA tracker attaches its screen name to every later hit, so this step
                        // keeps later events from inheriting the name.
                        gaTracker.setScreenName(null);
                        Logger.logDebug("Reported GoogleAnalytics [" + id + "] page view for " + page);
    				}
    			}
    		}
    	}
    }
    
    @Override
    public void reportPageview(DisplayBlock displayBlock, ContentItem contentItem, boolean isSwipe, DisplayBlock displayBlockToGoBack, SettingsManager.CategoryLayoutMode layoutMode) {
     
    	if (!ensureConfiguration()) {
            Logger.logWarning("GoogleAnalytics not configured, page reporting disabled");
        } else {
    		// The page URL is the ancestor path, then the block name, then the item title when
    		// there is one. Nested blocks News/Sports with item "Final" give "News / Sports /
    		// Final".
    		String pageUrl = formatPageUrl(displayBlock, contentItem);
    		
    		for(Entry<String, Tracker> item : mGaTrackers.entrySet()) {
    			String id = item.getKey();
    			Tracker gaTracker = item.getValue();
    			
    			gaTracker.setScreenName(pageUrl);
                gaTracker.send(
                    new HitBuilders.AppViewBuilder()
                    	.setCustomDimension(1, getOrientation())
                        .setCustomDimension(2, (layoutMode != null ? layoutMode.getValue() : null))
                        .build());
    
                gaTracker.setScreenName(null); // clear screen name until page change

                Logger.logDebug("Reported GoogleAnalytics [" + id + "] page view for " + pageUrl);
			}
    	}
    }
    
	@Override
	public void reportMediaThumbsView(DisplayBlock displayBlock,
			ContentItem contentItem) {
    	if (!ensureConfiguration()) {
            Logger.logWarning("GoogleAnalytics not configured, page reporting disabled");
    	} else {
    		// Same path as a regular page view, with " / Media" appended to mark the thumbnail
    		// screen.
    		String pageUrl = formatPageUrl(displayBlock, contentItem) + " / Media";
    		
    		for(Entry<String, Tracker> item : mGaTrackers.entrySet()) {
   			 	String id = item.getKey();
    			Tracker gaTracker = item.getValue();

   			 	gaTracker.setScreenName(pageUrl);
   			 	gaTracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, getOrientation()).build());
                gaTracker.setScreenName(null); // clear screen name until page change

                Logger.logDebug("Reported GoogleAnalytics [" + id + "] page view for " + pageUrl);
			}
    	}
	}
    
    @Override
    public void reportMediaView(DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, boolean isStoryMedia, int idx, boolean isSwipe) {
    	
    	if (!ensureConfiguration()) {
            Logger.logWarning("GoogleAnalytics not configured, page reporting disabled");
    	} else {
    		String pageUrl;
    		
    		// Story media takes its caption from the media item and keeps the item title in the
    		// path. Gallery media uses the content item's plain body as the caption and leaves the
    		// title out.
    		if (isStoryMedia) {
    			pageUrl = formatStoryMediaPageUrl(displayBlock, contentItem, mediaItem, idx);
    		} else {
    			pageUrl = formatGalleryMediaPageUrl(displayBlock, contentItem, idx);
    		}
    		
    		for(Entry<String, Tracker> item : mGaTrackers.entrySet()) {
    			String id = item.getKey();
    			Tracker gaTracker = item.getValue();

    			gaTracker.setScreenName(pageUrl);
       			 	gaTracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, getOrientation()).build());
                gaTracker.setScreenName(null); // clear screen name until page change

                Logger.logDebug("Reported GoogleAnalytics [" + id + "] page view for " + pageUrl);
			}
    	}
    }
    
    @Override
    public void reportVideoPlay(DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, boolean isStoryMedia, int idx, VideoAction action) {

        if (!ensureConfiguration()) {
            Logger.logWarning("GoogleAnalytics not configured, page reporting disabled");
        } else {
            // Only VIDEO_START produces a hit; every other action is ignored. The event label is
            // the same media page URL that reportMediaView would use.
            if (action == VideoAction.VIDEO_START) {
                String pageUrl;
                if (isStoryMedia) {
                    pageUrl = formatStoryMediaPageUrl(displayBlock, contentItem, mediaItem, idx);
                } else {
                    pageUrl = formatGalleryMediaPageUrl(displayBlock, contentItem, idx);
                }

                for (Entry<String, Tracker> item : mGaTrackers.entrySet()) {
                    String id = item.getKey();
                    Tracker gaTracker = item.getValue();

                    gaTracker.send(
                        new HitBuilders.EventBuilder()
                            .setCustomDimension(1, getOrientation())
                            .setCategory(EVENT_CATEGORY_VIDEO)
                            .setAction("Play")
                            .setLabel(pageUrl)
                            .build());

                    Logger.logDebug("Reported GoogleAnalytics [" + id + "] video view for " + pageUrl);
                }
            }
        }
    }

    @Override
	public void reportShare(DisplayBlock displayBlock, ContentItem contentItem, String shareMethod) {
    	
    	if (!ensureConfiguration()) {
            Logger.logWarning("GoogleAnalytics not configured, page reporting disabled");
    	} else {
    		// Items from a video block are reported as "Share Video", labelled with the gallery
    		// URL at index 0; everything else is "Share Story", labelled with the page URL.
    		// shareMethod appears only in the debug log.
    		boolean isVideoItem = VerveUtils.isItemFromVideoBlock(contentItem, displayBlock);
    		String action = "Share Story";
    		String page;
    		
    		if (isVideoItem) {
    			action = "Share Video";
    			page = formatGalleryMediaPageUrl(displayBlock, contentItem, 0);
    		} else {
    			// it's a story
    			page = formatPageUrl(displayBlock, contentItem);
    		}
    		
    		for(Entry<String, Tracker> item : mGaTrackers.entrySet()) {
    			String id = item.getKey();
    			Tracker gaTracker = item.getValue();

    			gaTracker.send(
                        new HitBuilders.EventBuilder()
                      	    .setCustomDimension(1, getOrientation())
                            .setCategory(EVENT_CATEGORY_UI_ACTION)
                            .setAction(action)
                            .setLabel(page)
                            .build());
                Logger.logDebug("Reported GoogleAnalytics [" + id + "] share:" + shareMethod + " for " + page);
			}
    	}
    }

    
	@Override
	public void reportComment(DisplayBlock displayBlock, ContentItem contentItem) {
		
		if (!ensureConfiguration()) {
	            Logger.logWarning("GoogleAnalytics not configured, page reporting disabled");
		} else {    		    		
            String page = formatPageUrl(displayBlock, contentItem);
    		for(Entry<String, Tracker> item : mGaTrackers.entrySet()) {
    			String id = item.getKey();
    			Tracker gaTracker = item.getValue();

    			gaTracker.send(
                        new HitBuilders.EventBuilder()
                    		.setCustomDimension(1, getOrientation())
                            .setCategory(EVENT_CATEGORY_UI_ACTION)
                            .setAction("Comment Screen")
                            .setLabel(page)
                            .build());
                Logger.logDebug("Reported GoogleAnalytics [" + id + "] comment for " + page);
			}
    	}
	}

	@Override
	public void reportSaveStory(DisplayBlock displayBlock, ContentItem contentItem) {
		if (!ensureConfiguration()) {
            Logger.logWarning("GoogleAnalytics not configured, page reporting disabled");
		} else {    		
            String page = formatPageUrl(displayBlock, contentItem);
    		for(Entry<String, Tracker> item : mGaTrackers.entrySet()) {
    			String id = item.getKey();
    			Tracker gaTracker = item.getValue();

    			gaTracker.send(
                        new HitBuilders.EventBuilder()
                    		.setCustomDimension(1, getOrientation())
                            .setCategory(EVENT_CATEGORY_UI_ACTION)
                            .setAction("Save Story")
                            .setLabel(page)
                            .build());
                Logger.logDebug("Reported GoogleAnalytics [" + id + "] save story for " + page);
			}
    	}
	}

	@Override
	public void reportSaveVideo(DisplayBlock displayBlock, ContentItem contentItem, int idx) {
		if (!ensureConfiguration()) {
            Logger.logWarning("GoogleAnalytics not configured, page reporting disabled");
		} else {
			String page = formatGalleryMediaPageUrl(displayBlock, contentItem, idx);
    		for(Entry<String, Tracker> item : mGaTrackers.entrySet()) {
    			String id = item.getKey();
    			Tracker gaTracker = item.getValue();

    			gaTracker.send(
                        new HitBuilders.EventBuilder()
                    		.setCustomDimension(1, getOrientation())
                            .setCategory(EVENT_CATEGORY_UI_ACTION)
                            .setAction("Save Video")
                            .setLabel(page)
                            .build());
                Logger.logDebug("Reported GoogleAnalytics [" + id + "] save video for " + page);
			}
    	}
	}	

	@Override
	public void reportSavePhoto(DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, int idx) {
		if (!ensureConfiguration()) {
            Logger.logWarning("GoogleAnalytics not configured, page reporting disabled");
		} else {
			String page = formatGalleryMediaPageUrl(displayBlock, contentItem, idx);
    		for(Entry<String, Tracker> item : mGaTrackers.entrySet()) {
    			String id = item.getKey();
    			Tracker gaTracker = item.getValue();

    			gaTracker.send(
                        new HitBuilders.EventBuilder()
                    		.setCustomDimension(1, getOrientation())
                            .setCategory(EVENT_CATEGORY_UI_ACTION)
                            .setAction("Save Photo")
                            .setLabel(page)
                            .build());
                Logger.logDebug("Reported GoogleAnalytics [" + id + "] save photo for " + page);
			}
    	}
	}

	@Override
	public void reportStaticLink(DisplayBlock displayBlock, ContentItem contentItem, String url, DisplayBlock goBackBlock) {

		if (!ensureConfiguration()) {
            Logger.logWarning("GoogleAnalytics not configured, page reporting disabled");
    	} else {
			
    		// A page view is sent only when there is no content item, that is, when navigating to
    		// a block list. Static links opened from within content send nothing.
    		if (contentItem == null) {
    			// report navigation to the block list
    			String page = formatPageUrl(displayBlock, contentItem);
	    		for(Entry<String, Tracker> item : mGaTrackers.entrySet()) {
	    			String id = item.getKey();
	    			Tracker gaTracker = item.getValue();
	    			
	    			gaTracker.setScreenName(page);
	                gaTracker.send(new HitBuilders.AppViewBuilder()
	                		.setCustomDimension(1, getOrientation())
	                        .build());
	    
		            gaTracker.setScreenName(null); // clear screen name until page change

		            Logger.logDebug("Reported GoogleAnalytics [" + id + "] static link page view for " + page);
	        	}
    		}
    	}
	}

	@Override
	public void reportTappingBreakingNewsBar(DisplayBlock displayBlock, ContentItem contentItem) {
		//not supported at this time
	}

	@Override
	public void reportTappingPushNotification() {
		//not supported at this time
	}
	
	@Override
	public void reportSplashAdRequest() {
		if (!ensureConfiguration()) {
            Logger.logWarning("GoogleAnalytics not configured, splash ad request reporting disabled");
    	} else {
    		for(Entry<String, Tracker> item : mGaTrackers.entrySet()) {
    			String id = item.getKey();
    			Tracker gaTracker = item.getValue();	    			

    			// Ad events carry no label, only the orientation dimension, the Ads category and
    			// the action.
    			gaTracker.send(new HitBuilders.EventBuilder()
					.setCustomDimension(1, getOrientation())
					.setCategory(EVENT_CATEGORY_ADS)
    				.setAction("Splash Ad Request")
    				.build());
    		
			    Logger.logDebug("Reported GoogleAnalytics [" + id + "] splash ad request");
            }
    	}
	}
	
	@Override
    public void reportInterstitialAdRequest(boolean inMediaViewer) {

		if (!ensureConfiguration()) {
            Logger.logWarning("GoogleAnalytics not configured, interstitial ad request reporting disabled");
    	} else {
    		for(Entry<String, Tracker> item : mGaTrackers.entrySet()) {
    			String id = item.getKey();
    			Tracker gaTracker = item.getValue();	    			

    			gaTracker.send(new HitBuilders.EventBuilder()
					.setCustomDimension(1, getOrientation())
					.setCategory(EVENT_CATEGORY_ADS)
    				.setAction(inMediaViewer ? "Media Viewer Interstitial Ad Request" : "Interstitial Ad Request")
    				.build());
    		
			    Logger.logDebug("Reported GoogleAnalytics [" + id + "] interstitial ad request");
            }
    	}
	}
	
	@Override
	public void reportMenuOpen() {

		if (!ensureConfiguration()) {
            Logger.logWarning("GoogleAnalytics not configured, menu open reporting disabled");
    	} else {
    		for(Entry<String, Tracker> item : mGaTrackers.entrySet()) {
    			String id = item.getKey();
    			Tracker gaTracker = item.getValue();	    			

    			gaTracker.send(new HitBuilders.EventBuilder()
    				.setCustomDimension(1, getOrientation())
				    .setCategory(EVENT_CATEGORY_UI_ACTION)
    				.setAction("Menu Open")
    				.build());
    		
    			Logger.logDebug("Reported GoogleAnalytics [" + id + "] menu open");
            }
    	}
	}
	
	@Override
	public void reportLiveStreamingTapped() {

        if (!ensureConfiguration()) {
            Logger.logWarning("GoogleAnalytics not configured, menu open reporting disabled");
        } else {
            for(Entry<String, Tracker> item : mGaTrackers.entrySet()) {
                String id = item.getKey();
                Tracker gaTracker = item.getValue();

                gaTracker.send(new HitBuilders.EventBuilder()
                                    .setCustomDimension(1, getOrientation())
                                    .setCategory(EVENT_CATEGORY_UI_ACTION)
                                    .setAction("Live Streaming tapped")
                                    .build());

                Logger.logDebug("Reported GoogleAnalytics [" + id + "] Live Streaming tapped");
            }
        }
	}

	@Override
    public void setHierarchy(DisplayBlock hierarchy) {
        // The index is cleared before refilling, so blocks from an earlier hierarchy cannot leak
        // into parent-name lookups.
        displayBlocks.clear();        
        fill(hierarchy);        
    }
    
    private void fill(DisplayBlock block) {
        // The tree is walked depth-first and every block is indexed under its id; if two blocks
        // share an id, the one visited later wins.
        displayBlocks.put(block.getId(), block);
        
        for(DisplayBlock db : block.getDisplayBlocks()) {
            fill(db);            
        }
    }
    
    private String formatStoryMediaPageUrl(DisplayBlock displayBlock, ContentItem contentItem, MediaItem mediaItem, int idx) {
    	String format = formatPageUrl(displayBlock, contentItem) + " / Media";
    	// A null media item yields an empty caption, which leads to the index-only suffix below.
    	String caption = ((mediaItem != null) ? mediaItem.getCaption() : "");
    	
    	// Captions are cut to 20 characters. With index 3 and caption "Fireworks over the
    	// harbour", the suffix becomes " / 3 - Fireworks over the h".
    	if ((caption != null) && (caption.length() > 20)) {
    		caption = caption.substring(0, 20);
    	}
    	
    	if ((caption != null) && (caption.length() > 0)) {
    		format = format + String.format(" / %d - %s", idx, caption);
    	} else {
    		format = format + String.format(" / %d", idx);
    	}
    	
    	return format;  
    }
    
    private String formatGalleryMediaPageUrl(DisplayBlock displayBlock, ContentItem contentItem, int idx) {
    	// Passing null here keeps the item title out of the path, since the body text takes its
    	// place as the caption. contentItem itself must be non-null, because its body is read on
    	// the next line.
    	String format = formatPageUrl(displayBlock, null);
    	String caption = contentItem.getPlainBody();
    	
    	if ((caption != null) && (caption.length() > 20)) {
    		caption = caption.substring(0, 20);
    	}
    	
    	if ((caption != null) && (caption.length() > 0)) {
    		format = format + String.format(" / %d - %s", idx, caption);
    	} else {
    		format = format + String.format(" / %d", idx);
    	}
    	
    	return format;    	
    }
    
    private String formatPageUrl(DisplayBlock displayBlock, ContentItem contentItem) {
    	// The ancestor path comes back already ending in " / ", or empty, so simply appending the
    	// block name produces the right separator.
    	String parents = getParentBlockName(displayBlock.getParentId());
    	String blockName = displayBlock.getName();
        String contentTitle = contentItem != null && contentItem.getTitle() != null ? " / " + contentItem.getTitle() : "";

        return parents + blockName + contentTitle;
    }
        
    private String getParentBlockName(int id) {
        DisplayBlock dbParent = displayBlocks.get(id);
        
        // Walks up the cached index, prepending each ancestor's name. It stops at a block whose
        // parent id is 0, and that block's name is left out, or at an id missing from the index.
        // With root(id 1, parent 0), News(id 2, parent 1) and Sports(parent 2), the path for
        // Sports's parent is "News / ".
        return (dbParent != null && dbParent.getParentId() != 0) ? getParentBlockName(dbParent.getParentId()) + dbParent.getName() + " / " : ""; 
    }
    
    protected static boolean isValid(String value) {
        // Only null and the empty string are rejected; a whitespace-only value counts as valid.
        return (value != null) && (value.length() > 0);
    }

	protected String getOrientation() {
        // Any orientation other than landscape, including undefined, is reported as "Portrait".
        // The value goes out as custom dimension 1 on every hit.
        boolean isLandscape = app.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    	
        return isLandscape ? "Landscape" : "Portrait";
    }
    
    @Override
    public void reset() {
        // Only the GA state is cleared, so the next report reconfigures from the preference; app,
        // api and the block index are kept.
        trackingIds = null;
        mGaInstance = null;
        mGaTrackers.clear();
    }
    
}
