/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

import android.location.Location;

import com.vervewireless.advert.VerveAdApi;

/** The content API: registration, sections, items, search, saved items and reporting. */
public interface Verve {
    void setLocation(Location location);

    CapiStatusListener getCapiStatusListener();

    void setCapiStatusListener(CapiStatusListener listener);

    void reset();

    VerveAdApi getAdApi();

    ApiInfo getApiInfo();

    String getDeviceId();

    UserPreferences getUserPreferences();

    Locale getLocale();

    void getLocales(LocaleListener listener);

    boolean isRegistered();

    void registerWithVerve(Locale locale, RegistrationListener listener);

    void registerWithVerve(RegistrationListener listener);

    void getContent(ContentRequest request, ContentListener listener);

    void search(SearchRequest request, SearchListener listener);

    void contentLookup(ContentLookupRequest request, ContentLookupListener listener);

    void save(ContentItem item, boolean video);

    void unsave(ContentItem item, boolean video);

    void getMedia(MediaListener listener, boolean images);

    void saveMedia(MediaItem item, int thumbnailWidth, int thumbnailHeight, int fullImageWidth, int fullImageHeight);

    void unsaveMedia(MediaItem item);

    void isMediaSaved(IsMediaSavedListener listener, String url);

    void getFullImagePath(MediaListener listener, String url, int fullImageWidth, int fullImageHeight);

    boolean isCachedHierarchyObsolete();

    void getContetHierarchy(HierarchyListener listener);

    void getLiveStreamingItem(LiveStreamingItemListener listener, Locale locale);

    void flushPageviews();

    void reportContentListing(DisplayBlock block);

    void reportContentView(DisplayBlock block, ContentItem item);

    void reportCustomView(String guid, Integer displayBlockId, Integer partnerModuleId);
}
