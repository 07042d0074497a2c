/*
 * Static log helpers that send every message to android.util.Log under the one tag "NewsApp".
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common;

import android.util.Log;

/**
 * The app's log, written to android.util.Log under one tag.
 */
public class Logger {

    private static final String TAG = "NewsApp";

    /**
     * True only when the log level set for this tag allows debug.
     */
    public static boolean isDebugEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void logDebug(String message) {
        // Writes even when isDebugEnabled() is false; callers must check it themselves.
        Log.d(TAG, message);
    }

    public static void logWarning(String message) {
        Log.w(TAG, message);
    }

    public static void logWarning(String message, Throwable t) {
        Log.w(TAG, message, t);
    }
}
