package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;

import java.io.File;

public class FileUtil {

  /**
   * Deletes recursively files from cache.
   * 
   * @param file Starting file or directory.
   * @return Status of deletion as boolean.
   */
  public static boolean purge(final File file) {
    boolean ret = true;
    // Children are deleted first, because File.delete fails on a non-empty directory.
    if (file.isDirectory()) {
      final File[] files = file.listFiles();
      for (final File f : files) {
        // Keeps deleting after a failure and reports false if any deletion failed.
        if (!purge(f)) {
          ret = false;
        }
      }
    }
    if (!file.delete()) {
      ret = false;
      Logger.logWarning("FileCache - Could not delete file:" + file);
    }
    return ret;
  }

}
