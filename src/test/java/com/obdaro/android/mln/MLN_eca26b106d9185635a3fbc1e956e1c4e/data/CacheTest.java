/*
 * Checks the caches. FileCache keeps its total bytes under a limit by deleting the oldest-put
 * files first, replaces entries by name, orders files already on disk by their modification time,
 * and keeps evicting past a file it cannot delete. LruCache evicts the least recently used entry,
 * counted per entry or by a size estimator. ImageFileCache keeps an image's shape when scaling to
 * one side, and ImageLoader still loads after failed images. A plain Application keeps the app's
 * own start-up out of these tests.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.AppTestSupport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The image caches' eviction: files on disk and bitmaps in memory; the loader past missing images. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheTest {

    /**
     * A new empty folder for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Zero-filled bytes: only the length matters to the caches.
     */
    private static ByteArrayInputStream bytes(int n) {
        return new ByteArrayInputStream(new byte[n]);
    }

    @Test
    public void fileCacheEvictsOldestPutAndReplacesByName() throws IOException {
        File dir = folder.newFolder("images");
        // A limit of 100 bytes.
        FileCache cache = new FileCache(dir, 100);
        cache.put("a", bytes(40));
        cache.put("b", bytes(40));
        cache.put("a", bytes(40)); // replacing moves "a" to the newest place, size stays 80
        cache.put("c", bytes(40)); // 120 > 100: the oldest, "b", goes

        // After "c" goes in, "a" 40 + "c" 40 = 80, back under the limit.
        assertFalse(cache.getFile("b").exists());
        assertTrue(cache.getFile("a").exists());
        assertTrue(cache.getFile("c").exists());

        cache.put("d", bytes(30)); // 110 > 100: "a" goes next
        assertFalse(cache.getFile("a").exists());
        assertTrue(cache.getFile("c").exists());
    }

    @Test
    public void fileCacheSeedsOrderFromFilesOnDiskAndPurges() throws IOException {
        File dir = folder.newFolder("images");
        // A limit of 0 evicts nothing here: both files must still exist for the setLastModified
        // calls below to return true.
        FileCache first = new FileCache(dir, 0);
        first.put("old", bytes(60));
        first.put("new", bytes(30));
        // Set after writing, with "old" older, so the reopened cache's order can only come from
        // these times.
        assertTrue(first.getFile("old").setLastModified(1000));
        assertTrue(first.getFile("new").setLastModified(2000));

        FileCache reopened = new FileCache(dir, 100);
        reopened.put("next", bytes(20)); // 110 > 100: the oldest file on disk goes
        assertFalse(reopened.getFile("old").exists());
        assertTrue(reopened.getFile("new").exists());

        // clear must leave the folder with no files at all.
        reopened.clear();
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void fileCacheEvictsPastAFileItCannotDelete() throws Exception {
        File dir = folder.newFolder("images");
        File stuck = new File(dir, "stuck"); // a folder that holds a file cannot be deleted
        assertTrue(new File(stuck, "inside").mkdirs());
        assertTrue(stuck.setLastModified(1000));
        // The limit leaves room for "a" (40) but not for "b" as well.
        FileCache cache = new FileCache(dir, stuck.length() + 50);
        cache.put("a", bytes(40));
        // The put runs on a daemon thread joined for at most 10 seconds, so a put that never
        // returns fails the test instead of hanging it.
        Thread put = new Thread(() -> {
            try {
                cache.put("b", bytes(40)); // over the limit: "stuck" stays, so "a" goes
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        put.setDaemon(true);
        put.start();
        put.join(10000);
        assertFalse("put never returned", put.isAlive());
        assertFalse(cache.getFile("a").exists());
        assertTrue(cache.getFile("b").exists());
    }

    @Test
    public void imageScaledToOneSideKeepsItsShape() throws IOException {
        ImageFileCache images = new ImageFileCache(new FileCache(folder.newFolder("images")), RuntimeEnvironment.getApplication().getResources(), 2);
        images.put("news1", -1, -1, new FileInputStream("stubs/content/images/news1.png"));
        // Width 0 leaves that side free: 64 × 20 / 40 = 32 wide.
        Drawable scaled = images.get("news1", 0, 20); // 64x40 to a height of 20
        assertEquals(32, scaled.getIntrinsicWidth());
        assertEquals(20, scaled.getIntrinsicHeight());
    }

    @Test
    public void lruCacheEvictsLeastRecentlyUsed() {
        // Holds at most two entries.
        LruCache<String, String> cache = new LruCache<>(2);
        cache.put("a", "A");
        cache.put("b", "B");
        assertEquals("A", cache.get("a")); // "a" becomes the most recent
        cache.put("c", "C");

        // "b" was used least recently, since "a" was read after it went in.
        assertNull(cache.justGet("b"));
        assertEquals("A", cache.justGet("a"));
        // With no estimator each entry counts as 1, so both sizes are 2.
        assertEquals(2, cache.size());
        assertEquals(2, cache.cacheSize());
    }

    @Test
    public void lruCacheCountsSizeByEstimator() {
        // Sizes are counted in characters, up to 10.
        LruCache<String, String> cache = new LruCache<>(10, String::length);
        cache.put("a", "12345");
        cache.put("b", "1234");
        cache.put("a", "123"); // replaces: 4 + 3
        assertEquals(7, cache.cacheSize());
        cache.put("c", "12345"); // 12 > 10: the eldest, "b", goes
        assertNull(cache.justGet("b"));
        // After "b" goes: "a" 3 + "c" 5 = 8.
        assertEquals(8, cache.cacheSize());
    }

    @Test
    public void imagesStillLoadAfterTwoMissingOnes() {
        ImageLoader loader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
        String images = AppTestSupport.SERVER.getBaseUrl() + "images/";
        // The nanoTime query makes every URL new to this run, so nothing can come from an earlier
        // load.
        long fresh = System.nanoTime();
        loader.setImage(new ImageView(RuntimeEnvironment.getApplication()), images + "missing1.png?" + fresh);
        loader.setImage(new ImageView(RuntimeEnvironment.getApplication()), images + "missing2.png?" + fresh);
        // Lets both failing loads run their course before the third image is asked for.
        AppTestSupport.settle(1000);
        ImageView existing = new ImageView(RuntimeEnvironment.getApplication());
        loader.setImage(existing, images + "news1.png?" + fresh);
        // Polls until the existing image has been set on its view.
        AppTestSupport.waitFor(() -> existing.getDrawable() != null);
    }
}
