/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

import java.util.HashMap;
import java.util.Map;

/** The server's settings for the app, as text; an empty set answers every default. */
public class UserPreferences {
    private final Map<String, String> values;

    public UserPreferences() {
        this(new HashMap<String, String>());
    }

    UserPreferences(Map<String, String> values) {
        this.values = values;
    }

    public String getValue(String key, String defaultValue) {
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }

    /** "true", "1" and "yes" are true. */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = values.get(key);
        if (value == null) {
            return defaultValue;
        }
        value = value.trim().toLowerCase(java.util.Locale.US);
        return value.equals("true") || value.equals("1") || value.equals("yes");
    }

    public int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(values.get(key).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(values.get(key).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
