/*
 * Keeps the push preferences in SettingsManager and passes them on to whichever provider is
 * configured: Urban Airship when its key and secret are set, otherwise Parse when its app id and
 * client key are set. Each setter stores its value first and then forwards it, and the Urban
 * Airship calls are skipped while UAirship.shared() returns null. Every change to tags or to the
 * on/off switch ends in updatePushTags, which keeps only the stored tags whose own switch is on.
 * Another helper turns a provider's manifest services and receivers on or off by class-name
 * prefix.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.pushnotifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveAppConfig;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.parse.Parse;
import com.parse.ParsePush;
import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.Set;

/**
 * Push notifications through Urban Airship or Parse, whichever the string resources configure
 * (Urban Airship first). The settings are kept by SettingsManager and handed to the provider.
 */
public class VervePushUtils {

    /**
     * Name of the tag preference, and the base of each tag's display-name key.
     */
    private static final String TAGS_KEY = "push_tags";
    /**
     * Key of the string set of followed tags in the push notification preferences.
     */
    private static final String STORED_TAGS_KEY = "VervePushUtils.Tags";

    /**
     * Both values must be non-empty; with only one of them set, Urban Airship counts as not
     * configured.
     */
    public static boolean isUAPushConfigValid() {
        return !TextUtils.isEmpty(VerveAppConfig.getString("ua_key", ""))
                && !TextUtils.isEmpty(VerveAppConfig.getString("ua_secret", ""));
    }

    public static boolean isParsePushConfigValid() {
        return !TextUtils.isEmpty(VerveAppConfig.getString("parse_push_app_id", ""))
                && !TextUtils.isEmpty(VerveAppConfig.getString("parse_push_client_key", ""));
    }

    /**
     * True when either provider can be used; getTagsKeyString hides the tag preference otherwise.
     */
    public static boolean isPushConfigured() {
        return isUAPushConfigValid() || isParsePushConfigValid();
    }

    /** The user preference that lists the push tags ("tag|name, ..."), empty without push. */
    public static String getTagsKeyString() {
        // With neither provider configured this returns "", so callers get no key to show.
        return isPushConfigured() ? TAGS_KEY : "";
    }

    /** The key of a tag's display name. */
    public static String getTagsNamesKeyString(String tag) {
        // For example, tag "sports" gives "push_tags_name_sports"; this does not check whether
        // push is configured.
        return TAGS_KEY + "_name_" + tag;
    }

    /**
     * Stores the switch and, for Urban Airship, turns user notifications on or off, then re-sends
     * the tags so that Parse channels follow the new state.
     */
    public static void enablePushNotifications(boolean enabled) {
        SettingsManager.getInstance().setPushEnabled(enabled);
        UAirship airship = UAirship.shared();
        if (isUAPushConfigValid() && airship != null) {
            airship.getPushManager().setUserNotificationsEnabled(enabled);
        }
        updatePushTags();
    }

    /**
     * Hands the stored tags that are switched on in the settings to the provider: Parse channels
     * are followed only while push is on.
     */
    public static void updatePushTags() {
        Set<String> tags = getPushTags();
        // Loops over a second fresh copy from getPushTags, so removing from tags does not change
        // the set being iterated.
        for (String tag : getPushTags()) {
            if (!SettingsManager.getInstance().isPushNotificationTagEnabled(tag)) {
                tags.remove(tag);
            }
        }
        UAirship airship = UAirship.shared();
        // Urban Airship wins when both are configured; Parse is only used without it.
        if (isUAPushConfigValid()) {
            if (airship != null) {
                // The filtered set is sent whether or not push is on; the on/off state reaches
                // Urban Airship through setUserNotificationsEnabled.
                airship.getPushManager().setTags(tags);
            }
        } else if (isParsePushConfigValid()) {
            boolean enabled = SettingsManager.getInstance().isPushEnabled();
            // Walks every tag SettingsManager lists, not just the stored ones, so listed tags that
            // are not followed get unsubscribed; a null array skips the loop.
            String[] all = SettingsManager.getInstance().getPushTags();
            for (int i = 0; all != null && i < all.length; i++) {
                // Empty entries are skipped, so no channel with an empty name is subscribed.
                if (TextUtils.isEmpty(all[i])) {
                    continue;
                }
                // Example: with push off, every listed channel is unsubscribed even if it is
                // followed and its switch is on.
                if (enabled && tags.contains(all[i])) {
                    ParsePush.subscribeInBackground(all[i]);
                } else {
                    ParsePush.unsubscribeInBackground(all[i]);
                }
            }
        }
    }

    /** The tags the user follows; a new set each call. */
    public static Set<String> getPushTags() {
        // Copies the stored set, so callers can change it without touching the preferences;
        // nothing stored gives an empty set.
        return new HashSet<String>(SettingsManager.getInstance().getPushNotificationSettings()
                .getStringSet(STORED_TAGS_KEY, new HashSet<String>()));
    }

    public static void setPushTags(Set<String> tags) {
        // commit writes the set before updatePushTags reads it back through getPushTags; the set
        // is copied before it is stored.
        SettingsManager.getInstance().getPushNotificationSettings().edit()
                .putStringSet(STORED_TAGS_KEY, new HashSet<String>(tags)).commit();
        updatePushTags();
    }

    public static boolean isVibrationEnabled() {
        return SettingsManager.getInstance().isPushVibrationEnabled();
    }

    /**
     * Stores the setting even when no provider is configured; only Urban Airship is told about it.
     */
    public static void setVibrateEnabled(boolean enabled) {
        SettingsManager.getInstance().setPushVibrationEnabled(enabled);
        UAirship airship = UAirship.shared();
        if (isUAPushConfigValid() && airship != null) {
            airship.getPushManager().setVibrateEnabled(enabled);
        }
    }

    public static boolean isSoundEnabled() {
        return SettingsManager.getInstance().isPushSoundEnabled();
    }

    /**
     * Same order as for vibration: store the setting, then pass it to Urban Airship when possible.
     */
    public static void setSoundEnabled(boolean enabled) {
        SettingsManager.getInstance().setPushSoundEnabled(enabled);
        UAirship airship = UAirship.shared();
        if (isUAPushConfigValid() && airship != null) {
            airship.getPushManager().setSoundEnabled(enabled);
        }
    }

    /**
     * The prefix matches Parse's own manifest classes, for example its push service and receivers.
     */
    public static void setParsePushComponentsEnabled(Context context, boolean enabled) {
        setComponentsEnabled(context, "com.parse.", enabled);
    }

    public static void setUAComponentsEnabled(Context context, boolean enabled) {
        setComponentsEnabled(context, "com.urbanairship.", enabled);
    }

    /**
     * Reads the same two values that isParsePushConfigValid checks; empty strings are passed on as
     * they are.
     */
    public static void initParsePush(Context context) {
        Parse.initialize(context, VerveAppConfig.getString("parse_push_app_id", ""),
                VerveAppConfig.getString("parse_push_client_key", ""));
    }

    /** Switches the manifest's services and receivers of one provider on or off. */
    private static void setComponentsEnabled(Context context, String packagePrefix, boolean enabled) {
        PackageManager pm = context.getPackageManager();
        try {
            // GET_DISABLED_COMPONENTS also returns components that are switched off now, so they
            // can be switched on again.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_DISABLED_COMPONENTS);
            // Services and receivers are gathered into one set, so each is handled once.
            Set<ComponentInfo> components = new HashSet<ComponentInfo>();
            if (info.services != null) {
                java.util.Collections.addAll(components, info.services);
            }
            if (info.receivers != null) {
                java.util.Collections.addAll(components, info.receivers);
            }
            for (ComponentInfo component : components) {
                // Only classes whose names start with the provider's prefix are changed; the app's
                // own components are left alone.
                if (component.name.startsWith(packagePrefix)) {
                    // DONT_KILL_APP keeps the running process alive while its components change.
                    pm.setComponentEnabledSetting(new ComponentName(context, component.name),
                            enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up this app's own package is not expected to fail; if it does, nothing
            // changes and a warning is logged.
            Logger.logWarning("Push components not found", e);
        }
    }
}
