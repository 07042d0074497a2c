/*
 * Singleton image loader. setImage tries the memory cache on the calling thread and otherwise
 * queues load() on a pool of three threads. There each task waits at the latch, then tries the
 * file cache, then downloads through the request factory. Results go into the memory cache and
 * back to the main thread through the handler. suspendOnScroll suspends and resumes the shared
 * latch from a list's scroll state.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into image views: from memory, then from the file cache, then from the network.
 * Loading waits while a watched list is flung.
 */
public class ImageLoader {

    /** 20 MB of image files on disk. */
    private static final long FILE_CACHE_SIZE = 20 * 1024 * 1024;
    /**
     * Passed to the memory cache as its capacity.
     */
    private static final int MEMORY_CACHE_ITEMS = 30;

    private static ImageLoader instance;

    private final ImageFileCache imageFileCache;
    /**
     * Used from the main thread and the pool threads, so every access is inside synchronized
     * blocks.
     */
    private final LruCache<String, Drawable> memoryCache = new LruCache<String, Drawable>(MEMORY_CACHE_ITEMS);
    private final ImageLoaderRequestFactory requestFactory = new DefaultImageLoaderRequestFactory();
    private final ThreadLatch latch = new ThreadLatch();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Posts every result and failure back to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        FileCache fileCache = new FileCache(new File(context.getCacheDir(), "images"), FILE_CACHE_SIZE);
        imageFileCache = new ImageFileCache(fileCache, context.getResources(), 2);
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an activity.
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Shows the image of the url in the view. A view reused for another url before its image
     * arrives shows only the newer one.
     */
    public void setImage(final ImageView view, final String url) {
        // The tag is set first, even for null, because results are only shown if the tag still
        // names their url.
        view.setTag(url);
        if (url == null) {
            view.setImageDrawable(null);
            return;
        }
        Drawable cached;
        synchronized (memoryCache) {
            cached = memoryCache.get(url);
        }
        if (cached != null) {
            view.setImageDrawable(cached);
            return;
        }
        // Cleared so a reused view does not show its old image while the new one loads.
        view.setImageDrawable(null);
        load(url, new ImageLoadListener() {
            @Override
            public void onImageLoaded(String itemIdx, Drawable img) {
                // A view reused for url B ignores the late result for url A, since its tag is now
                // B.
                if (itemIdx.equals(view.getTag())) {
                    view.setImageDrawable(img);
                }
            }

            @Override
            public void onImageLoadFailed(String itemIdx, Throwable e) {
                // Failures are only logged; the view stays empty.
                Logger.logWarning("ImageLoader - could not load " + itemIdx, e);
            }
        });
    }

    /**
     * Holds the loading while the list is flung and lets it go on when the list rests.
     */
    public void suspendOnScroll(AbsListView list) {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only flinging suspends loading; touch scrolling and rest both resume it.
                if (scrollState == SCROLL_STATE_FLING) {
                    latch.suspend();
                } else {
                    latch.resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void load(final String url, final ImageLoadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Tasks wait here while loading is suspended.
                    latch.await();
                    Drawable img = imageFileCache.get(url);
                    if (img == null) {
                        img = download(url);
                    }
                    // A null from both the file cache and the download is reported through the
                    // failure path.
                    if (img == null) {
                        throw new IOException("no image");
                    }
                    synchronized (memoryCache) {
                        memoryCache.put(url, img);
                    }
                    final Drawable loaded = img;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImageLoaded(url, loaded);
                        }
                    });
                } catch (final Exception | OutOfMemoryError e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onImageLoadFailed(url, e);
                        }
                    });
                }
            }
        });
    }

    private Drawable download(String url) throws IOException {
        HttpResponse response = requestFactory.execute(new HttpGet(url));
        HttpEntity entity = response.getEntity();
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
            // Reading the answer to its end gives its pooled connection back.
            if (entity != null) {
                entity.consumeContent();
            }
            throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + url);
        }
        // The body is written into the file cache, and the drawable it returns is the result.
        return imageFileCache.put(url, -1, -1, entity.getContent());
    }
}
