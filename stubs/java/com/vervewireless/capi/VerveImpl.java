/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.vervewireless.advert.VerveAdApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client of the content server. The base URL is the setting capi.base_url: a system property,
 * else config.properties. Registration, the edition, the server's preferences and the saved items
 * are kept in the app's private files; callbacks arrive on the main thread.
 */
public class VerveImpl implements Verve {

    private static final String BASE_URL = "capi.base_url";
    private static final long STATUS_CHECK_PERIOD = 60 * 1000;

    private final Context context;
    private final String appRegKey;
    private final String appRegVersion;
    private final SharedPreferences prefs;
    private final File savedFile;
    private final File mediaDir;
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final VerveAdApi adApi;

    private CapiStatusListener capiStatusListener;
    private Location location;
    private UserPreferences userPreferences;

    /** The items of each block fetched so far, for offline search and lookup. */
    private final Map<Integer, List<ContentItem>> fetched = new LinkedHashMap<>();
    private final JSONArray pageviews = new JSONArray();
    private long hierarchyVersion = -1;
    private long serverHierarchyVersion = -1;
    private long lastStatusCheck = -STATUS_CHECK_PERIOD;

    public VerveImpl(Context context, String appRegKey, String appRegVersion) {
        this.context = context.getApplicationContext();
        this.appRegKey = appRegKey;
        this.appRegVersion = appRegVersion;
        this.prefs = this.context.getSharedPreferences("capi", Context.MODE_PRIVATE);
        File dir = new File(this.context.getFilesDir(), "capi");
        this.savedFile = new File(dir, "saved.json");
        this.mediaDir = new File(dir, "media");
        this.adApi = new VerveAdApi(this.context);
    }

    // ---- settings and registration

    @Override
    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public CapiStatusListener getCapiStatusListener() {
        return capiStatusListener;
    }

    @Override
    public void setCapiStatusListener(CapiStatusListener listener) {
        this.capiStatusListener = listener;
    }

    @Override
    public VerveAdApi getAdApi() {
        return adApi;
    }

    @Override
    public ApiInfo getApiInfo() {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "0.0.0";
        }
        return new ApiInfo(version, prefs.getString("registration_id", ""));
    }

    @Override
    public String getDeviceId() {
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    @Override
    public synchronized UserPreferences getUserPreferences() {
        if (userPreferences == null && isRegistered()) {
            userPreferences = preferences(prefs.getString("preferences", "{}"));
        }
        return userPreferences;
    }

    @Override
    public Locale getLocale() {
        String key = prefs.getString("locale_key", null);
        return key == null ? null : new Locale(key, prefs.getString("locale_name", key));
    }

    @Override
    public boolean isRegistered() {
        return prefs.getBoolean("registered", false);
    }

    @Override
    public void getLocales(final LocaleListener listener) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Locale> locales = fetchLocales();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLocalesRecieved(locales);
                        }
                    });
                } catch (IOException | JSONException e) {
                    fail(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLocalesFailed(new VerveError(VerveError.Cause.NetworkError));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void registerWithVerve(RegistrationListener listener) {
        registerWithVerve(getLocale(), listener);
    }

    /** A null edition is the stored one, else the server's only one; with several the listener is asked. */
    @Override
    public void registerWithVerve(final Locale locale, final RegistrationListener listener) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Locale chosen = locale;
                    if (chosen == null) {
                        final List<Locale> locales = fetchLocales();
                        if (locales.size() > 1) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onRegistrationLocaleNeeded(locales);
                                }
                            });
                            return;
                        }
                        chosen = locales.get(0);
                    }
                    String preferences = new String(get("preferences.json"), StandardCharsets.UTF_8);
                    JSONObject status = status();
                    post("register", new JSONObject().put("deviceId", getDeviceId()).put("locale", chosen.getKey())
                            .put("appRegKey", appRegKey).put("appRegVersion", appRegVersion));
                    synchronized (VerveImpl.this) {
                        userPreferences = preferences(preferences);
                    }
                    prefs.edit().putBoolean("registered", true)
                            .putString("locale_key", chosen.getKey()).putString("locale_name", chosen.getName())
                            .putString("registration_id", UUID.randomUUID().toString())
                            .putString("preferences", preferences)
                            .putLong("registration_epoch", status.optLong("registrationEpoch")).apply();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRegistrationFinished();
                        }
                    });
                } catch (IOException | JSONException | RuntimeException e) {
                    fail(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRegistrationFailed(new VerveError(VerveError.Cause.NetworkError));
                        }
                    });
                }
            }
        });
    }

    /** Forgets the registration, the edition, the saved items and what was fetched. */
    @Override
    public void reset() {
        prefs.edit().clear().apply();
        synchronized (this) {
            userPreferences = null;
            fetched.clear();
            hierarchyVersion = -1;
            serverHierarchyVersion = -1;
        }
        savedFile.delete();
        File[] files = mediaDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    // ---- hierarchy and content

    @Override
    public void getContetHierarchy(final HierarchyListener listener) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject o = new JSONObject(new String(get("hierarchy.json"), StandardCharsets.UTF_8));
                    final DisplayBlock root = Json.block(o, 0);
                    synchronized (VerveImpl.this) {
                        hierarchyVersion = o.optLong("version");
                        serverHierarchyVersion = Math.max(serverHierarchyVersion, hierarchyVersion);
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onHierarchyRecieved(root);
                        }
                    });
                } catch (IOException | JSONException e) {
                    fail(new Runnable() {
                        @Override
                        public void run() {
                            listener.onHierarchyFailed(new VerveError(VerveError.Cause.NetworkError));
                        }
                    });
                }
            }
        });
    }

    /** True once the server has told of a newer hierarchy than the one fetched. */
    @Override
    public synchronized boolean isCachedHierarchyObsolete() {
        return hierarchyVersion >= 0 && serverHierarchyVersion > hierarchyVersion;
    }

    /** The saved stories and videos blocks answer from the device; others from the server, a page at a time. */
    @Override
    public void getContent(final ContentRequest request, final ContentListener listener) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ContentItem> items;
                    String type = request.block.getType();
                    if (type.contains("savedNews") || type.contains("savedVideos")) {
                        items = saved(type.contains("savedVideos") ? "videos" : "news");
                    } else {
                        items = blockItems(request.block.getId());
                        checkStatus();
                    }
                    int from = Math.min(items.size(), request.itemsPerPage * request.pageNum);
                    int to = request.itemsPerPage > 0 ? Math.min(items.size(), from + request.itemsPerPage) : items.size();
                    final ContentResponse response = new ContentResponse(request.block,
                            new ArrayList<>(items.subList(from, to)), new java.util.Date());
                    response.pageNum = request.pageNum;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onContentRecieved(response);
                        }
                    });
                } catch (IOException | JSONException e) {
                    fail(new Runnable() {
                        @Override
                        public void run() {
                            listener.onContentFailed(new VerveError(VerveError.Cause.NetworkError));
                        }
                    });
                }
            }
        });
    }

    /** Title or text containing the query, case aside; offline over the device, online over the sections. */
    @Override
    public void search(final SearchRequest request, final SearchListener listener) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String query = request.query.toLowerCase(java.util.Locale.getDefault());
                    List<ContentItem> found = new ArrayList<>();
                    for (ContentItem item : candidates(request.offline, request.hierarchy)) {
                        String text = (item.getTitle() + " " + item.getPlainBody()).toLowerCase(java.util.Locale.getDefault());
                        if (text.contains(query)) {
                            found.add(item);
                        }
                    }
                    final SearchResponse response = new SearchResponse(found);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSearchFinished(response);
                        }
                    });
                } catch (IOException | JSONException e) {
                    fail(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSearchFailed(new VerveError(VerveError.Cause.NetworkError));
                        }
                    });
                }
            }
        });
    }

    /** The item whose link is the given one, a trailing slash aside; an empty list when none. */
    @Override
    public void contentLookup(final ContentLookupRequest request, final ContentLookupListener listener) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ContentItem> found = new ArrayList<>();
                    String url = trimSlash(request.url);
                    for (ContentItem item : candidates(request.offline, request.hierarchy)) {
                        if (item.getLink() != null && trimSlash(item.getLink()).equals(url)) {
                            found.add(item);
                            break;
                        }
                    }
                    final ContentLookupResponse response = new ContentLookupResponse(found);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onContentLookupFinished(response);
                        }
                    });
                } catch (IOException | JSONException e) {
                    fail(new Runnable() {
                        @Override
                        public void run() {
                            listener.onContentLookupFailed(new VerveError(VerveError.Cause.NetworkError));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void getLiveStreamingItem(final LiveStreamingItemListener listener, Locale locale) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final LiveStreamingItem item = Json.liveStreaming(
                            new JSONObject(new String(get("livestreaming.json"), StandardCharsets.UTF_8)));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLiveStreamingItemRecieved(item);
                        }
                    });
                } catch (final IOException | JSONException e) {
                    fail(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLiveStreamingItemFailed(e);
                        }
                    });
                }
            }
        });
    }

    // ---- saved items

    @Override
    public void save(ContentItem item, boolean video) {
        item.setSaved(true);
        try {
            JSONObject json = Json.toJson(item);
            synchronized (this) {
                JSONObject store = store();
                JSONArray list = without(store.optJSONArray(video ? "videos" : "news"), "guid", item.getGuid());
                store.put(video ? "videos" : "news", prepend(json, list));
                writeStore(store);
            }
        } catch (JSONException | IOException e) {
            item.setSaved(false);
        }
    }

    @Override
    public void unsave(ContentItem item, boolean video) {
        item.setSaved(false);
        try {
            synchronized (this) {
                JSONObject store = store();
                store.put(video ? "videos" : "news", without(store.optJSONArray(video ? "videos" : "news"), "guid", item.getGuid()));
                writeStore(store);
            }
        } catch (JSONException | IOException e) {
            item.setSaved(true);
        }
    }

    /** The saved images (or, with images false, the other saved media), newest first. */
    @Override
    public void getMedia(final MediaListener listener, final boolean images) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<MediaItem> media = new ArrayList<>();
                    JSONArray list;
                    synchronized (VerveImpl.this) {
                        list = store().optJSONArray("media");
                    }
                    for (int i = 0; list != null && i < list.length(); i++) {
                        MediaItem m = Json.media(list.getJSONObject(i));
                        if (m.getMediaType().startsWith("image/") == images) {
                            m.setSaved(true);
                            media.add(m);
                        }
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMediaRecieved(media);
                        }
                    });
                } catch (IOException | JSONException e) {
                    fail(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMediaFailed(new VerveError(VerveError.Cause.OopsSomethingWentWrong));
                        }
                    });
                }
            }
        });
    }

    /** Keeps the media item and downloads its image to the device. */
    @Override
    public void saveMedia(final MediaItem item, int thumbnailWidth, int thumbnailHeight, int fullImageWidth, int fullImageHeight) {
        item.setSaved(true);
        try {
            JSONObject json = Json.toJson(item);
            synchronized (this) {
                JSONObject store = store();
                store.put("media", prepend(json, without(store.optJSONArray("media"), "url", item.getUrl())));
                writeStore(store);
            }
        } catch (JSONException | IOException e) {
            item.setSaved(false);
            return;
        }
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(item.getUrl());
                } catch (IOException e) {
                    // getFullImagePath tries again
                }
            }
        });
    }

    @Override
    public void unsaveMedia(MediaItem item) {
        item.setSaved(false);
        try {
            synchronized (this) {
                JSONObject store = store();
                store.put("media", without(store.optJSONArray("media"), "url", item.getUrl()));
                writeStore(store);
            }
            mediaFile(item.getUrl()).delete();
        } catch (JSONException | IOException e) {
            item.setSaved(true);
        }
    }

    @Override
    public void isMediaSaved(final IsMediaSavedListener listener, final String url) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                try {
                    synchronized (VerveImpl.this) {
                        saved = indexOf(store().optJSONArray("media"), "url", url) >= 0;
                    }
                } catch (IOException | JSONException e) {
                    saved = false;
                }
                final boolean result = saved;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.isMediaSaved(result);
                    }
                });
            }
        });
    }

    /** The device copy of a saved image, downloaded now if it is not there yet. */
    @Override
    public void getFullImagePath(final MediaListener listener, final String url, int fullImageWidth, int fullImageHeight) {
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean saved;
                    synchronized (VerveImpl.this) {
                        saved = indexOf(store().optJSONArray("media"), "url", url) >= 0;
                    }
                    if (!saved) {
                        throw new FileNotFoundException(url);
                    }
                    final File file = mediaFile(url).exists() ? mediaFile(url) : download(url);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFullImagePathRecieved(file.getAbsolutePath());
                        }
                    });
                } catch (final IOException | JSONException e) {
                    fail(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFullImagePathFailed(e);
                        }
                    });
                }
            }
        });
    }

    // ---- page views

    @Override
    public void reportContentListing(DisplayBlock block) {
        pageview(new JSONObject(), "listing", block.getId(), block.getPartnerModuleId());
    }

    @Override
    public void reportContentView(DisplayBlock block, ContentItem item) {
        pageview(new JSONObject(), "content", block.getId(), block.getPartnerModuleId(), "guid", item.getGuid());
    }

    @Override
    public void reportCustomView(String guid, Integer displayBlockId, Integer partnerModuleId) {
        pageview(new JSONObject(), "custom", displayBlockId, partnerModuleId, "guid", guid);
    }

    private void pageview(JSONObject view, String kind, Integer blockId, Integer partnerModuleId, String... extra) {
        try {
            view.put("kind", kind).put("blockId", blockId).put("partnerModuleId", partnerModuleId)
                    .put("time", System.currentTimeMillis());
            for (int i = 0; i + 1 < extra.length; i += 2) {
                view.put(extra[i], extra[i + 1]);
            }
            synchronized (pageviews) {
                pageviews.put(view);
            }
        } catch (JSONException e) {
            // not reported
        }
    }

    /** Sends the page views kept so far; they stay kept when the server can't be reached. */
    @Override
    public void flushPageviews() {
        io.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray batch;
                synchronized (pageviews) {
                    batch = prepend(null, pageviews);
                }
                if (batch.length() == 0) {
                    return;
                }
                try {
                    post("pageviews", new JSONObject().put("deviceId", getDeviceId()).put("pageviews", batch));
                    synchronized (pageviews) {
                        for (int i = 0; i < batch.length(); i++) {
                            pageviews.remove(0);
                        }
                    }
                    checkStatus();
                } catch (IOException | JSONException e) {
                    // kept for the next flush
                }
            }
        });
    }

    // ---- server status

    /** At most once a minute: tells the status listener of a new hierarchy, app version or registration. */
    private void checkStatus() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastStatusCheck < STATUS_CHECK_PERIOD) {
            return;
        }
        lastStatusCheck = now;
        JSONObject status;
        try {
            status = status();
        } catch (IOException | JSONException e) {
            return;
        }
        final List<Runnable> events = new ArrayList<>();
        final CapiStatusListener listener = capiStatusListener;
        if (listener == null) {
            return;
        }
        synchronized (this) {
            long version = status.optLong("hierarchyVersion", -1);
            if (hierarchyVersion >= 0 && version > Math.max(hierarchyVersion, serverHierarchyVersion)) {
                events.add(new Runnable() {
                    @Override
                    public void run() {
                        listener.hiearachyUpdated();
                    }
                });
            }
            serverHierarchyVersion = Math.max(serverHierarchyVersion, version);
        }
        String latest = status.optString("latestAppVersion", "");
        if (!latest.isEmpty() && !latest.equals(prefs.getString("update_notified", ""))
                && compareVersions(latest, getApiInfo().getApplicationVersion()) > 0) {
            prefs.edit().putString("update_notified", latest).apply();
            events.add(new Runnable() {
                @Override
                public void run() {
                    listener.updateAvailable();
                }
            });
        }
        if (isRegistered() && status.optLong("registrationEpoch") > prefs.getLong("registration_epoch", 0)) {
            prefs.edit().putBoolean("registered", false).apply();
            events.add(new Runnable() {
                @Override
                public void run() {
                    listener.reregistrationRequired();
                }
            });
        }
        for (Runnable event : events) {
            main.post(event);
        }
    }

    /** Compares dotted version numbers part by part. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? number(pa[i]) : 0;
            int y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JSONObject status() throws IOException, JSONException {
        try {
            return new JSONObject(new String(get("status.json"), StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            return new JSONObject();
        }
    }

    // ---- helpers

    private List<Locale> fetchLocales() throws IOException, JSONException {
        List<Locale> locales = new ArrayList<>();
        JSONArray a = new JSONArray(new String(get("locales.json"), StandardCharsets.UTF_8));
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            locales.add(new Locale(o.getString("key"), o.optString("name", o.getString("key"))));
        }
        if (locales.isEmpty()) {
            throw new JSONException("no locale");
        }
        return locales;
    }

    private static UserPreferences preferences(String json) {
        Map<String, String> values = new HashMap<>();
        try {
            JSONObject o = new JSONObject(json);
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, o.getString(key));
            }
        } catch (JSONException e) {
            values.clear();
        }
        return new UserPreferences(values);
    }

    /** A block's items from the server, marked when saved, and remembered for offline search. */
    private List<ContentItem> blockItems(int blockId) throws IOException, JSONException {
        JSONObject o = new JSONObject(new String(get("content/" + blockId + ".json"), StandardCharsets.UTF_8));
        List<ContentItem> items = Json.items(o.optJSONArray("items"));
        synchronized (this) {
            JSONObject store = store();
            for (ContentItem item : items) {
                item.setSaved(indexOf(store.optJSONArray("news"), "guid", item.getGuid()) >= 0
                        || indexOf(store.optJSONArray("videos"), "guid", item.getGuid()) >= 0);
            }
            fetched.put(blockId, items);
        }
        return items;
    }

    /** The items a search or lookup goes over, without repeats. */
    private List<ContentItem> candidates(boolean offline, DisplayBlock hierarchy) throws IOException, JSONException {
        Map<String, ContentItem> byGuid = new LinkedHashMap<>();
        if (offline || hierarchy == null) {
            synchronized (this) {
                for (List<ContentItem> items : fetched.values()) {
                    for (ContentItem item : items) {
                        byGuid.put(item.getGuid(), item);
                    }
                }
            }
            for (ContentItem item : saved("news")) {
                byGuid.put(item.getGuid(), item);
            }
            for (ContentItem item : saved("videos")) {
                byGuid.put(item.getGuid(), item);
            }
        } else {
            List<DisplayBlock> blocks = new ArrayList<>();
            sections(hierarchy, blocks);
            for (DisplayBlock block : blocks) {
                try {
                    for (ContentItem item : blockItems(block.getId())) {
                        byGuid.put(item.getGuid(), item);
                    }
                } catch (IOException e) {
                    // a section that can't be read is left out
                }
            }
        }
        return new ArrayList<>(byGuid.values());
    }

    private static void sections(DisplayBlock block, List<DisplayBlock> out) {
        String type = block.getType();
        if (type.contains("contentModule") || type.contains("NewsModule") || type.contains("photo") || type.contains("video")) {
            if (!type.startsWith("saved")) {
                out.add(block);
            }
        }
        for (DisplayBlock child : block.getDisplayBlocks()) {
            sections(child, out);
        }
    }

    private List<ContentItem> saved(String kind) throws IOException, JSONException {
        JSONArray list;
        synchronized (this) {
            list = store().optJSONArray(kind);
        }
        List<ContentItem> items = Json.items(list);
        for (ContentItem item : items) {
            item.setSaved(true);
        }
        return items;
    }

    private JSONObject store() throws IOException, JSONException {
        if (!savedFile.exists()) {
            return new JSONObject();
        }
        return new JSONObject(new String(Files.readAllBytes(savedFile.toPath()), StandardCharsets.UTF_8));
    }

    private void writeStore(JSONObject store) throws IOException {
        savedFile.getParentFile().mkdirs();
        Files.write(savedFile.toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int indexOf(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null && value != null && value.equals(o.optString(key))) {
                return i;
            }
        }
        return -1;
    }

    private static JSONArray without(JSONArray list, String key, String value) {
        JSONArray out = new JSONArray();
        for (int i = 0; list != null && i < list.length(); i++) {
            if (i != indexOf(list, key, value)) {
                out.put(list.opt(i));
            }
        }
        return out;
    }

    /** A new list: the first element (unless null), then the list's. */
    private static JSONArray prepend(Object first, JSONArray list) {
        JSONArray out = new JSONArray();
        if (first != null) {
            out.put(first);
        }
        for (int i = 0; i < list.length(); i++) {
            out.put(list.opt(i));
        }
        return out;
    }

    private static String trimSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private File mediaFile(String url) {
        return new File(mediaDir, Integer.toHexString(url.hashCode()) + "-" + url.length());
    }

    private File download(String url) throws IOException {
        File file = mediaFile(url);
        mediaDir.mkdirs();
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    private void fail(Runnable callback) {
        main.post(callback);
    }

    private static URL base() throws IOException {
        String base = System.getProperty(BASE_URL);
        if (base == null) {
            Properties config = new Properties();
            try (InputStream in = VerveImpl.class.getClassLoader().getResourceAsStream("config.properties")) {
                if (in != null) {
                    config.load(in);
                }
            }
            base = config.getProperty(BASE_URL);
        }
        if (base == null) {
            throw new IOException("no content server set: " + BASE_URL);
        }
        return new URL(base.endsWith("/") ? base : base + "/");
    }

    private HttpURLConnection open(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base(), path).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        c.setRequestProperty("X-App-Key", appRegKey);
        c.setRequestProperty("X-App-Version", appRegVersion);
        Locale locale = getLocale();
        if (locale != null) {
            c.setRequestProperty("X-Locale", locale.getKey());
        }
        Location l = location;
        if (l != null) {
            c.setRequestProperty("X-Location", l.getLatitude() + "," + l.getLongitude());
        }
        return c;
    }

    private byte[] get(String path) throws IOException {
        HttpURLConnection c = open(path);
        try {
            if (c.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new FileNotFoundException(path);
            }
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + ": " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            c.disconnect();
        }
    }

    private void post(String path, JSONObject body) throws IOException {
        HttpURLConnection c = open(path);
        try {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + ": " + c.getResponseCode());
            }
        } finally {
            c.disconnect();
        }
    }
}
