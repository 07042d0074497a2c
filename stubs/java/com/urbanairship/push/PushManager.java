/* Stand-in for the Urban Airship push service, which can't be had: it keeps the push settings and sends nothing. */
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** The device's push settings, kept on the device. */
public class PushManager {
    private final SharedPreferences prefs;

    public PushManager(Context context) {
        prefs = context.getSharedPreferences("urbanairship", Context.MODE_PRIVATE);
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        prefs.edit().putBoolean("enabled", enabled).apply();
    }

    public boolean getUserNotificationsEnabled() {
        return prefs.getBoolean("enabled", false);
    }

    public void setTags(Set<String> tags) {
        prefs.edit().putStringSet("tags", new HashSet<>(tags)).apply();
    }

    public Set<String> getTags() {
        return new HashSet<>(prefs.getStringSet("tags", new HashSet<String>()));
    }

    public void setSoundEnabled(boolean enabled) {
        prefs.edit().putBoolean("sound", enabled).apply();
    }

    public void setVibrateEnabled(boolean enabled) {
        prefs.edit().putBoolean("vibrate", enabled).apply();
    }

    /** The id the service knows this device by. */
    public String getChannelId() {
        String id = prefs.getString("channel", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("channel", id).apply();
        }
        return id;
    }
}
