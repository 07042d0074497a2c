package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;

/**
 * Simple file-cache.
 * Files are stored under their given name; storing a name again replaces the previous file.
 */
public class FileCache {
  /** Cache directory. */
  private final File cacheDir;

  /** Current size of directory. */
  private long currentSize = 0;

  /** Maximum size of directory. */
  private final long maxSize;

  /**
   * Insertion-ordered names, with the first one evicted first. Order changes only on put, which
   * removes the name and re-adds it at the end, and getFile does not refresh it. This is null
   * unless maxSize > 0.
   */
  private LinkedHashSet<String> lruMap;

  /**
   * Creates file-cache in given directory.
   * 
   * @param cacheDir Directory for file-cache.
   * @param maxSize Maximum cache size, enables LRU if > 0
   */
  public FileCache(final File cacheDir, final long maxSize) {
    this.cacheDir = cacheDir;
    this.maxSize = maxSize;

    if (!cacheDir.exists() && !cacheDir.mkdirs()) {
      throw new IllegalStateException("Cannot create directory for cache. Directory: " + cacheDir);
    }

    final File[] files = cacheDir.listFiles();
    if (maxSize > 0) {
      lruMap = new LinkedHashSet<String>();
      // Sorts the files oldest-modified first, so existing files seed the eviction order from
      // oldest to newest.
      Arrays.sort(files, new Comparator<File>() {
          public int compare(File f1, File f2) {
            long l1 = f1.lastModified();
            long l2 = f2.lastModified();
            return l1 < l2 ? -1 : l1 == l2 ? 0 : 1;
          }
        });
    }

    for (File f : files) {
      currentSize += f.length();
      if (lruMap != null) {
        lruMap.add(f.getName());
      }
    }
  }

  /**
   * Creates file-cache in given directory.
   * 
   * @param cacheDir Directory for file-cache.
   */
  public FileCache(final File cacheDir) {
    this(cacheDir, 0);
  }

  /**
   * Removes a file from cache
   * 
   * @param name Name of file.
   * @return True if removal was successfull, false otherwise
   */
  public synchronized boolean remove(String name) {
    boolean removed;

    File cachedImage = new File(cacheDir, name);
    // The length is read before deleting. A missing file has length 0, so removing an absent name
    // succeeds and leaves currentSize unchanged.
    long length = cachedImage.length();
    if (cachedImage.exists() && !cachedImage.delete()) {
      Logger.logWarning("FileCache - Could not delete " + cachedImage);
      removed = false;
    } else {
      currentSize -= length;
      if (lruMap != null) {
        lruMap.remove(name);
      }
      removed = true;
    }

    return removed;
  }

  /**
   * Clears file cache by removing all cache files from directory.
   */
  public synchronized void clear() {
    for (File f : cacheDir.listFiles()) {
      FileUtil.purge(f);
    }
    currentSize = 0;
  }

  /**
   * Returns a file for specified key, regardless of whether or not the file exists (is in cache).
   * 
   * @param name Name of the file.
   * @return File handle.
   */
  public File getFile(String name) {
    return new File(cacheDir, name);
  }

  /**
   * Puts specified inputstream into the cache.
   * 
   * @param name Name of the file.
   * @param stream Stream to read data from.
   * @return File handle
   * @throws IOException
   */
  public synchronized File put(String name, InputStream stream) throws IOException {
    //Remove previous file.
    File cache = null;
    // The old file is always removed first, so its length leaves currentSize before the new length
    // is added. If that delete fails, nothing is written and null is returned.
    if (!remove(name)) {
      Logger.logWarning("FileCache - " + name + " was not cached because we could not remove " + name);
    } else if (!cacheDir.exists() && !cacheDir.mkdirs()) {
      Logger.logWarning("FileCache - " + name + " was not cached because the directory does not exist and can not be created");
    } else {
      cache = new File(cacheDir, name);
      boolean readError = true;
      try {
        byte buf[] = new byte[4096];
        FileOutputStream fos = new FileOutputStream(cache);
        try {
          for (int count = stream.read(buf); count >= 0; count = stream.read(buf)) {
            fos.write(buf, 0, count);
          }
          readError = false;
        } finally {
          try {
            fos.close();
          } catch (IOException e) {
            // Ignore error here
          }
          // A partial file is deleted on a read failure. The exception still propagates, so
          // currentSize and the LRU order are not updated.
          if (readError) {
            cache.delete();
          }
        }
      } finally {
        stream.close();
      }
      currentSize += cache.length();
      if (lruMap != null) {
        // Eviction runs before the new name is added, so the new file is never evicted. A single
        // file larger than maxSize leaves currentSize above the limit.
        while (currentSize > maxSize && !lruMap.isEmpty()) {
          String delete = lruMap.iterator().next();
          Logger.logDebug("FileCache - Cache limit exceeded " + currentSize + " > " + maxSize + ", delete lru -> " + delete);
          // A file that cannot be deleted leaves the order, so the next one is tried.
          if (!remove(delete)) {
            lruMap.remove(delete);
          }
        }
        lruMap.add(name);
      }
    }
    // Null when the old file could not be removed or the directory could not be created.
    return cache;
  }
}
