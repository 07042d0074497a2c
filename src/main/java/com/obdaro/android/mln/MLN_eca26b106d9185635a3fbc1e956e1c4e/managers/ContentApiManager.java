/*
 * Wraps one content API client and keeps the app-wide state built from it: the display-block tree,
 * a filtered menu copy of that tree, breaking-news content, weather data with a refresh window,
 * and ad settings. Content, search, lookup and hierarchy requests first register with the API when
 * the client is not registered, then forward the request from the registration callback. When a
 * hierarchy arrives, setHierarchy appends saved-item blocks, builds the menu tree and its id map,
 * finds the weather, traffic and live-streaming blocks, collects breaking blocks and reads
 * geofencing and ad settings from user preferences. The menu getters throw until that has run, and
 * clearHierarchy resets it all. Report calls fan out to every registered pageview or video-play
 * handler, and interstitial ads are requested once enough content or media changes have been
 * counted.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.Configuration;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads.MediationInterstitialAd;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads.MediationInterstitialAdAdapter;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads.MediationInterstitialAdListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.BreakingContentListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveAppConfig;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VideoPlayerReportingActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather.AccuWeatherCity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather.AccuWeatherData;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather.AccuWeatherDataListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather.AccuWeatherDownloader;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.VerveFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer.VideoPlayHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather.WeatherData;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather.WeatherDataListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather.WsiForecast;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather.WsiForecastCity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather.WsiForecastLoadListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather.WsiForecastLoader;
import com.vervewireless.advert.VerveAdApi;
import com.vervewireless.advert.geofence.GeofenceSettings;
import com.vervewireless.advert.gimbal.GimbalSettings;
import com.vervewireless.capi.ApiInfo;
import com.vervewireless.capi.CapiStatusListener;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.ContentListener;
import com.vervewireless.capi.ContentLookupListener;
import com.vervewireless.capi.ContentLookupRequest;
import com.vervewireless.capi.ContentRequest;
import com.vervewireless.capi.ContentResponse;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.HierarchyListener;
import com.vervewireless.capi.IsMediaSavedListener;
import com.vervewireless.capi.LiveStreamingItem;
import com.vervewireless.capi.LiveStreamingItemListener;
import com.vervewireless.capi.Locale;
import com.vervewireless.capi.LocaleListener;
import com.vervewireless.capi.MediaItem;
import com.vervewireless.capi.MediaListener;
import com.vervewireless.capi.PartnerModules;
import com.vervewireless.capi.RegistrationListener;
import com.vervewireless.capi.SearchListener;
import com.vervewireless.capi.SearchRequest;
import com.vervewireless.capi.UserPreferences;
import com.vervewireless.capi.Verve;
import com.vervewireless.capi.VerveError;
import com.vervewireless.capi.VerveImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

/**
 * Fields fall into groups: blocks derived from the hierarchy, reset by clearHierarchy; per-screen
 * caches, reset by clearCachedDataAndBlocks; ad settings, loaded by initSplashAd and
 * initInterstitialAd; and the handler lists that receive every report call.
 */
public class ContentApiManager {

	/**
	 * Matched case-insensitively, both when findLiveStreamingBlock searches the full tree and when
	 * cleanUpBlocks drops such blocks from the menu tree.
	 */
	private static final String LIVE_STREAMING_BLOCK_TYPE = "liveStreamingModule";

	/**
	 * Pairs a breaking display block with the items loaded for it. The item list is held by
	 * reference, so setBreakingContentSaved changes saved flags in place through it.
	 */
	public static class BreakingContent {
		
		private DisplayBlock displayBlock;
		private List<ContentItem> contentItems;
		
		public BreakingContent(DisplayBlock displayBlock, List<ContentItem> contentItems) {
			this.displayBlock = displayBlock;
			this.contentItems = contentItems;
		}

		public DisplayBlock getDisplayBlock() {
			return displayBlock;
		}

		public List<ContentItem> getContentItems() {
			return contentItems;
		}
	}
	
	/**
	 * Non-static inner class, so an instance can only be created through an enclosing manager.
	 * Instances live in the cache map under the keys returned by addToCache.
	 */
	public class ContentCache {
		
		private final DisplayBlock block;
		private final List<ContentItem> items;
		
		public ContentCache(DisplayBlock block, List<ContentItem> items) {
			this.block = block;
			this.items = items;
		}

		public DisplayBlock getDisplayBlock() {
			return block;
		}

		public List<ContentItem> getContentItems() {
			return items;
		}
		
	}
	
	public static final String CONTENT_CACHE_UNIQUE_ID = "ContentApiManager.VerveActivityCacheId";
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms; cached weather data at least this old is reloaded.
	 */
	private static final long REFRESH_WEATHER_DATA_PERIOD = 30 * 60 * 1000;
	/**
	 * 60,000 ms; breaking content loaded less than this long ago is served from memory.
	 */
	private static final long REFRESH_BREAKING_NEWS_PERIOD = 1 * 60 * 1000;

	/**
	 * onLiveStreamingItemRecieved carries no item; it signals that getLiveStreamingItem now
	 * returns the fetched one.
	 */
	public interface LiveStreamingItemCallback {
		void onLiveStreamingItemRecieved();
		void onLiveStreamingItemFailed();
	}

	/**
	 * Every content, registration, save and report call goes through this client, which is
	 * assigned only in the constructor.
	 */
	private Verve api;
	/**
	 * Full tree from the API with the saved-item blocks appended. It is null until ensureHierarchy
	 * first succeeds or after clearHierarchy, and isHierarchyRequired reports only that nullness.
	 */
	private DisplayBlock hierarchy;
	/**
	 * Filtered copy built by cleanUpBlocks; the weather, radar and traffic blocks are searched in
	 * this tree, not in the full one.
	 */
	private DisplayBlock menuHierarchy;
	/**
	 * Maps block id to block for every node of the menu tree; when two nodes share an id, the one
	 * visited later wins.
	 */
	private Map<Integer, DisplayBlock> menuBlocks;
	private LiveStreamingItem liveStreamingItem;
	
	/**
	 * Values kept across an orientation change through the plain getters and setters below;
	 * clearCachedDataAndBlocks nulls them all.
	 */
	private List<Locale> cachedLocalesOnOrientation;
	private ContentResponse cachedListContentOnOrientation;
	private ContentItem cachedShareContentItemOnOrientation;
	private DisplayBlock cachedShareDisplayBlockOnOrientation;
	private List<AccuWeatherCity> cachedAccuWeatherCitiesOnOrientation;
	/**
	 * Keys come from addToCache; entries stay until removeFromCache or clearCachedDataAndBlocks.
	 */
	private Map<String, ContentCache> cache;
	private DisplayBlock searchDisplayBlock;
	private List<ContentItem> searchContentItems;
	
	
	private DisplayBlock accuWeatherBlock;
	/**
	 * Ancestors of accuWeatherBlock, ordered from the root down to its direct parent, as built by
	 * findAccuWeatherBlock.
	 */
	private Stack<DisplayBlock> accuWeatherParentBlockStack;
	
	private Locale reregisterLocale;
	
	private DisplayBlock wsiForecastBlock;
	private DisplayBlock wsiRadarBlock;
	private DisplayBlock wsiTrafficBlock;
	private DisplayBlock liveStreamingBlock;
	
	/**
	 * Ancestors of wsiForecastBlock, ordered from the root down, as built by findWsiForecastBlock.
	 */
	private Stack<DisplayBlock> wsiForecastParentBlockStack;
	
	
	/**
	 * Each WeatherData pairs a load timestamp with its payload; the timestamp's age decides
	 * whether the load methods refetch.
	 */
	private WeatherData cachedAccuWeatherData;
	private WeatherData cachedWsiWeatherData;
	
	/**
	 * Breaking blocks found in the full tree, the content last loaded for them, the time of that
	 * load in ms, and a flag that stays set while the parallel requests in getBreakingContent are
	 * outstanding.
	 */
	private List<DisplayBlock> breakingDisplayBlocks;
	private List<BreakingContent> breakingContent;
	private long breakingContentLastUpdate = 0;
	private boolean breakingContentLoading = false;
	
	
	/**
	 * Filled by initPageviewHandlers and initVideoPlayHandlers; each report goes to every handler
	 * in list order.
	 */
	private List<PageviewHandler> pageviewHandlers;
	private List<VideoPlayHandler> videoPlayHandlers;
	
	
	private String recoverAttachmentUri;
	
	/**
	 * Content and media changes counted since the last interstitial request started; they are
	 * compared against the two frequency settings.
	 */
	private int count_content_changed = 0;
	private int count_media_changed = 0;
	
	/**
	 * Defaults that hold until initSplashAd reads user preferences, and that also remain when
	 * those preferences are null.
	 */
	private boolean splashad_active = true;
	private int splashad_timeout = 3 * 1000;
	private int splashad_duration = 4 * 1000;
	private int splashad_interval = 15 * 60 * 1000;
	
	/**
	 * A non-null interstitialAd means a request is in flight; interstitial_request_time is when it
	 * started, in ms.
	 */
	private MediationInterstitialAd interstitialAd;
	private long interstitial_request_time = 0;
	private boolean interstitial_active = true;
	private int interstitial_timeout = 3 * 1000;
	/**
	 * The count that must be exceeded: with 5, the sixth content change triggers a request.
	 */
	private int interstitial_frequency = 5;
	private int interstitial_interval = 1 * 60 * 1000;
	private boolean gallery_interstitial_active = true;
	private int gallery_interstitial_frequency = 7;
	
	/**
	 * Handler lists start empty and are filled later. The API client is built from the application
	 * context with the registration key and version from VerveAppConfig.
	 */
	public ContentApiManager(Application app) {
		super();
		
		this.pageviewHandlers = new ArrayList<PageviewHandler>(1);
		this.videoPlayHandlers = new ArrayList<VideoPlayHandler>(1);
		
		this.cache = new HashMap<String, ContentCache>();
		
		this.api = new VerveImpl(app.getApplicationContext(), VerveAppConfig.getAppRegKey(), VerveAppConfig.getAppRegVersion());
	}

	/**
	 * The key is the current time in ms followed by a random long, both as decimal text. Time 1000
	 * and random -42 give "1000-42", because the sign is kept. A key that repeated would replace
	 * the earlier entry.
	 */
	public String addToCache(ContentCache data) {
		Random random = new Random();
		String key = String.valueOf(System.currentTimeMillis()) + String.valueOf(random.nextLong());
		this.cache.put(key, data);
		return key;
	}
	
	public ContentCache getFromCache(String key) {
		return this.cache.get(key);
	}
	
	public void removeFromCache(String key) {
		this.cache.remove(key);
	}
	
	public void setLocation(Location location) {
		this.api.setLocation(location);
	}
	
	public CapiStatusListener getCapiStatusListener() {
		return this.api.getCapiStatusListener();
	}
	
	public void setCapiStatusListener(CapiStatusListener listener) {
		this.api.setCapiStatusListener(listener);
	}
	
	public void reset() {
		this.api.reset();
	}

	public VerveAdApi getAdApi() {
		return this.api.getAdApi();
	}
	
	public ApiInfo getApiInfo() {
		return this.api.getApiInfo();
	}

	public String getDeviceId() {
		return this.api.getDeviceId();
	}
	
	/**
	 * Before registration, a new empty UserPreferences is returned instead of asking the API.
	 */
	public UserPreferences getUserPreferences() {
		if(!this.isRegistered()) {
			return new UserPreferences();
		}
		return this.api.getUserPreferences();
	}
	
	public Locale getLocale() {
		return this.api.getLocale();
	}
	
	public void getLocales(LocaleListener listener) {
		this.api.getLocales(listener);
	}
	
	public Locale getReRegisterLocale() {
		return this.reregisterLocale;
	}
	
	public void setReRegisterLocale(Locale locale) {
		this.reregisterLocale = locale;
	}
	
	public boolean isRegistered() {
		return this.api.isRegistered();
	}
	
	/**
	 * A null locale selects the registerWithVerve overload that takes no locale.
	 */
	public void register(Locale selectedLocale, final RegistrationListener listener) {
		if(selectedLocale!=null) {
			this.api.registerWithVerve(selectedLocale, listener);
		} else {
			this.api.registerWithVerve(listener);
		}
	}

	/**
	 * If the client is not registered, it registers with the current locale and sends the request
	 * from onRegistrationFinished. A registration failure reaches the listener as
	 * RegistrationError. A request for a locale choice reaches it as OopsSomethingWentWrong, and
	 * the offered locales are not passed on.
	 */
	public void getContent(final ContentRequest request, final ContentListener listener) {
		if(!this.isRegistered()) {
			this.register(api.getLocale(), new RegistrationListener() {
				
				@Override
				public void onRegistrationFinished() {
					api.getContent(request, listener);
				}
				
				@Override
				public void onRegistrationFailed(VerveError error) {
					listener.onContentFailed(new VerveError(VerveError.Cause.RegistrationError));
				}

				@Override
				public void onRegistrationLocaleNeeded(List<Locale> locales) {
					listener.onContentFailed(new VerveError(VerveError.Cause.OopsSomethingWentWrong));
				}
			});
		} else {
			this.api.getContent(request, listener);
		}
	}

	/**
	 * Same register-then-forward pattern as getContent, with failures reported through
	 * onSearchFailed.
	 */
	public void search(final SearchRequest request, final SearchListener listener) {
		if(!this.isRegistered()) {
			this.register(api.getLocale(), new RegistrationListener() {
				
				@Override
				public void onRegistrationFinished() {
					api.search(request, listener);
				}
				
				@Override
				public void onRegistrationFailed(VerveError error) {
					listener.onSearchFailed(new VerveError(VerveError.Cause.RegistrationError));
				}

				@Override
				public void onRegistrationLocaleNeeded(List<Locale> locales) {
					listener.onSearchFailed(new VerveError(VerveError.Cause.OopsSomethingWentWrong));
				}
			});
		} else {
			this.api.search(request, listener);
		}
	}
	
	
	
	/**
	 * Same register-then-forward pattern as getContent, with failures reported through
	 * onContentLookupFailed.
	 */
	public void contentLookup(final ContentLookupRequest request, final ContentLookupListener listener) {
		if(!this.isRegistered()) {
			this.register(api.getLocale(), new RegistrationListener() {
				
				@Override
				public void onRegistrationFinished() {
					api.contentLookup(request, listener);
				}
				
				@Override
				public void onRegistrationFailed(VerveError error) {
					listener.onContentLookupFailed(new VerveError(VerveError.Cause.RegistrationError));
				}

				@Override
				public void onRegistrationLocaleNeeded(List<Locale> locales) {
					listener.onContentLookupFailed(new VerveError(VerveError.Cause.OopsSomethingWentWrong));
				}
			});
		} else {
			this.api.contentLookup(request, listener);
		}
	}
	
	/**
	 * Saves the item through the API, then stamps the current time as the saved-videos or
	 * saved-news change time in SettingsManager. For non-video items it also sets the saved flag
	 * on the first matching item in the loaded breaking content.
	 */
	public void saveContent(ContentItem item, boolean video) {
		api.save(item, video);
		if(video) {
			SettingsManager.getInstance().setSavedVideosLastChange(new Date().getTime());
		} else {
			SettingsManager.getInstance().setSavedNewsLastChange(new Date().getTime());
			setBreakingContentSaved(item, true);
		}
	}
	
	/**
	 * Mirror of saveContent: unsaves, stamps the matching change time and clears the saved flag on
	 * the first matching breaking item.
	 */
	public void unsaveContent(ContentItem item, boolean video) {
		api.unsave(item, video);
		if(video) {
			SettingsManager.getInstance().setSavedVideosLastChange(new Date().getTime());
		} else {
			SettingsManager.getInstance().setSavedNewsLastChange(new Date().getTime());
			setBreakingContentSaved(item, false);
		}
	}
	
	public void getMedia(MediaListener listener, boolean imgs) {
		api.getMedia(listener, imgs);
	}
	
	/**
	 * Forwards the thumbnail and full-image sizes to the API, then stamps the saved-photos change
	 * time.
	 */
	public void saveMedia(MediaItem mediaItem, int thumbnailWidth, int thumbnailHeight, int fullImageWidth, int fullImageHeight) {
		api.saveMedia(mediaItem, thumbnailWidth, thumbnailHeight, fullImageWidth, fullImageHeight);
		SettingsManager.getInstance().setSavedPhotosLastChange(new Date().getTime());
	}
	
	public void unsaveMedia(MediaItem mediaItem) {
		api.unsaveMedia(mediaItem);
		SettingsManager.getInstance().setSavedPhotosLastChange(new Date().getTime());
	}
	
	public void isMediaSaved(IsMediaSavedListener listener, String url) {
		api.isMediaSaved(listener, url);
	}
	
	public void getFullImagePath(MediaListener listener, String url, int fullImageWidth, int fullImageHeight) {
		api.getFullImagePath(listener, url, fullImageWidth, fullImageHeight);
	}

	public boolean isHierarchyRequired() {
		return this.hierarchy == null;
	}
	
	/**
	 * Unlike isHierarchyRequired, this is also true when a hierarchy is held but the API reports
	 * its cached copy as obsolete.
	 */
	public boolean isHierarchyObsolete() {
		return this.hierarchy == null || this.api.isCachedHierarchyObsolete();
	}

	/**
	 * Throws IllegalStateException until setHierarchy has run through ensureHierarchy, and again
	 * after clearHierarchy.
	 */
	public DisplayBlock getMenuHierarchy() {
		if(this.menuHierarchy == null) {
			throw new IllegalStateException("Ensure Hierarchy");
		}
		return this.menuHierarchy;
	}

	public Map<Integer, DisplayBlock> getMenuBlocks() {
		if(this.menuBlocks == null) {
			throw new IllegalStateException("Ensure Hierarchy");
		}
		return this.menuBlocks;
	}
	
	/**
	 * A held hierarchy is handed back synchronously. Otherwise the proxy runs setHierarchy before
	 * notifying the caller, so getMenuHierarchy and getMenuBlocks already work inside the
	 * callback. Registration is handled as in getContent.
	 */
	public void ensureHierarchy(final HierarchyListener listener) {
		if(this.hierarchy != null) {
			listener.onHierarchyRecieved(hierarchy);
		} else {
			final HierarchyListener hierarchyProxy = new HierarchyListener() {
				
				@Override
				public void onHierarchyFailed(VerveError error) {
					listener.onHierarchyFailed(error);
				}
				
				@Override
				public void onHierarchyRecieved(DisplayBlock result) {
					setHierarchy(result);
					listener.onHierarchyRecieved(hierarchy);
				}
			};
			
			if(!this.isRegistered()) {
				this.register(api.getLocale(), new RegistrationListener() {
					
					@Override
					public void onRegistrationFinished() {
						api.getContetHierarchy(hierarchyProxy);
					}
					
					@Override
					public void onRegistrationFailed(VerveError error) {
						listener.onHierarchyFailed(new VerveError(VerveError.Cause.RegistrationError));
					}

					@Override
					public void onRegistrationLocaleNeeded(List<Locale> locales) {
						listener.onHierarchyFailed(new VerveError(VerveError.Cause.OopsSomethingWentWrong));
					}
				});
			} else {
				this.api.getContetHierarchy(hierarchyProxy);
			}
		}
	}

	/**
	 * Not gated on registration. The item is stored before the callback runs, so
	 * getLiveStreamingItem returns it inside onLiveStreamingItemRecieved; the failure's exception
	 * is dropped.
	 */
	public void requestLiveStreamingItem(final LiveStreamingItemCallback listener) {
		LiveStreamingItemListener streamingListener = new LiveStreamingItemListener() {

			@Override
			public void onLiveStreamingItemRecieved(LiveStreamingItem liveStreamingItem) {
				ContentApiManager.this.liveStreamingItem = liveStreamingItem;
				listener.onLiveStreamingItemRecieved();
			}

			@Override
			public void onLiveStreamingItemFailed(Exception e) {
				listener.onLiveStreamingItemFailed();
			}
		};
		api.getLiveStreamingItem(streamingListener, getLocale());
	}
	
	/**
	 * Order matters here. Saved-item blocks are added before cleanUpBlocks, so they reach the
	 * menu. The live-streaming block is searched in the full tree because cleanUpBlocks removes
	 * it. Ad and geofencing settings are reread on every new hierarchy.
	 */
	private void setHierarchy(DisplayBlock hierarchy) {
		this.addAdditionalBlocks(hierarchy);
		
		this.hierarchy = hierarchy;

		this.findLiveStreamingBlock(this.hierarchy);
		this.menuHierarchy = this.cleanUpBlocks(this.hierarchy);
		// A new map is needed before fillMenuBlocks, which only puts entries into it.
		this.menuBlocks = new HashMap<Integer, DisplayBlock>();
		this.fillMenuBlocks(this.menuHierarchy);
		
		this.findAccuWeatherBlock(this.menuHierarchy);
		this.findWsiForecastBlock(this.menuHierarchy);
		this.findWsiRadarBlock(this.menuHierarchy);
		this.findWsiTrafficBlock(this.menuHierarchy);
		
		// The search starts at the root's children, so the root itself is never tested as a
		// breaking block.
		this.setBreakingDisplayBlocks(hierarchy.getDisplayBlocks());
		
		for(PageviewHandler listener : pageviewHandlers) {
			listener.setHierarchy(hierarchy);
		}
		
		this.initActiveGeoFencing();
		
		this.initSplashAd();
		this.initInterstitialAd();
	}
	
	/**
	 * Appends up to three blocks after the highest display order among the root's children. With
	 * orders 0, 2 and 5, saved stories gets 6, saved photos 7 if a photo block exists, and saved
	 * videos 8, or 7 without photos. With no children the maximum stays -1, so the first block
	 * gets 0.
	 */
	private void addAdditionalBlocks(DisplayBlock hierarchy) {
		
		// find max display order
		int maxDisplayOrder = -1;
		for(DisplayBlock block : hierarchy.getDisplayBlocks()) {
			maxDisplayOrder = Math.max(block.getDisplayOrder(), maxDisplayOrder);
		}
		++maxDisplayOrder;

		// add Saved Stories into menu
		final DisplayBlock dbSavedStories = new DisplayBlock();
		dbSavedStories.setId(8951);
		dbSavedStories.setAdCategoryId(999);
		dbSavedStories.setName(VerveApplication.getInstance().getString(R.string.saved_stories));
		dbSavedStories.setPartnerModuleId(PartnerModules.SAVED_STORIES);
		dbSavedStories.setParentId(hierarchy.getId());
		dbSavedStories.setType("savedNews");
		dbSavedStories.setContentType("");
		dbSavedStories.setIconStyle("EditorialSaved.png");
		dbSavedStories.setDisplayOrder(maxDisplayOrder);
		hierarchy.addDisplayBlock(dbSavedStories);
		// Advances the slot so the next optional block follows directly.
		maxDisplayOrder++;
		
		// add Saved Photos into menu
		if(findPhotoGalleryBlock(hierarchy)) {
			final DisplayBlock dbSavedPhotos = new DisplayBlock();
			dbSavedPhotos.setId(8952);
			dbSavedPhotos.setAdCategoryId(999);
			dbSavedPhotos.setName(VerveApplication.getInstance().getString(R.string.saved_photos));
			dbSavedPhotos.setPartnerModuleId(PartnerModules.SAVED_PHOTOS);
			dbSavedPhotos.setParentId(hierarchy.getId());
			dbSavedPhotos.setType("savedPhotos");
			dbSavedPhotos.setContentType("");
			dbSavedPhotos.setIconStyle("PhotosSaved.png");
			dbSavedPhotos.setDisplayOrder(maxDisplayOrder);
			hierarchy.addDisplayBlock(dbSavedPhotos);
			maxDisplayOrder++;
		}
		
		// add Saved Videos into menu
		if(this.findVideoGalleryBlock(hierarchy)) {
			final DisplayBlock dbSavedVideos = new DisplayBlock();
			dbSavedVideos.setId(8953);
			dbSavedVideos.setAdCategoryId(999);
			dbSavedVideos.setName(VerveApplication.getInstance().getString(R.string.saved_videos));
			dbSavedVideos.setPartnerModuleId(PartnerModules.SAVED_VIDEOS);
			dbSavedVideos.setParentId(hierarchy.getId());
			dbSavedVideos.setType("savedVideos");
			dbSavedVideos.setContentType("");
			dbSavedVideos.setIconStyle("VideoSaved.png");
			dbSavedVideos.setDisplayOrder(maxDisplayOrder);
			hierarchy.addDisplayBlock(dbSavedVideos);
		}
	}
	
	/**
	 * Depth-first, case-sensitive substring test on the block type that stops at the first match.
	 */
	private boolean findPhotoGalleryBlock(DisplayBlock userNewsBlock) {
		
		if(userNewsBlock.getType().contains("photo")) {
			return true;
		} else {
			for(DisplayBlock b : userNewsBlock.getDisplayBlocks()) {
				if(findPhotoGalleryBlock(b)){
					return true;
				}
			}
			
			return false;
		}
		
	}
	
	/**
	 * Same depth-first search as findPhotoGalleryBlock, for "video".
	 */
	private boolean findVideoGalleryBlock(DisplayBlock userNewsBlock) {
		
		if(userNewsBlock.getType().contains("video")) {
			return true;
		} else {
			for(DisplayBlock b : userNewsBlock.getDisplayBlocks()) {
				if(findVideoGalleryBlock(b)) {
					return true;
				}
			}
			
			return false;
		}
		
	}
	
	
	/**
	 * Copies the node with duplicate(), then adds back only the children that pass the filters,
	 * each cleaned recursively. A rejected child drops with its whole subtree. The loop only reads
	 * the source tree and adds to the copy.
	 */
	private DisplayBlock cleanUpBlocks(DisplayBlock hierarchy) {
		
		DisplayBlock ret = hierarchy.duplicate();
		
		for(DisplayBlock b : hierarchy.getDisplayBlocks()) {
			
			//Ignore Breaking blocks
			if(b.isBreaking()) {
				Logger.logDebug("removed \"" + b.getName() + "\" from menu hierarchy - breaking block");
				continue;
			}
			
			//Ignore Live Streaming block
			if(LIVE_STREAMING_BLOCK_TYPE.equalsIgnoreCase(b.getType())) {
				Logger.logDebug("removed \"" + b.getName() + "\" from menu hierarchy - live streaming block");
				continue;
			}
			
			//Ignore empty grouping blocks
			if(b.getType().contains("Grouping") && b.getDisplayBlocks().isEmpty()) {
				Logger.logDebug("removed \"" + b.getName() + "\" from menu hierarchy - empty grouping block");
				continue;
			}
			
			//Ignore all unknown APP links
			if(b.getType().contains("staticLink") && b.getXmlUrl().contains("wlappurl")) {
				
				String url = b.getXmlUrl();
				
				if(!url.contains("accuweather") 
						&& !url.contains("wsiforecast") 
						&& !url.contains("wsiradar") 
						&& !url.contains("wsitraffic") 
						&& !url.contains("usernews")) {
					
					Uri urifor = Uri.parse(url);
					VerveFragment f = VerveApplication.getInstance().getConfiguration().getPublisher().getFragmentFor(urifor);
					if(f == null) {
						Logger.logDebug("removed \"" + b.getName() + "\" from menu hierarchy - we don't know how to handle: " + url);
						continue;
					}
				}
			}
			
			//recursively clean up the child block and keep it
			DisplayBlock dupe = this.cleanUpBlocks(b);
			ret.addDisplayBlock(dupe);
		}
		
		return ret;
	}
	
	
	/**
	 * Pre-order walk that puts every node of the menu tree into menuBlocks.
	 */
	private void fillMenuBlocks(DisplayBlock hierarchy) {
		this.menuBlocks.put(hierarchy.getId(), hierarchy);
		
		for(DisplayBlock b : hierarchy.getDisplayBlocks()) {
			this.fillMenuBlocks(b);
		}
		
	}
	
	/**
	 * On a match it resets the stack and stores the block. As the recursion unwinds, each ancestor
	 * is inserted at index 0. For root R, group G and weather block W, the stack becomes [G] and
	 * then [R, G]. With no match neither field is touched, so earlier values remain unless
	 * clearHierarchy ran first.
	 */
	private boolean findAccuWeatherBlock(DisplayBlock hierarchy) {
		
		String url = hierarchy.getXmlUrl();
		if(url != null && url.contains("wlappurl") && url.contains("accuweather")) {
			this.accuWeatherParentBlockStack = null;
			this.accuWeatherBlock = hierarchy;
			return true;
		} else {
			for(DisplayBlock b : hierarchy.getDisplayBlocks()) {
				if(findAccuWeatherBlock(b)) {
					this.getAccuWeatherParentBlockStack().add(0, hierarchy);
					return true;
				}
			}
			
			return false;
		}
		
	}
	
	/**
	 * Same search and ancestor-stack building as findAccuWeatherBlock, for URLs containing
	 * "wlappurl" and "wsiforecast".
	 */
	private boolean findWsiForecastBlock(DisplayBlock hierarchy) {
		
		String url = hierarchy.getXmlUrl();
		if(url != null && url.contains("wlappurl") && url.contains("wsiforecast")) {
			this.wsiForecastParentBlockStack = null;
			this.wsiForecastBlock = hierarchy;
			return true;
		} else {
			for(DisplayBlock b : hierarchy.getDisplayBlocks()) {
				if(findWsiForecastBlock(b)) {
					this.getWsiForecastParentBlockStack().add(0, hierarchy);
					return true;
				}
			}
			
			return false;
		}
		
	}
	
	
	/**
	 * Like the forecast search, but it stores only the block and builds no ancestor stack.
	 */
	private boolean findWsiRadarBlock(DisplayBlock hierarchy) {
	
		String url = hierarchy.getXmlUrl();
		if(url != null && url.contains("wlappurl") && url.contains("wsiradar")) {
			this.wsiRadarBlock = hierarchy;
			return true;
		} else {
			for(DisplayBlock b : hierarchy.getDisplayBlocks()) {
				if(findWsiRadarBlock(b)) {
					return true;
				}
			}
			
			return false;
		}
	}
	
	
	/**
	 * Same as findWsiRadarBlock, for "wsitraffic".
	 */
	private boolean findWsiTrafficBlock(DisplayBlock hierarchy) {
	
		String url = hierarchy.getXmlUrl();
		if(url != null && url.contains("wlappurl") && url.contains("wsitraffic")) {
			this.wsiTrafficBlock= hierarchy;
			return true;
		} else {
			for(DisplayBlock b : hierarchy.getDisplayBlocks()) {
				if(findWsiTrafficBlock(b)) {
					return true;
				}
			}
			
			return false;
		}
	}
	
	/**
	 * Matches on block type, not URL, and includes the root in the test.
	 */
	private boolean findLiveStreamingBlock(DisplayBlock hierarchy) {
		if(LIVE_STREAMING_BLOCK_TYPE.equalsIgnoreCase(hierarchy.getType())) {
			this.liveStreamingBlock = hierarchy;
			return true;
		} else {
			for(DisplayBlock b : hierarchy.getDisplayBlocks()) {
				if(findLiveStreamingBlock(b)) {
					return true;
				}
			}
			
			return false;
		}
	}
	
	/**
	 * May return null if Live Streaming block was not found
	 * @return Display block for handling LiveStreaming
	 */
	public DisplayBlock getLiveStreamingDisplayBlock() {
		return liveStreamingBlock;
	}
	
	private void setBreakingDisplayBlocks(List<DisplayBlock> blocks) {
		this.breakingDisplayBlocks = findBreakingDisplayBlocks(blocks);
	}
	
	/**
	 * Collects blocks that are breaking and have the exact type "contentModule". A matching
	 * block's children are not searched; non-matching blocks are descended into. An empty input
	 * returns the immutable Collections.emptyList().
	 */
	private List<DisplayBlock> findBreakingDisplayBlocks(List<DisplayBlock> blocks) {
		
		List<DisplayBlock> dest;
		
		if(blocks.isEmpty()) {
			dest = Collections.emptyList();
		} else {
			dest = new ArrayList<DisplayBlock>();
			for(DisplayBlock b : blocks) {
				
				if(b.isBreaking() && "contentModule".equals(b.getType())) {
					dest.add(b);
				} else {
					List<DisplayBlock> found = findBreakingDisplayBlocks(b.getDisplayBlocks());
					if(!found.isEmpty()) { 
						dest.addAll(found);
					}
				}
			}
		}
		
		return dest;
	}
	
	/**
	 * Three paths. During a load, the previous list, or a new empty one, is returned at once
	 * instead of waiting. Content younger than the refresh period is served from memory. Otherwise
	 * one getContent runs per breaking block, and the listener is called once, after all have
	 * answered.
	 */
	public void getBreakingContent(final BreakingContentListener listener) {
		
		if(this.breakingContentLoading) {
			listener.onContentRecieved(breakingContent != null ? breakingContent : new ArrayList<BreakingContent>());
			return;
		}
		
		// With a last update at 0 ms, a call at 59,999 ms serves the cache and a call at 60,000 ms
		// reloads.
		if(this.breakingContent != null && (new Date().getTime() - this.breakingContentLastUpdate) < REFRESH_BREAKING_NEWS_PERIOD) {
			Logger.logDebug("content for breaking news bar is up-to-date");
			listener.onContentRecieved(breakingContent);
		} else if(this.breakingDisplayBlocks != null && this.breakingDisplayBlocks.size() > 0){
			Logger.logDebug("loading content for breaking news bar - breaking DisplayBlocks:" + breakingDisplayBlocks.size());
			this.breakingContentLoading = true;
			// Results are counted against this total. They are appended in arrival order, not in
			// block order.
			final int bc_total = breakingDisplayBlocks.size();
			final List<BreakingContent> bc = new ArrayList<BreakingContent>();
			for(int i=0; i<breakingDisplayBlocks.size(); i++) {
				final DisplayBlock block = breakingDisplayBlocks.get(i);
				getContent(new ContentRequest(block), new ContentListener() {
					
					@Override
					public void onContentRecieved(ContentResponse response) {
						// The block stored here comes from the response, not the block that was
						// requested.
						bc.add(new BreakingContent(response.getDisplayBlock(), response.getItems()));
						if(bc.size() == bc_total) {
							Logger.logDebug("loading content for breaking news bar finished");
							ContentApiManager.this.breakingContent = bc;
							ContentApiManager.this.breakingContentLastUpdate = new Date().getTime(); 
							ContentApiManager.this.breakingContentLoading = false;
							listener.onContentRecieved(ContentApiManager.this.breakingContent);
						}
					}
					
					@Override
					public void onContentFailed(VerveError e) {
						// A failed block still adds an entry, with an empty item list, so the
						// count reaches the total and the listener still gets onContentRecieved.
						bc.add(new BreakingContent(block, new ArrayList<ContentItem>()));
						if(bc.size() == bc_total) {
							Logger.logDebug("loading content for breaking news bar finished - 1 or more failed!!!");
							ContentApiManager.this.breakingContent = bc;
							ContentApiManager.this.breakingContentLastUpdate = new Date().getTime(); 
							ContentApiManager.this.breakingContentLoading = false;
							listener.onContentRecieved(ContentApiManager.this.breakingContent);
						}
					}
				});
			}
		} else {
			Logger.logDebug("loading content for breaking news bar failed - no breaking DisplayBlock");
			// Reached when no hierarchy has been set or no breaking blocks were found.
			listener.onContentFailed(new IllegalStateException("no breaking DisplayBlock"));
		}
	}
	
	/**
	 * Matches items by guid. It stops at the first match across all groups, so an item listed
	 * under two breaking blocks is updated only in the first.
	 */
	private void setBreakingContentSaved(ContentItem item, boolean saved) {
		if(breakingContent != null) {
			boolean found = false;
			for(BreakingContent content : breakingContent) {
				for(ContentItem contentItem : content.getContentItems()) {
					if(contentItem.getGuid().equals(item.getGuid())) {
						contentItem.setSaved(saved);
						found = true;
						break;
					}
				}
				
				if(found) break;
			}
		}
	}
	
	/**
	 * Drops everything derived from the hierarchy and then the per-screen caches. The zero
	 * timestamp makes the next getBreakingContent reload once a hierarchy is set again.
	 */
	public void clearHierarchy() {
		this.hierarchy = null;
		this.menuHierarchy = null;
		this.menuBlocks = null;
		
		this.breakingDisplayBlocks = null;
		this.breakingContent = null;
		this.breakingContentLastUpdate = 0;
		
		this.accuWeatherParentBlockStack = null;
		this.accuWeatherBlock = null;

		this.wsiForecastParentBlockStack = null;
		this.wsiForecastBlock = null;
		this.wsiRadarBlock = null;
		this.wsiTrafficBlock = null;
		
		this.liveStreamingBlock = null;
		this.liveStreamingItem = null;
		
		this.clearCachedDataAndBlocks();
	}
	
	
	/**
	 * Also zeroes both interstitial change counters, so counting toward the next ad starts over.
	 */
	public void clearCachedDataAndBlocks() {
		this.searchDisplayBlock = null;
		this.searchContentItems = null;
		
		this.cache.clear();
		
		this.cachedLocalesOnOrientation = null;
		this.cachedListContentOnOrientation = null;
		this.cachedShareDisplayBlockOnOrientation = null;
		this.cachedShareContentItemOnOrientation = null;
		this.cachedAccuWeatherCitiesOnOrientation = null;
		
		this.cachedAccuWeatherData = null;
		this.cachedWsiWeatherData = null;
		
		this.count_content_changed = 0;
		this.count_media_changed = 0;
	}

	public DisplayBlock getSearchDisplayBlock() {
		return this.searchDisplayBlock;
	}
	
	public void setSearchDisplayBlock(DisplayBlock block) {
		this.searchDisplayBlock = block;
	}
	
	public List<ContentItem> getSearchContentItems() {
		return this.searchContentItems;
	}
	
	public void setSearchContentItems(List<ContentItem> items) {
		this.searchContentItems = items;
	}
	
	public List<Locale> getCachedLocalesOnOrientation() {
		return cachedLocalesOnOrientation;
	}

	public void setCachedLocalesOnOrientation(
			List<Locale> cachedLocalesOnOrientation) {
		this.cachedLocalesOnOrientation = cachedLocalesOnOrientation;
	}

	public ContentResponse getCachedListContentOnOrientation() {
		return cachedListContentOnOrientation;
	}

	public void setCachedListContentOnOrientation(
			ContentResponse cachedListContentOnOrientation) {
		this.cachedListContentOnOrientation = cachedListContentOnOrientation;
	}

	public DisplayBlock getCachedShareDisplayBlockOnOrientation() {
		return cachedShareDisplayBlockOnOrientation;
	}

	public void setCachedShareDisplayBlockOnOrientation(DisplayBlock cachedShareDisplayBlockOnOrientation) {
		this.cachedShareDisplayBlockOnOrientation = cachedShareDisplayBlockOnOrientation;
	}

	public ContentItem getCachedShareContentItemOnOrientation() {
		return cachedShareContentItemOnOrientation;
	}

	public void setCachedShareContentItemOnOrientation(ContentItem cachedShareContentItemOnOrientation) {
		this.cachedShareContentItemOnOrientation = cachedShareContentItemOnOrientation;
	}

	public List<AccuWeatherCity> getCachedAccuWeatherCitiesOnOrientation() {
		return cachedAccuWeatherCitiesOnOrientation;
	}

	public void setCachedAccuWeatherCitiesOnOrientation(List<AccuWeatherCity> cachedAccuWeatherCitiesOnOrientation) {
		this.cachedAccuWeatherCitiesOnOrientation = cachedAccuWeatherCitiesOnOrientation;
	}
	
	public String getRecoverAttachmentUri() {
		return recoverAttachmentUri;
	}

	public void setRecoverAttachmentUri(String recoverAttachmentUri) {
		this.recoverAttachmentUri = recoverAttachmentUri;
	}

	/**
	 * Lazily creates the stack; findAccuWeatherBlock relies on this when inserting ancestors, and
	 * callers receive the stored stack itself.
	 */
	public Stack<DisplayBlock> getAccuWeatherParentBlockStack() {
		if(this.accuWeatherParentBlockStack == null) {
			this.accuWeatherParentBlockStack = new Stack<DisplayBlock>();
		}
		return this.accuWeatherParentBlockStack;
	}
	
	public DisplayBlock getAccuWeatherBlock() {
		return accuWeatherBlock;
	}
	
	/**
	 * Casts the cached payload, which loadAccuWeatherData fills with AccuWeatherData; null when
	 * nothing is cached.
	 */
	public AccuWeatherData getCachedAccuWeatherData() {
		return this.cachedAccuWeatherData != null 
				? (AccuWeatherData) this.cachedAccuWeatherData.getData() 
				: null;
	}
	
	/**
	 * Fails at once when no weather block was found. It fetches when forced, when nothing is
	 * cached, or when the cache is at least 30 minutes old; data cached 29 minutes earlier is
	 * reported ready without a fetch. The listener only learns that data is ready and reads it
	 * through getCachedAccuWeatherData.
	 */
	public void loadAccuWeatherData(final boolean clearCachedData, final WeatherDataListener listener) {
		
		if(this.accuWeatherBlock == null) {
			listener.onWeatherDataFailed(new IllegalStateException("accuWeatherBlock is null"));
			return;
		}
		
		if(clearCachedData || cachedAccuWeatherData == null 
				|| (new Date().getTime() - cachedAccuWeatherData.getLastUpdate().getTime()) >= REFRESH_WEATHER_DATA_PERIOD) {
			
			AccuWeatherDataListener proxyListener = new AccuWeatherDataListener() {
				
				@Override
				public void onWeatherDataRecieved(AccuWeatherData data) {
					
					ContentApiManager.this.cachedAccuWeatherData = new WeatherData(new Date(), data);
					listener.onWeatherDataReady();
					
				}
				
				@Override
				public void onWeatherDataFailed(Exception ex) {
					// Only a forced refresh discards the old data on failure; otherwise the
					// earlier cache stays readable.
					if(clearCachedData) {
						ContentApiManager.this.cachedAccuWeatherData = null;
					}
					listener.onWeatherDataFailed(ex);
				}
			};
			
			AccuWeatherDownloader downloader = new AccuWeatherDownloader();
			downloader.loadWeatherData(this.accuWeatherBlock, proxyListener);
		} else {
			listener.onWeatherDataReady();
		}
		
	}
	
	
	public Stack<DisplayBlock> getWsiForecastParentBlockStack() {
		if(this.wsiForecastParentBlockStack == null) {
			this.wsiForecastParentBlockStack = new Stack<DisplayBlock>();
		}
		return this.wsiForecastParentBlockStack;
	}
	
	public DisplayBlock getWsiForecastBlock() {
		return wsiForecastBlock;
	}
	
	public DisplayBlock getWsiRadarBlock() {
		return wsiRadarBlock;
	}
	
	public DisplayBlock getWsiTrafficBlock() {
		return wsiTrafficBlock;
	}
	
	public WsiForecast getCachedWsiWeatherData() {
		return this.cachedWsiWeatherData != null 
				? (WsiForecast) this.cachedWsiWeatherData.getData() 
				: null;
	}
	
	/**
	 * The listener may be null, and every call on it is guarded. The missing-block early exit
	 * applies only when a listener is given. Besides age and forcing, the application can demand a
	 * refresh through isWsiWeatherRefreshNeeded.
	 */
	public void loadWsiWeatherData(final boolean clearCachedData, final WeatherDataListener listener) {
		
		if(this.wsiForecastBlock == null && listener != null) {
			listener.onWeatherDataFailed(new IllegalStateException("wsiForecastBlock is null"));
			return;
		}
		
		if(clearCachedData || cachedWsiWeatherData == null 
				|| (new Date().getTime() - cachedWsiWeatherData.getLastUpdate().getTime()) >= REFRESH_WEATHER_DATA_PERIOD 
				|| VerveApplication.getInstance().isWsiWeatherRefreshNeeded()) {
			
			final WsiForecastLoader loader = new WsiForecastLoader();
			
			WsiForecastLoadListener proxyListener = new WsiForecastLoadListener() {
				
				// Takes the first city found, stores it as the last city, then loads its forecast
				// with this same listener, so finished or failed reports the outcome. A null or
				// empty list is routed to failed.
				@Override
				public void retrievedCities(List<WsiForecastCity> cities) {
					if(cities != null && cities.size() > 0) {
						WsiForecastCity city = cities.get(0);
						SettingsManager.getInstance().setWsiWeatherLastCity(city, true);
						loader.loadForecast(city.getCityId(), this);
					} else {
						failed(new IllegalStateException("unknown weather location"));
					}
				}
				
				@Override
				public void finished(WsiForecast forecast) {
					
					ContentApiManager.this.cachedWsiWeatherData = new WeatherData(new Date(), forecast);
					if(listener!= null) {
						listener.onWeatherDataReady();
					}
						
				}
				
				// As with the other weather source, the cache is cleared on failure only for a
				// forced refresh.
				@Override
				public void failed(Exception ex) {
					if(clearCachedData) {
						ContentApiManager.this.cachedWsiWeatherData = null;
					}
					if(listener!= null) {
						listener.onWeatherDataFailed(ex);
					}
				}
			};
			
			Location loc = VerveApplication.getInstance().getLastLocation();
			WsiForecastCity city = SettingsManager.getInstance().getWsiWeatherLastCity();
			boolean isLocationFallback = SettingsManager.getInstance().isWsiWeatherLocationFallback();
			
			// Source order: the stored city, unless the fallback flag is set; then the device's
			// last location, which clears the flag; then the "loc" query parameter of the forecast
			// block URL, which sets the flag. A set flag makes the next call try the location
			// again before reusing the stored city. If all three are missing, nothing loads and
			// the listener is not called.
			if(city != null && !isLocationFallback) {
				loader.loadForecast(city.getCityId(), proxyListener);
			} else if(loc != null){
				loader.searchCities(loc, proxyListener);
				SettingsManager.getInstance().setWsiWeatherLocationFallback(false);
			} else if(this.wsiForecastBlock != null){
				String zipcode = Uri.parse(this.wsiForecastBlock.getXmlUrl()).getQueryParameter("loc");
				loader.searchCities(zipcode, proxyListener);
				SettingsManager.getInstance().setWsiWeatherLocationFallback(true);
			}

		} else if(listener!= null) {
			listener.onWeatherDataReady();
		}
	}

	/**
	 * Applies the Gimbal settings first. Active geofencing then follows the
	 * "active_geofence_enable" preference, which defaults to true, including when preferences are
	 * null.
	 */
	public void initActiveGeoFencing() {
		initGimbal();

		boolean active_geofence_enable = true;
		UserPreferences prefs_user = this.api.getUserPreferences();
		if (prefs_user != null) {
			active_geofence_enable = prefs_user.getBoolean("active_geofence_enable", true);
		}
		GeofenceSettings.setActiveGeofencingEnabled(VerveApplication.getInstance().getApplicationContext(), active_geofence_enable);
	}

	/**
	 * Enabling also sets the API key and happens only when the app id is non-empty; an enabled
	 * flag with an empty id leaves the settings untouched.
	 */
	public void initGimbal() {

		if(VerveUtils.isGimbalEnabled()) {
			String appId = VerveUtils.getGimbalAppId();
			if(!TextUtils.isEmpty(appId)) {
				GimbalSettings.setGimbalEnabled(VerveApplication.getInstance().getApplicationContext(), true);
				GimbalSettings.setGimbalAPIKey(VerveApplication.getInstance().getApplicationContext(), appId);
			}
		} else {
			GimbalSettings.setGimbalEnabled(VerveApplication.getInstance().getApplicationContext(), false);
		}
	}

	/**
	 * Reads the splash settings from preferences. The timeout is raised to at least 3000 ms, so
	 * 1500 becomes 3000. A duration or interval of zero or less falls back to its default.
	 */
	public void initSplashAd() {

		UserPreferences prefs_user = this.api.getUserPreferences();
		if (prefs_user != null) {
			this.splashad_active = prefs_user.getBoolean("splashad_active", true);

			this.splashad_timeout = prefs_user.getInt("splashad_timeout", 3000);
			this.splashad_timeout = this.splashad_timeout < 3000 ? 3000 : this.splashad_timeout;

			this.splashad_duration = prefs_user.getInt("splashad_duration", 4000);
			this.splashad_duration = this.splashad_duration <= 0 ? 4000 : this.splashad_duration;

			this.splashad_interval = prefs_user.getInt("splashad_interval", 15*60*1000);
			this.splashad_interval = this.splashad_interval <= 0 ? 15*60*1000 : this.splashad_interval;
		}
	}

	public boolean isSplashAdActive() {
		return this.splashad_active;
	}

	public int getSplashAdTimeout() {
		return this.splashad_timeout;
	}

	public int getSplashAdDuration() {
		return this.splashad_duration;
	}

	public int getSplashAdInterval() {
		return this.splashad_interval;
	}


	/**
	 * Drops the reference to any pending interstitial and its start time before rereading the
	 * settings. A negative frequency falls back to its default; zero is kept, so every change
	 * exceeds it.
	 */
	public void initInterstitialAd() {

		this.interstitialAd = null;
		this.interstitial_request_time = 0;

		UserPreferences prefs_user = this.api.getUserPreferences();
		if (prefs_user != null) {
			this.interstitial_active = prefs_user.getBoolean("interstitial_active", true);

			this.interstitial_timeout = prefs_user.getInt("interstitial_timeout", 3000);
			this.interstitial_timeout = this.interstitial_timeout < 3000 ? 3000 : this.interstitial_timeout;

			this.interstitial_frequency = prefs_user.getInt("interstitial_frequency", 5);
			this.interstitial_frequency = this.interstitial_frequency < 0 ? 5 : this.interstitial_frequency;

			this.interstitial_interval = prefs_user.getInt("interstitial_interval", 1*60*1000);
			this.interstitial_interval = this.interstitial_interval <= 0 ? 1*60*1000 : this.interstitial_interval;

			// The gallery interstitial is active only when both its own preference and
			// interstitial_active are true.
			this.gallery_interstitial_active = prefs_user.getBoolean("gallery_interstitial_active", true)
					? this.interstitial_active : false;
			this.gallery_interstitial_frequency = prefs_user.getInt("gallery_interstitial_frequency", 7);
			this.gallery_interstitial_frequency = this.gallery_interstitial_frequency < 0 ? 7 : this.gallery_interstitial_frequency;

		}
	}

	/**
	 * With frequency 5, the sixth call reaches showInterstitialAd. The counter is reset only when
	 * a new request starts, so while the interval check blocks requests, each further change tries
	 * again.
	 */
	public void reportContentChanged(DisplayBlock block, Activity activity) {
		this.count_content_changed++;
		if(this.interstitial_active && this.count_content_changed > this.interstitial_frequency) {
			showInterstitialAd(block, activity);
		}
	}

	/**
	 * Same as reportContentChanged for media, gated by the gallery settings; with frequency 7, the
	 * eighth call triggers.
	 */
	public void reportMediaChanged(DisplayBlock block, Activity activity) {
		this.count_media_changed++;
		if(this.gallery_interstitial_active && this.count_media_changed > this.gallery_interstitial_frequency) {
			showInterstitialAd(block, activity);
		}
	}

	/**
	 * A null block stops the request before any check.
	 */
	private void showInterstitialAd(DisplayBlock block, final Activity activity) {
		if (block == null) {
			Logger.logDebug("Request for new interstitial ad canceled. Display block is unknown.");
			return;
		}

		// Uses the last show time persisted in SettingsManager. With the default 60,000 ms
		// interval, an ad shown 45,000 ms ago blocks a new request.
		long interval = new Date().getTime() - SettingsManager.getInstance().getInterstitialAdLast();
		if (interval > this.interstitial_interval) {
			if (this.interstitialAd != null) {
				long wait = new Date().getTime() - this.interstitial_request_time;
				// The allowed wait grows with the mediation chain length: a 3000 ms timeout and a
				// chain of 3 allow 9000 ms. An older pending request is destroyed so a new one can
				// start.
				long timeout = this.interstitial_timeout * this.interstitialAd.getChainLength();

				if (wait > timeout) {
					this.interstitialAd.destroy();
					this.interstitialAd = null;
					Logger.logDebug("Request for old interstitial ad canceled. We waited too long!");
				}
			}

			// Only one request is in flight at a time. Starting one resets both change counters.
			if (this.interstitialAd == null) {
				this.interstitialAd = new MediationInterstitialAd();
				this.count_content_changed = 0;
				this.count_media_changed = 0;
				this.interstitial_request_time = new Date().getTime();

				this.interstitialAd.loadInterstitialAd(activity, block, new MediationInterstitialAdListener() {
					@Override
					public void onAdReady(MediationInterstitialAdAdapter interstitial) {
						// Does nothing when the field was already cleared, for example by
						// initInterstitialAd.
						if (ContentApiManager.this.interstitialAd != null) {
							long wait = new Date().getTime() - ContentApiManager.this.interstitial_request_time;
							long timeout = ContentApiManager.this.interstitial_timeout * ContentApiManager.this.interstitialAd.getChainLength();

							// The ad is shown only if it arrived within the timeout and the
							// requesting activity is still usable. That activity must also be, by
							// hash code, the last one in the foreground, with the app in the
							// foreground and not paused for a splash ad. Each other case destroys
							// the ad.
							if (wait < timeout) {
								if (activity == null || activity.isFinishing()) {
									Logger.logDebug("Interstitial ad loaded and ready for display - too late!");
									ContentApiManager.this.interstitialAd.destroy();
								} else if (activity.hashCode() != VerveApplication.getInstance().getLastActivityInForegroundHash()
										|| !VerveApplication.getInstance().isInForeground()
										|| VerveApplication.getInstance().isPausedForSplashAd()) {
									Logger.logDebug("Interstitial ad loaded and ready for display - too late!");
									ContentApiManager.this.interstitialAd.destroy();
								} else {
									Logger.logDebug("Interstitial ad loaded and ready for display.");
									try {
										// The pause flag is set before showing, and the last show
										// time is recorded only if showInterstitialAd returns
										// without an exception.
										VerveApplication.getInstance().setPausedForInterstitialAd(true);
										interstitial.showInterstitialAd();
										SettingsManager.getInstance().setInterstitialAdLast(new Date().getTime());
									} catch (Exception e) {
										Logger.logWarning("Displaying interstitial ad failed.", e);
										ContentApiManager.this.interstitialAd.destroy();
									}
								}
							} else {
								Logger.logDebug("Interstitial ad loaded and ready for display - too late!");
								ContentApiManager.this.interstitialAd.destroy();
							}

							// Cleared in every branch, so the next trigger can start a fresh
							// request.
							ContentApiManager.this.interstitialAd = null;
						}
					}

					@Override
					public void onAdFailed() {
						Logger.logWarning("Loading interstitial ad failed.");
						// The counters were already reset when the request started, so the next
						// trigger needs a fresh run of changes.
						ContentApiManager.this.interstitialAd = null;
					}
				});

				Logger.logDebug("Request for new interstitial ad.");
			} else {
				Logger.logDebug("Request for new interstitial ad canceled. Request already in progress.");
			}
		} else {
			Logger.logDebug("Request for new interstitial ad canceled. It was shown " + interval + "ms ago.");
		}
	}

	/**
	 * Each handler is initialized with the application and API client and then appended. A second
	 * call appends the configuration's handlers again.
	 */
	public void initPageviewHandlers(Configuration configuration) {
		for(PageviewHandler pageviewHandler : configuration.getPageviewHandlers()) {
			pageviewHandler.init(VerveApplication.getInstance(), api);
			this.pageviewHandlers.add(pageviewHandler);
		}
	}

	/**
	 * This and the report methods below forward their arguments to every pageview handler in
	 * registration order; with no handlers they do nothing.
	 */
	public void reportCustomPageview(String guid, Integer displayBlockId, Integer partnerModuleId) {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportCustomPageview(guid, displayBlockId, partnerModuleId);
		}
	}

	public void reportPageView(DisplayBlock displayBlock, ContentItem item, boolean onSwipe, DisplayBlock activeBreakingDisplayBlock, SettingsManager.CategoryLayoutMode categoryLayout) {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportPageview(displayBlock, item, onSwipe, activeBreakingDisplayBlock, categoryLayout);
		}
	}

	public void reportMediaThumbsView(DisplayBlock displayBlock, ContentItem item) {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportMediaThumbsView(displayBlock, item);
		}
	}

	public void reportMediaView(DisplayBlock displayBlock, ContentItem item, MediaItem mediaItem, boolean isStoryMedia, int swipePosition, boolean onSwipe) {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportMediaView(displayBlock, item, mediaItem, isStoryMedia, swipePosition, onSwipe);
		}
	}

	public void reportVideoPlay(DisplayBlock displayBlock, ContentItem item, MediaItem mediaItem, boolean isStoryMedia, int swipePosition, PageviewHandler.VideoAction action) {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportVideoPlay(displayBlock, item, mediaItem, isStoryMedia, swipePosition, action);
		}
	}

	public void reportSharing(DisplayBlock displayBlock, ContentItem item, String shareType) {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportShare(displayBlock, item, shareType);
		}
	}

	public void reportCommenting(DisplayBlock displayBlock, ContentItem item) {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportComment(displayBlock, item);
		}
	}

	public void reportSavingStory(DisplayBlock displayBlock, ContentItem item) {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportSaveStory(displayBlock, item);
		}
	}

	public void reportSavingVideo(DisplayBlock displayBlock, ContentItem item, int swipePosition) {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportSaveVideo(displayBlock, item, swipePosition);
		}
	}

	public void reportSavingPhoto(DisplayBlock displayBlock, ContentItem item, MediaItem mediaItem, int swipePosition) {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportSavePhoto(displayBlock, item, mediaItem, swipePosition);
		}
	}

	public void reportStaticLinking(DisplayBlock displayBlock, ContentItem item, String url, DisplayBlock activeBreakingDisplayBlock) {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportStaticLink(displayBlock, item, url, activeBreakingDisplayBlock);
		}
	}

	public void reportTappingBreakingNewsBar(DisplayBlock activeBreakingDisplayBlock, ContentItem item) {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportTappingBreakingNewsBar(activeBreakingDisplayBlock, item);
		}
	}

	public void reportTappingPushNotification() {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportTappingPushNotification();
		}
	}

	public void reportSplashAdRequest() {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportSplashAdRequest();
		}
	}

	public void reportInterstitialAdRequest(boolean inMediaViewer) {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportInterstitialAdRequest(inMediaViewer);
		}
	}

	public void reportMenuOpen() {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportMenuOpen();
		}
	}

	public void reportLiveStreamingTapped(){
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reportLiveStreamingTapped();
		}
	}

	/**
	 * Goes straight to the API client, not through the handlers.
	 */
	public void flushPageviews() {
		Logger.logDebug("Flushing page reports");
		this.api.flushPageviews();
	}

	/**
	 * Resets each handler but keeps it in the list.
	 */
	public void resetPageViewHandlers() {
		for(PageviewHandler pageviewHandler : this.pageviewHandlers) {
			pageviewHandler.reset();
		}
	}

	/**
	 * Video-play handlers get only the API client at init and are appended like pageview handlers.
	 */
	public void initVideoPlayHandlers(Configuration configuration) {
		for(VideoPlayHandler videoPlayHandler : configuration.getVideoPlayHandlers()) {
			videoPlayHandler.init(this.api);
			this.videoPlayHandlers.add(videoPlayHandler);
		}
	}

	/**
	 * This and the video reporting methods below forward to every video-play handler in
	 * registration order.
	 */
	public void reportOnActivityCreate(VideoPlayerReportingActivity videoPlayerReportingActivity) {
		for(VideoPlayHandler videoPlayHandler : this.videoPlayHandlers) {
			videoPlayHandler.reportOnActivityCreate(videoPlayerReportingActivity);
		}
	}

	public void reportOnActivityResume(VideoPlayerReportingActivity videoPlayerReportingActivity) {
		for(VideoPlayHandler videoPlayHandler : this.videoPlayHandlers) {
			videoPlayHandler.reportOnActivityResume(videoPlayerReportingActivity);
		}
	}

	public void reportOnActivityPause(VideoPlayerReportingActivity videoPlayerReportingActivity) {
		for(VideoPlayHandler videoPlayHandler : this.videoPlayHandlers) {
			videoPlayHandler.reportOnActivityPause(videoPlayerReportingActivity);
		}
	}

	public void reportOnActivityDestroy(VideoPlayerReportingActivity videoPlayerReportingActivity) {
		for(VideoPlayHandler videoPlayHandler : this.videoPlayHandlers) {
			videoPlayHandler.reportOnActivityDestroy(videoPlayerReportingActivity);
		}
	}

	public void reportOnVideoPlay() {
		for(VideoPlayHandler videoPlayHandler : this.videoPlayHandlers) {
			videoPlayHandler.reportOnVideoPlay();
		}
	}

	public void reportOnVideoResume(boolean isResumeBuffering) {
		for(VideoPlayHandler videoPlayHandler : this.videoPlayHandlers) {
			videoPlayHandler.reportOnVideoResume(isResumeBuffering);
		}
	}

	public void reportOnVideoPause() {
		for(VideoPlayHandler videoPlayHandler : this.videoPlayHandlers) {
			videoPlayHandler.reportOnVideoPause();
		}
	}

	public void reportOnVideoPlayEnd() {
		for(VideoPlayHandler videoPlayHandler : this.videoPlayHandlers) {
			videoPlayHandler.reportOnVideoPlayEnd();
		}
	}

	public void reportOnVideoError(String errorMsg) {
		for(VideoPlayHandler videoPlayHandler : this.videoPlayHandlers) {
			videoPlayHandler.reportOnVideoError(errorMsg);
		}
	}

	public void reportOnBufferingStart() {
		for(VideoPlayHandler videoPlayHandler : this.videoPlayHandlers) {
			videoPlayHandler.reportOnBufferingStart();
		}
	}

	public void reportOnBufferingEnd() {
		for(VideoPlayHandler videoPlayHandler : this.videoPlayHandlers) {
			videoPlayHandler.reportOnBufferingEnd();
		}
	}

	public void reportOnSeekStart(int msec) {
		for(VideoPlayHandler videoPlayHandler : this.videoPlayHandlers) {
			videoPlayHandler.reportOnSeekStart(msec);
		}
	}

	public void reportOnSeekEnd(int msec) {
		for(VideoPlayHandler videoPlayHandler : this.videoPlayHandlers) {
			videoPlayHandler.reportOnSeekEnd(msec);
		}
	}

	/**
	 * Check if the current configuration has a live streams block
	 * @return true when Live Streams block is configured
	 */
	public boolean isLiveStreamAvailable() {
		// Based only on the block found in the last hierarchy, not on whether an item has been
		// fetched.
		return liveStreamingBlock != null;
	}

	/**
	 * Null until requestLiveStreamingItem succeeds, and again after clearHierarchy.
	 */
	public LiveStreamingItem getLiveStreamingItem() {
		return liveStreamingItem;
	}
}
