/*
 * Persists the app's user settings in several named Android SharedPreferences files and in the
 * default preference file, reached through a lazily created singleton. Each setter opens its file,
 * writes one or a few keys and commits synchronously, and each getter reads them back with a fixed
 * default. Composite values such as a location, a weather city, push tags or lists of preview
 * parameters are spread over several keys and rebuilt only when a marker key or an unbroken index
 * run is present. The one cached value is the admin flag, which detectAdmin refreshes from the
 * stored user mode. Ad-preview reads expire an activation after a timeout, and QA preview data is
 * keyed by ad unit, size and network.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.pushnotifications.VervePushUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather.AccuWeatherCity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather.WsiForecastCity;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.UserPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsManager
{
	// static
	private static SettingsManager me;
	/**
	 * Cached copy of whether the stored user mode is ADMIN; isAdmin() returns it without touching
	 * storage, so it only changes when detectAdmin runs.
	 */
	private static boolean isAdmin = false;
	private static final String LOCATION_PREFERENCES = "LocationMode";
	private static final String ACCUWEATHER_PREFERENCES = "AccuWeather";
	private static final String WSIWEATHER_PREFERENCES = "WsiWeather";
	private static final String WSITRAFFIC_PREFERENCES = "WsiTraffic";
	private static final String ADMIN_PREFERENCES = "Admin";
	private static final String BREAKING_NEWS_PREFERENCES = "BreakingNews";
	private static final String AD_LIBRARY_PREFERENCES = "verveapi";
	private static final String PUSH_NOTIFICATIONS_PREFERENCES = "PushNotificationsSettings";
	/**
	 * Each per-tag enabled flag is stored under this prefix followed by the tag name;
	 * removeUnusedUsedPushTags finds tag keys by this prefix, so other push keys must not start
	 * with it.
	 */
	private static final String PUSH_NOTIFICATIONS_TAG_PREFIX = "PushNotificationsTagPrefix_";
	/**
	 * This key does not start with PUSH_NOTIFICATIONS_TAG_PREFIX, so removeUnusedUsedPushTags
	 * never removes the global push switch even though it shares the same file.
	 */
	private static final String PUSH_NOTIFICATIONS = "SettingsManager.PushNotificationsEnabled";
	private static final String PUSH_NOTIFICATIONS_SOUND = "PushNotificationsSettings.SOUND";
	private static final String PUSH_NOTIFICATIONS_VIBRATION = "PushNotificationsSettings.Vibration";
	private static final String PUSH_NOTIFICATIONS_FIRST_TIME_KEY = "PushNotificationsSettings.FirstTime";
	
	// Static methods
	public static SettingsManager getInstance() {
		// The instance is created on the first call, and detectAdmin runs only then; later changes
		// to the stored mode reach the cache only through setUserMode or reset.
		if (me == null) {
			me = new SettingsManager();
			// detectAdmin reads through me.getUserMode(), so it must run after me has been
			// assigned.
			detectAdmin();
		}
		return me;
	}

	@SuppressLint("NewApi")
	private static void detectAdmin() {
		// Reads the persisted mode, so the result follows whatever is in ADMIN_PREFERENCES at the
		// moment of the call.
		isAdmin = me.getUserMode() == UserMode.ADMIN;
		// setWebContentsDebuggingEnabled exists only from API 19 (KITKAT); on older devices just
		// the flag is updated.
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ) {
			WebView.setWebContentsDebuggingEnabled(isAdmin);
		}
	}
	
	// Public methods
	public void reset() {
		// Clears each named preference file with a synchronous commit, then the default preference
		// file, then the ad and QA preview files, and finally lets the publisher clear its own
		// settings.
		SharedPreferences location_settings = VerveApplication.getInstance().getSharedPreferences(LOCATION_PREFERENCES, Context.MODE_PRIVATE);
		location_settings.edit().clear().commit();
		SharedPreferences accuweather_settings = VerveApplication.getInstance().getSharedPreferences(ACCUWEATHER_PREFERENCES, Context.MODE_PRIVATE);
		accuweather_settings.edit().clear().commit();
		SharedPreferences wsiweather_settings = VerveApplication.getInstance().getSharedPreferences(WSIWEATHER_PREFERENCES, Context.MODE_PRIVATE);
		wsiweather_settings.edit().clear().commit();
		SharedPreferences push_settings = getPushNotificationSettings();
		push_settings.edit().clear().commit();
		SharedPreferences admin_settings = VerveApplication.getInstance().getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
		admin_settings.edit().clear().commit();
		// Must follow the clearing of ADMIN_PREFERENCES: with user_mode gone, getUserMode falls
		// back to NORMAL, so the cached flag drops to false and WebView debugging is switched off.
		detectAdmin();
		SharedPreferences breaking_settings = VerveApplication.getInstance().getSharedPreferences(BREAKING_NEWS_PREFERENCES, Context.MODE_PRIVATE);
		breaking_settings.edit().clear().commit();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		prefs.edit().clear().commit();


		resetQAPreviewSettings();
		resetAdPreviewSettings();
		VerveApplication.getInstance().getConfiguration().getPublisher().resetPublisherSpecificSettings();
	}

	public void setLocationMode(int mode) {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(LOCATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The mode is kept as a string, so getLocationMode parses it back; writing a non-numeric
		// "mode" value by other means would make that parse throw.
		editor.putString("mode", String.valueOf(mode));
		editor.commit();
	}

	public int getLocationMode() {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(LOCATION_PREFERENCES, Context.MODE_PRIVATE);
		// The contains check returns 0 when no mode was ever stored; otherwise the stored text is
		// parsed, e.g. "2" gives 2.
		return (settings.contains("mode")?Integer.parseInt(settings.getString("mode", "0")):0);
	}
	
	public void setLastPostal(String postal) {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(LOCATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("postal", postal);
		editor.commit();
	}

	public String getLastPostal() {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(LOCATION_PREFERENCES, Context.MODE_PRIVATE);
		// An absent postal code gives "", never the "0" default, because the contains check runs
		// first.
		return (settings.contains("postal")?settings.getString("postal", "0"):"");
	}
	
	public void setLastLocation(Location location) {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(LOCATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// SharedPreferences has no double type, so latitude and longitude are kept as text from
		// String.valueOf, which keeps the full double value; accuracy and time use their native
		// float and long types.
		editor.putString("Lat", String.valueOf(location.getLatitude()));
		editor.putString("Long", String.valueOf(location.getLongitude()));
		editor.putFloat("locAccuracy", location.getAccuracy());
		editor.putLong("locTime", location.getTime());
		editor.commit();
	}

	public Location getLastLocation() {
		Location location = null;
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(LOCATION_PREFERENCES, Context.MODE_PRIVATE);
		// Only "Lat" decides whether a location exists; when it is missing the method returns
		// null, and otherwise a Location with provider "Storage" is rebuilt from the four keys.
		if (settings.contains("Lat")) {
			location = new Location("Storage");
			location.setLatitude(Double.parseDouble(settings.getString("Lat","0")));
			location.setLongitude(Double.parseDouble(settings.getString("Long","0")));
			location.setAccuracy(settings.getFloat("locAccuracy", 0));
			location.setTime(settings.getLong("locTime", 0));
		}
		return location;
	}

	public void setAccuWeatherUnitsMode(int mode) {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(ACCUWEATHER_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("units_mode", mode);
		editor.commit();
	}

	public int getAccuWeatherUnitsMode() {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(ACCUWEATHER_PREFERENCES, Context.MODE_PRIVATE);
		// Returns 0 when no unit mode has been saved.
		return settings.getInt("units_mode", 0);
	}

	/**
	 * Writes all five city fields in one commit; getAccuWeatherLocation treats city_location_id as
	 * the marker that a city exists.
	 */
	public void setAccuWeatherLocation(AccuWeatherCity city) {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(ACCUWEATHER_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("city_name", city.getCity());
		editor.putString("city_admin_area", city.getAdminArea());
		editor.putString("city_country_code", city.getCountryCode());
		editor.putString("city_country", city.getCountry());
		editor.putString("city_location_id", city.getLocationId());
		editor.commit();
	}
	
	/**
	 * Removes the same five keys that setAccuWeatherLocation writes, so afterwards
	 * getAccuWeatherLocation returns null.
	 */
	public void clearAccuWeatherLocation() {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(ACCUWEATHER_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("city_name");
		editor.remove("city_admin_area");
		editor.remove("city_country_code");
		editor.remove("city_country");
		editor.remove("city_location_id");
		editor.commit();
	}
	
	public AccuWeatherCity getAccuWeatherLocation() {
		AccuWeatherCity out = null;
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(ACCUWEATHER_PREFERENCES, Context.MODE_PRIVATE);
		// Without city_location_id the result is null; with it, any other missing field comes back
		// as "".
		if (settings.contains("city_location_id")) {
			out = new AccuWeatherCity();
			out.setCity(settings.getString("city_name", ""));
			out.setAdminArea(settings.getString("city_admin_area", ""));
			out.setCountryCode(settings.getString("city_country_code", ""));
			out.setCountry(settings.getString("city_country", ""));
			out.setLocationId(settings.getString("city_location_id", ""));
		}
		return out;
	}

	public void setWsiWeatherUnitsMode(int mode) {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(WSIWEATHER_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("units_mode", mode);
		editor.commit();
	}

	public int getWsiWeatherUnitsMode() {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(WSIWEATHER_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getInt("units_mode", 0);
	}

	public void setWsiTrafficUnitsMode(int mode) {
		// The traffic unit mode lives in WSIWEATHER_PREFERENCES under its own key
		// "units_mode_traffic", next to the weather "units_mode", and defaults to 0 when unset.
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(WSIWEATHER_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("units_mode_traffic", mode);
		editor.commit();
	}

	public int getWsiTrafficUnitsMode() {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(WSIWEATHER_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getInt("units_mode_traffic", 0);
	}

	/**
	 * Stores the city together with a flag telling whether it was chosen as the default location;
	 * lastcity_id is the key the getter checks for presence.
	 */
	public void setWsiWeatherLastCity(WsiForecastCity city, boolean useDefault) {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(WSIWEATHER_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("lastcity_id", city.getCityId());
		editor.putString("lastcity_name", city.getCityName());
		editor.putString("lastcity_stateabbr", city.getStateAbbr());
		editor.putString("lastcity_zipcode", city.getZipCode());
		editor.putBoolean("lastcity_isdefault", useDefault);
		editor.commit();
	}
	
	public WsiForecastCity getWsiWeatherLastCity() {
		WsiForecastCity out = null;
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(WSIWEATHER_PREFERENCES, Context.MODE_PRIVATE);
		if (settings.contains("lastcity_id")) {
			out = new WsiForecastCity();
			out.setCityId(settings.getString("lastcity_id", ""));
			out.setCityName(settings.getString("lastcity_name", ""));
			out.setStateAbbr(settings.getString("lastcity_stateabbr", ""));
			out.setZipCode(settings.getString("lastcity_zipcode", ""));
			// The setter always writes this flag with the city, so the true default only applies
			// if the flag alone is missing.
			out.setIsDefaultLocation(settings.getBoolean("lastcity_isdefault", true));
		}
		return out;
	}
	
	private static final String WSI_LEGEND_SHOWN_KEY = "legend_shown";
	public void setWsiRadarLegendEnabled(boolean enable, boolean traffic) {
		// The traffic argument picks the file, so the same key holds independent values for the
		// weather map and the traffic map.
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(traffic?WSITRAFFIC_PREFERENCES:WSIWEATHER_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(WSI_LEGEND_SHOWN_KEY, enable);
		editor.commit();
	}
	public boolean isWsiRadarLegendEnabled(boolean traffic) {
		// The legend counts as shown until it is explicitly turned off.
		return VerveApplication.getInstance().getSharedPreferences(traffic?WSITRAFFIC_PREFERENCES:WSIWEATHER_PREFERENCES, Context.MODE_PRIVATE).getBoolean(WSI_LEGEND_SHOWN_KEY, true);
	}

	private static final String WSI_MAP_TRANSPARENCY = "map_transparency";
	public void setWsiRadarTransparency(int value, boolean traffic) {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(traffic?WSITRAFFIC_PREFERENCES:WSIWEATHER_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(WSI_MAP_TRANSPARENCY, value);
		editor.commit();
	}
	public int getWsiRadarTransparency(boolean traffic) {
		// Returns 40 for either map until a transparency has been saved.
		return VerveApplication.getInstance().getSharedPreferences(traffic?WSITRAFFIC_PREFERENCES:WSIWEATHER_PREFERENCES, Context.MODE_PRIVATE).getInt(WSI_MAP_TRANSPARENCY, 40);
	}

	private static final String WSI_SELECTED_MAP_LAYER = "map_selected_layer";
	public void setWsiRadarSelectedMapLayer(String value, boolean traffic) {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(traffic?WSITRAFFIC_PREFERENCES:WSIWEATHER_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(WSI_SELECTED_MAP_LAYER, value);
		editor.commit();
	}
	public String getWsiRadarSelectedMapLayer(boolean traffic) {
		// Returns null until a layer has been chosen for the selected map.
		return VerveApplication.getInstance().getSharedPreferences(traffic?WSITRAFFIC_PREFERENCES:WSIWEATHER_PREFERENCES, Context.MODE_PRIVATE).getString(WSI_SELECTED_MAP_LAYER,null);
	}
	
	private static final String WSI_TRAFFIC_INCIDENTS_KEY = "traffic_incidents";
	public void setWsiTrafficIncidentsEnabled(boolean enable) {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(WSITRAFFIC_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(WSI_TRAFFIC_INCIDENTS_KEY, enable);
		editor.commit();
	}
	public boolean isWsiTrafficIncidentsEnabled() {
		// Traffic incidents count as on until explicitly disabled.
		return VerveApplication.getInstance().getSharedPreferences(WSITRAFFIC_PREFERENCES, Context.MODE_PRIVATE).getBoolean(WSI_TRAFFIC_INCIDENTS_KEY, true);
	}


	// Push notifications settings
	public void setPushNotificationTags(String[] tags) {
		SharedPreferences settings = getPushNotificationSettings();
		SharedPreferences.Editor editor = settings.edit();
		// Builds one ';'-separated string; with tags null it stays "", which still overwrites any
		// tags saved before.
		String ua_tags = "";
		if (tags != null) {
			for (String tag : tags) {
				if( VervePushUtils.isParsePushConfigValid() ) { //PARSE
					ua_tags += ";" + tag;
				} else {
					// With the Parse config active every tag gets a leading ';', so ["a","b"]
					// becomes ";a;b"; otherwise the separator goes only between tags, giving
					// "a;b".
					ua_tags += (ua_tags.length() > 0?";":"") + tag;
				}
			}
		}
		String keyStr = VervePushUtils.getTagsKeyString();
		// With the Parse config active the string is written whatever getTagsKeyString returns;
		// otherwise it is written only for a non-empty key, and the commit then saves nothing new.
		if( VervePushUtils.isParsePushConfigValid() ) { //PARSE
			editor.putString(keyStr, ua_tags);
		} else if (!TextUtils.isEmpty(keyStr) ) {
			editor.putString(keyStr, ua_tags);
		}
		editor.commit();
	}
	
	public void setPushNotificationTagsNames(ArrayList<String> tags, ArrayList<String> names) {
		// The two lists pair up by index, so unequal lengths are rejected before anything is
		// written.
		if( tags.size() != names.size() ) {
			throw new IllegalArgumentException("Arrays have different item count !!!");
		}
		SharedPreferences settings = getPushNotificationSettings();
		SharedPreferences.Editor editor = settings.edit();
		String keyStr;
		String valueStr;
		String tmpTag;
		for(int i=0,leng=tags.size();i<leng;i++) {
			tmpTag = tags.get(i);
			// Each tag gets its own key from VervePushUtils, and the display name at the same
			// index is stored under it.
			keyStr = VervePushUtils.getTagsNamesKeyString(tmpTag);
			valueStr = names.get(i);
			editor.putString(keyStr, valueStr);
		}
		editor.commit();
	}
	
	/**
	 * Shared by all push methods; tag strings, tag names, per-tag flags and the sound, vibration
	 * and first-time switches all live in this one file, which reset clears in one step.
	 */
	public SharedPreferences getPushNotificationSettings() {
		return VerveApplication.getInstance().getSharedPreferences(PUSH_NOTIFICATIONS_PREFERENCES, Context.MODE_PRIVATE);
	}
	
	public String[] getPushTags() {
		SharedPreferences settings = getPushNotificationSettings();
		String ua_tags = null;
		String keyString = VervePushUtils.getTagsKeyString();
		if (!TextUtils.isEmpty(keyString)) {
			ua_tags = settings.getString(keyString, null);
		}
		String[] out = null;
		if (ua_tags != null && ua_tags.length() > 0) {
			// String.split keeps a leading empty piece, so ";a;b" yields ["", "a", "b"] while
			// "a;b" yields ["a", "b"]; an empty key or an empty or missing value gives null rather
			// than an empty array.
			out = ua_tags.split(";");
		}
		return out;
	}
	
	public String getPushTagsName(String keyParam) {
		SharedPreferences settings = getPushNotificationSettings();
		String ua_tags = null;
		// Returns null when the key from VervePushUtils is empty or when no name was stored for
		// that tag.
		String keyString = VervePushUtils.getTagsNamesKeyString(keyParam);
		if (!TextUtils.isEmpty(keyString)) {
			ua_tags = settings.getString(keyString, null);
		}
		return ua_tags;
	}

	public void setFirstTimePushNotifications(boolean firstTime) {
		SharedPreferences settings = getPushNotificationSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PUSH_NOTIFICATIONS_FIRST_TIME_KEY, firstTime);
		editor.commit();
	}
	
	public boolean isFirstTimePushNotificaitons() {
		SharedPreferences settings = getPushNotificationSettings();
		// Reports true until setFirstTimePushNotifications(false) has been stored.
		return settings.getBoolean(PUSH_NOTIFICATIONS_FIRST_TIME_KEY, true);
	}

	public void setPushNotificationTag(String tagName, boolean value) {
		SharedPreferences settings = getPushNotificationSettings();
		SharedPreferences.Editor editor = settings.edit();
		// Each tag's flag is stored as the prefix plus the tag name, e.g. tag "news" uses
		// "PushNotificationsTagPrefix_news".
		editor.putBoolean(getPushTagKey(tagName), value);
		editor.commit();
	}
	
	public boolean isPushNotificationTagEnabled(String tagName) {
		SharedPreferences settings = getPushNotificationSettings();
		// A tag that has never been set reads as disabled.
		return settings.getBoolean(getPushTagKey(tagName), false);
	}

	public boolean isPushTagAdded(String tagName) {
		SharedPreferences settings = getPushNotificationSettings();
		// Checks presence rather than value, so a tag stored as false still counts as added.
		return settings.contains(getPushTagKey(tagName));
	}

	/**
	 * Keeps the flags of the given tags and deletes every other per-tag flag; e.g. stored flags
	 * for "news" and "sports" with tags ["news"] leave only "news".
	 */
	public void removeUnusedUsedPushTags(String[] tags) {
		List<String> list = Arrays.asList(tags);
		SharedPreferences settings = getPushNotificationSettings();
		Map<String, ?> prefs = settings.getAll();
		Set<String> keys = prefs.keySet();
		int prefixlength = PUSH_NOTIFICATIONS_TAG_PREFIX.length();
		
		Set<String> pushKeys = new HashSet<String>();
		// Tag names are collected first by stripping the prefix, so the edits below work from that
		// set instead of from the map returned by getAll.
		for(String key : keys) {
			if (key.startsWith(PUSH_NOTIFICATIONS_TAG_PREFIX)) {
				pushKeys.add(key.substring(prefixlength));
			}
		}
		SharedPreferences.Editor editor = settings.edit();
		// Matching is exact and case-sensitive against the given array; each remove is applied by
		// the single commit that follows.
		for(String pushKey : pushKeys) {
			if (!list.contains(pushKey)) {
				editor.remove(getPushTagKey(pushKey));
			}
		}
		editor.commit();
	}
	
	private String getPushTagKey(String tagName) {
		return PUSH_NOTIFICATIONS_TAG_PREFIX + tagName;
	}
	
	public void setPushEnabled(boolean value)
	{
		SharedPreferences settings = getPushNotificationSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PUSH_NOTIFICATIONS, value);
		editor.commit();
	}

	public boolean isPushEnabled()
	{
		SharedPreferences settings = getPushNotificationSettings();
		// Push counts as off until setPushEnabled(true) has been stored.
		return settings.getBoolean(PUSH_NOTIFICATIONS, false);
	}
	
	public boolean isPushVibrationEnabled() {
		SharedPreferences settings = getPushNotificationSettings();
		return settings.getBoolean(PUSH_NOTIFICATIONS_VIBRATION, true);
	}
	
	public void setPushVibrationEnabled(boolean value) {
		SharedPreferences settings = getPushNotificationSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PUSH_NOTIFICATIONS_VIBRATION, value);
		editor.commit();
	}

	public boolean isPushSoundEnabled() {
		SharedPreferences settings = getPushNotificationSettings();
		return settings.getBoolean(PUSH_NOTIFICATIONS_SOUND, true);
	}
	
	public void setPushSoundEnabled(boolean value) {
		SharedPreferences settings = getPushNotificationSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PUSH_NOTIFICATIONS_SOUND, value);
		editor.commit();
	}
	
	// Admin settings
	public boolean isAdmin()
	{
		// Answers from the static cache, not from storage; see detectAdmin.
		return isAdmin;
	}

	public void setUserMode(UserMode mode) {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The enum name is stored in lower case, e.g. ADMIN becomes "admin", and getUserMode
		// upper-cases it back.
		editor.putString("user_mode", mode.toString().toLowerCase());
		editor.commit();
		// Refreshes the cached admin flag and WebView debugging right after the new mode is
		// committed.
		detectAdmin();
	}

	public UserMode getUserMode() {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
		String mode = settings.getString("user_mode", "normal");
		UserMode out;
		try {
			// A missing key reads as "normal"; any text that is not an enum name after
			// upper-casing ends in the catch and gives NORMAL.
			out = UserMode.valueOf(mode.toUpperCase());
		} catch (Exception e) {
			out = UserMode.NORMAL;
		}
		return out;
	}

	public void setAdminAdLocation(Location location) {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Only latitude and longitude are stored, as text for the same double-precision reason as
		// setLastLocation; accuracy and time are not kept.
		editor.putString("AdminAdLat", String.valueOf(location.getLatitude()));
		editor.putString("AdminAdLong", String.valueOf(location.getLongitude()));
		editor.commit();
	}

	public Location getAdminAdLocation() {
		Location location = null;
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
		// Both coordinates must be present, otherwise null is returned; clearAdminAdLocation
		// removes both keys.
		if (settings.contains("AdminAdLat") && settings.contains("AdminAdLong")) {
			location = new Location("Storage");
			location.setLatitude(Double.parseDouble(settings.getString("AdminAdLat","0")));
			location.setLongitude(Double.parseDouble(settings.getString("AdminAdLong","0")));
		}
		return location;
	}

	public void clearAdminAdLocation() {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("AdminAdLat");
		editor.remove("AdminAdLong");
		editor.commit();
	}

	/**
	 * Inner, non-static holder pairing an ad identifier string with a label naming its source;
	 * getAdUI creates it, so it needs an enclosing SettingsManager.
	 */
	public class AdUI
	{
		private String ui;
		private String source;
		public AdUI(String ui, String source)
		{
			this.ui = ui;
			this.source = source;
		}
		public String getUi()
		{
			return ui;
		}
		public String getSource()
		{
			return source;
		}
	}

	public void setAdminAdFeedback(boolean displayFeedbackButton) {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("AdminAdFeedback", displayFeedbackButton);
		editor.commit();
	}

	public boolean getAdminAdFeedback() {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
		boolean out = false;
		// Returns false both when the flag is missing and when it was stored as false.
		if (settings.contains("AdminAdFeedback")) out = settings.getBoolean("AdminAdFeedback", false);
		return out;
	}

	public void setUseNativePlayer(boolean useNativePlayer) {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("UseNativePlayer", useNativePlayer);
		editor.commit();
	}

	public boolean getUseNativePlayer() {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
		// Until the admin stores a choice, the answer follows
		// VerveUtils.isNativePlayerConfigured().
		return settings.getBoolean("UseNativePlayer", VerveUtils.isNativePlayerConfigured());
	}

	/**
	 * Layout choices for category screens; each has a stored or configured value string and a
	 * display name, and setAdminCategoryLayoutMode persists the ordinal, so reordering these
	 * constants changes what saved settings mean.
	 */
	public enum CategoryLayoutMode {
		THUMBNAILS("thumbnails", "Thumbnails and Titles"),
		PHOTO("photo", "Photo Centric"),
		SUMMARIES("summaries", "Summaries");

		private String value;
		private String name;
		
		CategoryLayoutMode(String value, String name) {
			this.value = value;
			this.name = name;
		}

		/**
		 * Null or a value that begins with no known value string throws IllegalArgumentException;
		 * callers in this class catch it and use their own default.
		 */
		public static CategoryLayoutMode getEnum(String value) {
			if (value == null) throw new IllegalArgumentException();
			for (CategoryLayoutMode v : values()) {
				// Matching is by prefix in declaration order, so "photo" and "photo_wide" both
				// give PHOTO, and the first match wins.
				if (value.startsWith(v.getValue())) return v;
			}
			throw new IllegalArgumentException();
		}
		
		public String getValue() {
			return value;
		}
		
		public String getName() {
			return name;
		}

		/**
		 * Display names in declaration order, so index i matches ordinal i.
		 */
		public static String[] getNames() {
			List<String> list = new ArrayList<String>();
			for (CategoryLayoutMode value : CategoryLayoutMode.values()) {
				list.add(value.getName());
			}
			return list.toArray(new String[list.size()]);
		}
	}

	public void setAdminCategoryLayoutMode(CategoryLayoutMode mode) {
		String key = "AdminCategoryLayoutMode";
		// Tablets use a separate key, "AdminCategoryLayoutModeTablet", so phone and tablet
		// overrides never overwrite each other.
		if (VerveUtils.isTablet()) key += "Tablet";
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, mode.ordinal());
		editor.commit();
	}

	public CategoryLayoutMode getCategoryLayoutMode() {
		// Only admins see their stored override; everyone else gets the mode configured in the
		// CAPI user preferences.
		return isAdmin()?getAdminCategoryLayoutMode():getDefaultCategoryLayoutMode();
	}

	public CategoryLayoutMode getAdminCategoryLayoutMode() {
		String key = "AdminCategoryLayoutMode" + (VerveUtils.isTablet()?"Tablet":"");
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
		CategoryLayoutMode out;
		if (settings.contains(key)) {
			try {
				// An ordinal outside the current constants, e.g. 5 with three constants, throws
				// ArrayIndexOutOfBoundsException, which is caught and replaced by the default
				// mode.
				out = CategoryLayoutMode.values()[settings.getInt(key,0)];
			} catch (Exception e) {
				out = getDefaultCategoryLayoutMode();
			}
		} else {
			out = getDefaultCategoryLayoutMode();
		}
		return out;
	}

	/**
	 * Reads the layout from the CAPI user preferences, using a different key and fallback for
	 * tablets and phones.
	 */
	public CategoryLayoutMode getDefaultCategoryLayoutMode() {
		CategoryLayoutMode out = CategoryLayoutMode.THUMBNAILS;
		UserPreferences up = VerveApplication.getInstance().getCAPI().getUserPreferences();
		if (VerveUtils.isTablet()) {
			// Tablets read "category_layout_tablet" with "photo" when unset, and fall back to
			// PHOTO if the text matches no mode; phones below use "category_layout" with
			// THUMBNAILS.
			String modeText = up.getValue("category_layout_tablet", "photo");
			try {
				out = CategoryLayoutMode.getEnum(modeText);
			} catch (Exception e) {
				out = CategoryLayoutMode.PHOTO;
			}
		} else {
			String modeText = up.getValue("category_layout", "thumbnails");
			try {
				out = CategoryLayoutMode.getEnum(modeText);
			} catch (Exception e) {
				out = CategoryLayoutMode.THUMBNAILS;
			}
		}
		return out;
	}

	public boolean isContentItemMarkedAsSeen(ContentItem ci) {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(BREAKING_NEWS_PREFERENCES, Context.MODE_PRIVATE);
		long pubDate = settings.getLong("bn_recent_date_seen", 0);
		// Only one publication time is remembered, so an item counts as seen only if its pubDate
		// equals the last item marked, to the millisecond; the contains check stops a stored
		// default of 0 from matching an item dated at epoch 0.
		return (settings.contains("bn_recent_date_seen") && ci.getPubDate().getTime() == pubDate);
	}
	public void markContentItemAsSeen(ContentItem ci) {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(BREAKING_NEWS_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Overwrites the single stored time, so marking a newer item makes every earlier one read
		// as unseen again.
		editor.putLong("bn_recent_date_seen", ci.getPubDate().getTime());
		editor.commit();
	}

	/**
	 * Fixed table of three reading sizes; FONT_SIZES is built when the class is first used, from
	 * string and integer resources of the running VerveApplication, so that instance must exist by
	 * then.
	 */
	public static class FontSize {
		public static final FontSize FONT_SIZES[] = {
			new FontSize(0, VerveApplication.getInstance().getString(R.string.small), VerveApplication.getInstance().getResources().getInteger(R.integer.font_web_small)),
			new FontSize(1, VerveApplication.getInstance().getString(R.string.medium), VerveApplication.getInstance().getResources().getInteger(R.integer.font_web_medium)),
			new FontSize(2, VerveApplication.getInstance().getString(R.string.large), VerveApplication.getInstance().getResources().getInteger(R.integer.font_web_large)) };
		private int pos;
		private String name;
		private int webSize;
		private FontSize(int pos, String name, int webSize) {
			this.pos = pos;
			this.name = name;
			this.webSize = webSize; 
		}
		public int getPos() { return pos; }
		public String getName() { return name; }
		public int getWebSize() { return webSize; }
		
		/**
		 * Lookup is by the display name from the string resources; a name that matches no entry,
		 * e.g. one saved while those strings read differently, returns the small size at index 0.
		 */
		public static FontSize getObjectForName(String name) {
			for (FontSize fs : FONT_SIZES) {
				if (fs.getName().equals(name)) return fs;
			}
			// FONT_SIZES[0] is the small size, used when no name matches.
			return FONT_SIZES[0];
		}
		
		public static String[] getFontSizeNames() {
			int leng = FONT_SIZES.length;
			String names[] = new String[leng];
			for (int i=0;i<leng;i++) {
				names[i] = FONT_SIZES[i].getName();
			}
			return names;
		}
	}

	public void setFontSize(FontSize fs) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		// The display name is what gets saved, so getFontSize depends on the same resource text
		// being present on later reads.
		prefs.edit().putString("_fontsize", fs.getName()).commit();
	}
	public FontSize getFontSize() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		// With nothing saved the medium entry's name is used, so the default size is medium.
		String name = prefs.getString("_fontsize", FontSize.FONT_SIZES[1].getName());
		return FontSize.getObjectForName(name);
	}
	
	/**
	 * This and the following timestamp setters store a caller-supplied long in the default
	 * preference file; each getter returns 0 when nothing has been saved, and reset clears them
	 * all with that file.
	 */
	public void setSplashAdLast(long l) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		prefs.edit().putLong("splashad_last", l).commit();
	}
	public long getSplashAdLast() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		return prefs.getLong("splashad_last", 0);
	}

	public void setInterstitialAdLast(long l) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		prefs.edit().putLong("interstitial_last", l).commit();
	}
	public long getInterstitialAdLast() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		return prefs.getLong("interstitial_last", 0);
	}

	public void setFlushReportsLast(long l) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		prefs.edit().putLong("flushreports_last", l).commit();
	}
	public long getFlushReportsLast() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		return prefs.getLong("flushreports_last", 0);
	}

	public void setBlueKaiLast(long l) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		prefs.edit().putLong("bluekai_last", l).commit();
	}
	public long getBlueKaiLast() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		return prefs.getLong("bluekai_last", 0);
	}

	public void setSavedNewsLastChange(long l) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		prefs.edit().putLong("savednews_last", l).commit();
	}
	public long getSavedNewsLastChange() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		return prefs.getLong("savednews_last", 0);
	}

	public void setSavedVideosLastChange(long l) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		prefs.edit().putLong("savedvideos_last", l).commit();
	}
	public long getSavedVideosLastChange() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		return prefs.getLong("savedvideos_last", 0);
	}

	public void setSavedPhotosLastChange(long l) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		prefs.edit().putLong("savedphotos_last", l).commit();
	}
	public long getSavedPhotosLastChange() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		return prefs.getLong("savedphotos_last", 0);
	}

	public void setVideoPlayerCCOn(boolean on) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		prefs.edit().putBoolean("videoplayer_cc_on", on).commit();
	}
	public boolean isVideoPlayerCCOn() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		return prefs.getBoolean("videoplayer_cc_on", false);
	}

	public void increaseAppLaunchCounter() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		// Read, add one and commit, e.g. a stored 4 becomes 5; a first launch reads the default 0
		// and stores 1.
		long n = prefs.getLong("app_launch_count", 0);
		prefs.edit().putLong("app_launch_count", n + 1).commit();
	}
	public long getAppLaunchCounter() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VerveApplication.getInstance());
		return prefs.getLong("app_launch_count", 0);
	}

	/**
	 * Reads an ad identifier from the "verveapi" file, which this class only reads and reset does
	 * not clear.
	 */
	public AdUI getAdUI() {
		SharedPreferences pref = VerveApplication.getInstance().getSharedPreferences(AD_LIBRARY_PREFERENCES, Context.MODE_PRIVATE);
		AdUI out = null;
		String googleUI = pref.getString("g_id", null);
		// g_id takes precedence; v_id is consulted only when g_id is absent, and null is returned
		// when neither exists.
		if (googleUI != null) {
			out = new AdUI(googleUI, "Google Play");
		} else {
			String verveUI = pref.getString("v_id", null);
			if (verveUI != null) out = new AdUI(verveUI, "Verve");
		}
		return out;
	}
	
	// WSI weather location fallback
	private static final String WSI_WEATHER_LOCATION_FALLBACK = "wsi_weather_location_fallback";
	public void setWsiWeatherLocationFallback(boolean status) {
		// Kept in LOCATION_PREFERENCES, so reset clears it with the other location data; it reads
		// false until set.
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(LOCATION_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(WSI_WEATHER_LOCATION_FALLBACK, status);
		editor.commit();
	}
	
	public boolean isWsiWeatherLocationFallback() {
		SharedPreferences settings = VerveApplication.getInstance().getSharedPreferences(LOCATION_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getBoolean(WSI_WEATHER_LOCATION_FALLBACK, false);
	}

	// Ad preview settings
	private static final String AD_PREVIEW_PREFERENCES = "AdPreviewSettings";
	private static final String AD_PREVIEW_PARAMETERS_PREFIX = "ad_preview_parameters_prefix";
	private static final String AD_PREVIEW_SHOW_PARAMETERS_ON_DEEP_LINK = "ad_preview_show_parameters_on_deep_link";
	private static final String AD_PREVIEW_SHOW_SCREENSHOT_BUTTON = "ad_preview_show_screenshot_button";
	private static final String AD_PREVIEW_SHOW_SCREENSHOT_BUTTON_POS_X = "ad_preview_show_screenshot_button_x";
	private static final String AD_PREVIEW_SHOW_SCREENSHOT_BUTTON_POS_Y = "ad_preview_show_screenshot_button_y";
	private static final String AD_PREVIEW_ACTIVATED = "ad_preview_activated";
	private static final String AD_PREVIEW_ACTIVATION_START_TIME_MS = "ad_preview_activation_start_time_ms";
	/**
	 * 600,000 ms, compared against the start time stored when ad preview is activated.
	 */
	private static final int AD_PREVIEW_ACTIVATION_TIMEOUT = 10 * 60 * 1000; // 10 minutes
	private static final String AD_PREVIEW_ENABLED = "ad_preview_enabled";

	public SharedPreferences getAdPreviewSettings() {
		return VerveApplication.getInstance().getSharedPreferences(AD_PREVIEW_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Replaces the stored list: keys are the prefix plus "_" and the index from 0, values are
	 * "first|second"; an empty list leaves nothing stored.
	 */
	private void storeAdPreviewParameters(ArrayList<Pair<String, String>> params, String prefix) {
		// Clears the previous run under AD_PREVIEW_PARAMETERS_PREFIX and commits it separately
		// before the new values are written.
		clearAdPreviewParameters();

		if (params.size() > 0) {
			SharedPreferences settings = getAdPreviewSettings();
			SharedPreferences.Editor editor = settings.edit();
			int count = 0;
			String key;
			String value;
			for (Pair<String, String> param : params) {
				// e.g. the third pair under the public prefix goes to
				// "ad_preview_parameters_prefix_2".
				key = String.format("%s_%s", prefix, count);
				// A pair ("zone","sports") becomes "zone|sports"; a null second part is formatted
				// as the text "null".
				value = String.format("%s|%s", param.first, param.second);
				editor.putString(key, value);
				count++;
			}
			editor.commit();	
		}
	}
	public void storeAdPreviewParameters(ArrayList<Pair<String, String>> params) {
		storeAdPreviewParameters(params, AD_PREVIEW_PARAMETERS_PREFIX);
	}
	public ArrayList<Pair<String, String>> getAdPreviewParameters() {
		SharedPreferences settings = getAdPreviewSettings();
		return getPreviewParameters(settings, AD_PREVIEW_PARAMETERS_PREFIX);
	}

	/**
	 * Reads "<prefix>_0", "<prefix>_1" and so on until the first missing or empty entry, so
	 * entries after a gap are never read.
	 */
	private ArrayList<Pair<String, String>> getPreviewParameters(SharedPreferences settings, String keyPrefix) {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

		int count = 0;
		String key = String.format("%s_%s", keyPrefix, count);
		String param = settings.getString(key, "");

		// The "" default makes a missing key end the loop, the same rule the clear methods use.
		while (!TextUtils.isEmpty(param)) {
			// Splits on '|' and trims spaces around it, e.g. "zone | sports" gives
			// ["zone","sports"]; "kw|" gives ["kw"] because split drops the trailing empty piece.
			String[] temp = param.split("\\s*\\|\\s*");
			String field = null;
			String value = null;
			// Two parts give a full pair, one part a pair with a null value; three or more parts,
			// e.g. "a|b|c", add a pair with both sides null.
			if (temp.length == 2) {
				field = temp[0];
				value = temp[1];
			} else if (temp.length == 1) {
				field = temp[0];
			}
			params.add(new Pair<String, String>(field, value));
			count++;
			key = String.format("%s_%s", keyPrefix, count);
			param = settings.getString(key, "");
		}

		return params;
	}

	/**
	 * Removes the indexed parameter keys from 0 up to the first empty one, matching how
	 * getPreviewParameters reads them, and leaves the other ad-preview keys untouched.
	 */
	public void clearAdPreviewParameters() {
		SharedPreferences settings = getAdPreviewSettings();
		SharedPreferences.Editor editor = settings.edit();

		int count = 0;
		String key = String.format("%s_%s", AD_PREVIEW_PARAMETERS_PREFIX, count);
		String param = settings.getString(key, "");

		// The same editor collects all removals so a single commit applies them.
		while (!TextUtils.isEmpty(param)) {
			editor.remove(key);
			count++;
			key = String.format("%s_%s", AD_PREVIEW_PARAMETERS_PREFIX, count);
			param = settings.getString(key, "");
		}

		editor.commit();
	}

	/**
	 * Stores the current wall-clock time as the start of the activation window.
	 */
	private void setAdPreviewActivationTimeout() {
		SharedPreferences settings = getAdPreviewSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(AD_PREVIEW_ACTIVATION_START_TIME_MS, System.currentTimeMillis());
		editor.commit();
	}

	private boolean isAdPreviewActivationTimePassed() {
		SharedPreferences settings = getAdPreviewSettings();
		long startTime = settings.getLong(AD_PREVIEW_ACTIVATION_START_TIME_MS, 0);
		// True once more than 600,000 ms have passed since the stored start, e.g. start 1,000,000
		// is still valid at 1,600,000 and expired at 1,600,001; with no start stored it is 0, so
		// it reads as expired.
		return System.currentTimeMillis() - SettingsManager.AD_PREVIEW_ACTIVATION_TIMEOUT > startTime;
	}

	public void setAdPreviewActivated(boolean activated) {
		// Activating restarts the window before the flag is stored; deactivating leaves the old
		// start time.
		if (activated) setAdPreviewActivationTimeout();
		SharedPreferences settings = getAdPreviewSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(AD_PREVIEW_ACTIVATED, activated);
		editor.commit();
	}

	public boolean isAdPreviewActivated() {
		// Runs the expiry check first, so once the window has passed this returns false and the
		// stored flags are already reset.
		handleAdPreviewActivated();
		SharedPreferences settings = getAdPreviewSettings();
		return settings.getBoolean(AD_PREVIEW_ACTIVATED, false);
	}

	/**
	 * On expiry both the activated and the enabled flags are written as false.
	 */
	private void handleAdPreviewActivated() {
		if (isAdPreviewActivationTimePassed()) {
			setAdPreviewActivated(false);
			setAdPreviewEnabled(false);
		}
	}

	public void setAdPreviewEnabled(boolean value) {
		SharedPreferences settings = getAdPreviewSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(AD_PREVIEW_ENABLED, value);
		editor.commit();
	}

	public boolean isAdPreviewEnabled() {
		boolean result = false;
		// Same expiry rule as isAdPreviewActivated, returning false directly; so the enabled flag
		// only reads true within 600,000 ms of setAdPreviewActivated(true).
		if (isAdPreviewActivationTimePassed()) {
			setAdPreviewActivated(false);
			setAdPreviewEnabled(false);
		} else {
			result = getAdPreviewSettings().getBoolean(AD_PREVIEW_ENABLED, false);
		}
		
		return result;
	}

	public void setShowAdPreviewParametersOnDeepLink(boolean show) {
		SharedPreferences settings = getAdPreviewSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(AD_PREVIEW_SHOW_PARAMETERS_ON_DEEP_LINK, show);
		editor.commit();
	}

	public boolean isShowAdPreviewParametersOnDeepLink() {
		SharedPreferences settings = getAdPreviewSettings();
		return settings.getBoolean(AD_PREVIEW_SHOW_PARAMETERS_ON_DEEP_LINK, false);
	}

	public void setShowAdPreviewScreenshotButton(boolean show) {
		SharedPreferences settings = getAdPreviewSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(AD_PREVIEW_SHOW_SCREENSHOT_BUTTON, show);
		editor.commit();
	}

	public boolean isShowAdPreviewScreenshotButton() {
		SharedPreferences settings = getAdPreviewSettings();
		return settings.getBoolean(AD_PREVIEW_SHOW_SCREENSHOT_BUTTON, false);
	}

	public void setAdPreviewButtonPosX(float x) {
		SharedPreferences settings = getAdPreviewSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(AD_PREVIEW_SHOW_SCREENSHOT_BUTTON_POS_X, x);
		editor.commit();
	}

	public void setAdPreviewButtonPosY(float y) {
		SharedPreferences settings = getAdPreviewSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(AD_PREVIEW_SHOW_SCREENSHOT_BUTTON_POS_Y, y);
		editor.commit();
	}

	public float getAdPreviewButtonPosX() {
		SharedPreferences settings = getAdPreviewSettings();
		// Defaults are 20 for x and, in the next getter, 50 for y until a position is saved.
		return settings.getFloat(AD_PREVIEW_SHOW_SCREENSHOT_BUTTON_POS_X, 20);
	}

	public float getAdPreviewButtonPosY() {
		SharedPreferences settings = getAdPreviewSettings();
		return settings.getFloat(AD_PREVIEW_SHOW_SCREENSHOT_BUTTON_POS_Y, 50);
	}

	public void resetAdPreviewSettings() {
		// Wipes the whole ad-preview file: parameters, flags, button position and activation start
		// time.
		getAdPreviewSettings().edit().clear().commit();
	}

	// QA preview settings
	private static final String QA_PREVIEW_PREFERENCES = "QAPreviewSettings";
	private static final String QA_PREVIEW_SIZES_COUNT = "qa_preview_sizes_count_";
	private static final String QA_PREVIEW_PARAMETERS_PREFIX = "qa_preview_parameters_";
	private static final String QA_PREVIEW_SHOW_ON_DEEP_LINK = "qa_preview_show_deep_link";
	private static final String QA_PREVIEW_SIZES = "qa_preview_sizes_";
	private static final String QA_PREVIEW_ACTIVATED = "qa_preview_activated";
	private static final String QA_ADUNIT_ADX_IN_CHAIN_ENABLED = "adunit_adx_in_chain_enabled";
	private static final String QA_ADUNIT_VERVE_IN_CHAIN_ENABLED = "adunit_verve_in_chain_enabled";
	private static final String QA_ADUNIT_DFP_IN_CHAIN_ENABLED = "adunit_dfp_in_chain_enabled";

	public SharedPreferences getQAPreviewSettings() {
		return VerveApplication.getInstance().getSharedPreferences(QA_PREVIEW_PREFERENCES, Context.MODE_PRIVATE);
	}

	public void setQAPreviewActivated(boolean activated) {
		SharedPreferences settings = getQAPreviewSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(QA_PREVIEW_ACTIVATED, activated);
		editor.commit();
	}

	public boolean isQAPreviewActivated() {
		return getQAPreviewSettings().getBoolean(QA_PREVIEW_ACTIVATED, false);
	}

	/**
	 * Each network is in the chain for an ad unit and size until explicitly disabled; the key
	 * comes from getQAMediationChainKey.
	 */
	public boolean isQAPreviewAdNetworkEnabledInChain(String adUnit, String size, String network) {
		SharedPreferences settings = getQAPreviewSettings();
		return settings.getBoolean(getQAMediationChainKey(adUnit, size, network), true);
	}

	public void setQAPreviewEnabledInChain(String adUnit, String size, String network, boolean enabled) {
		SharedPreferences settings = getQAPreviewSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(getQAMediationChainKey(adUnit, size, network), enabled);
		editor.commit();
	}

	/**
	 * The global switch uses a key without ad unit or size, e.g.
	 * "adunit_dfp_in_chain_enabled_global", and the next getter reads it as true when unset.
	 */
	public void setQAPreviewGlobalEnabledInChain(String network, boolean enabled) {
		SharedPreferences settings = getQAPreviewSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(getQAGlobalMediationChainKey(network), enabled);
		editor.commit();
	}

	public boolean isQAPreviewGlobalAdNetworkEnabledInChain(String network) {
		SharedPreferences settings = getQAPreviewSettings();
		return settings.getBoolean(getQAGlobalMediationChainKey(network), true);
	}

	/**
	 * Removes the indexed parameter run for one ad unit and size, stopping at the first empty
	 * entry.
	 */
	private void clearQAPreviewParameters(String adUnit, String size) {
		SharedPreferences settings = getQAPreviewSettings();
		SharedPreferences.Editor editor = settings.edit();

		int count = 0;
		String key = String.format("%s_%s", getQAParametersKey(adUnit, size), count);
		String param = settings.getString(key, "");

		while (!TextUtils.isEmpty(param)) {
			editor.remove(key);
			count++;
			key = String.format("%s_%s", getQAParametersKey(adUnit, size), count);
			param = settings.getString(key, "");
		}

		editor.commit();		
	}
	
	public void storeQAPreviewParameters(ArrayList<Pair<String, String>> params, Context ctx) {
		// The ad unit and size are taken from the parameter list, using the field names from the
		// qa_preview_adunit and qa_preview_size string resources.
		String adUnit = VerveUtils.getQAPreviewParameterValue(params, ctx.getString(R.string.qa_preview_adunit));
		String size = VerveUtils.getQAPreviewParameterValue(params, ctx.getString(R.string.qa_preview_size));

		// An empty ad unit throws before any stored data is cleared or written.
		if (TextUtils.isEmpty(adUnit)) throw new IllegalArgumentException("adunit parameter is missing");
		// With no size given, a default ad size is derived from the ad unit and device type.
		if (TextUtils.isEmpty(size)) size = getAdUnitSizeIfEmpty(adUnit);
		// Old parameters for the same ad unit and size are removed and committed first, so a
		// shorter new list leaves no stale indexes behind.
		clearQAPreviewParameters(adUnit, size);
		
		if (params.size() > 0) {
			SharedPreferences settings = getQAPreviewSettings();
			SharedPreferences.Editor editor = settings.edit();
			int count = 0;
			String key;
			String value;
			
			for (Pair<String, String> param : params) {
				// The whole list is stored, including the ad unit and size entries themselves,
				// e.g. "qa_preview_parameters_banner_<size>_0".
				key = String.format("%s_%s", getQAParametersKey(adUnit, size), count);
				value = String.format("%s|%s", param.first, param.second);
				
				editor.putString(key, value);
				count++;
			}
			editor.commit();
		}
	}
	
	/**
	 * "banner", in any letter case, selects a banner size and every other ad unit a fullscreen
	 * size, each with a tablet and a phone variant from the ad library's request values.
	 */
	private String getAdUnitSizeIfEmpty(String adUnit) {
		boolean isBanner = adUnit.equalsIgnoreCase("banner");
		if (VerveUtils.isTablet()) {
			return isBanner?com.vervewireless.advert.AdSize.TABLET_BANNER.getAdRequestValue():com.vervewireless.advert.FullscreenAdSize.TABLET.getAdRequestValue();
		} else {
			return isBanner?com.vervewireless.advert.AdSize.BANNER.getAdRequestValue():com.vervewireless.advert.FullscreenAdSize.PHONE.getAdRequestValue();
		}
	}

	public ArrayList<Pair<String, String>> getQAPreviewParameters(String adUnit, String size) {
		SharedPreferences settings = getQAPreviewSettings();
		return getPreviewParameters(settings, getQAParametersKey(adUnit, size));
	}
	
	/**
	 * Returns the stored parameters minus any entry whose value equals the ad unit or the size,
	 * which drops the entries that name them.
	 */
	public ArrayList<Pair<String, String>> getQAPreviewParametersForRequest(String adUnit, String size) {
		SharedPreferences settings = getQAPreviewSettings();
		ArrayList<Pair<String, String>> params = getPreviewParameters(settings, getQAParametersKey(adUnit, size));
		
		ArrayList<Pair<String, String>> itemsToRemove = new ArrayList<Pair<String, String>>();
		for(Pair<String, String> pair : params) {
			// Matching is on the value only, e.g. with adUnit "banner" the pairs ("f1","banner")
			// and ("f2", size) go and ("zone","x") stays; a pair with a null value matches
			// nothing.
			if (adUnit.equals(pair.second) || size.equals(pair.second)) {
				itemsToRemove.add(pair);
			}
		}
		for (Pair<String, String> p : itemsToRemove) {
			params.remove(p);
		}
		return params;
	}
	
	public void resetQAPreviewSettings() {
		getQAPreviewSettings().edit().clear().commit();
	}

	/**
	 * Adds a size to an ad unit's indexed size list and marks it enabled.
	 */
	public void storeQAPreviewSize(ArrayList<Pair<String, String>> params, Context ctx) {
		String size = VerveUtils.getQAPreviewParameterValue(params, ctx.getString(R.string.qa_preview_size));
		String adUnit = VerveUtils.getQAPreviewParameterValue(params, ctx.getString(R.string.qa_preview_adunit));
		
		if (TextUtils.isEmpty(size)) size = getAdUnitSizeIfEmpty(adUnit);
		
		SharedPreferences settings = getQAPreviewSettings();
		SharedPreferences.Editor editor = settings.edit();
		int sizesCount = settings.getInt(getQAPreviewSizesCountKey(adUnit), 0);
		// A size already in the list is not appended again, so the count grows only for new sizes;
		// e.g. count 2 writes slot 2 and stores 3.
		if (!isQAPreviewSizeAlreadyStored(adUnit, size)) {
			editor.putString(getQAPreviewSizesKey(adUnit, sizesCount), size);
			editor.putInt(getQAPreviewSizesCountKey(adUnit), ++sizesCount);
		}
		editor.commit();
		
		// sizes are enabled by default
		setQAPreviewAdUnitSizeEnabled(adUnit, size, true);
	}

	public void setQAPreviewAdUnitSizeEnabled(String adUnit, String size, boolean enabled) {
		SharedPreferences settings = getQAPreviewSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(getQAAdUnitSizeEnabledKey(adUnit, size), enabled);
		editor.commit();
	}

	public boolean isQAPreviewAdUnitSizeEnabled(String adUnit, String size) {
		SharedPreferences settings = getQAPreviewSettings();
		// A size counts as disabled until storeQAPreviewSize or setQAPreviewAdUnitSizeEnabled
		// writes its flag.
		return settings.getBoolean(getQAAdUnitSizeEnabledKey(adUnit, size), false);
	}

	/**
	 * Reads exactly "count" slots from 0, so a missing slot shows up as a null element rather than
	 * being skipped.
	 */
	public ArrayList<String> getAdunitSizes(String adUnit) {
		SharedPreferences settings = getQAPreviewSettings();
		int leng = settings.getInt(getQAPreviewSizesCountKey(adUnit), 0);
		ArrayList<String> sizes = new ArrayList<String>();
		for(int i=0;i<leng;i++) {
			sizes.add(settings.getString(getQAPreviewSizesKey(adUnit, i), null));
		}
		return sizes;
	}

	/**
	 * Rebuilds the size list without the given size: every non-empty slot is removed, and the
	 * remaining sizes are written back from index 0 in their old order.
	 */
	public void removeQAAdUnitSize(String adUnit, String size) {
		SharedPreferences settings = getQAPreviewSettings();
		SharedPreferences.Editor editor = settings.edit();
		int sizesCount = settings.getInt(getQAPreviewSizesCountKey(adUnit), 0);
		String keyTmp;
		String tmpSize;
		ArrayList<String> tmpSizes = new ArrayList<String>();
		for(int i=0;i<sizesCount;i++) {
			keyTmp = getQAPreviewSizesKey(adUnit, i);
			tmpSize = settings.getString(keyTmp, null);
			
			// Empty slots are neither kept nor removed, and every slot holding the given size is
			// dropped.
			if (!TextUtils.isEmpty(tmpSize)) {
				if (!tmpSize.equals(size)) {
					tmpSizes.add(tmpSize);
				}
				editor.remove(keyTmp);
			}
		}
		int newLength = tmpSizes.size();
		// The count is rewritten only when the list shrank, e.g. [a,b,c] minus b stores count 2
		// with slot 0 = a and slot 1 = c.
		if (newLength != sizesCount) {
			editor.putInt(getQAPreviewSizesCountKey(adUnit), newLength);
		}
		// Writing the survivors from 0 keeps the slots contiguous, which getAdunitSizes and
		// storeQAPreviewSize assume.
		for(int i=0;i<newLength;i++) {
			editor.putString(getQAPreviewSizesKey(adUnit, i), tmpSizes.get(i));
		}
		editor.commit();
		// The removed size's chain flags for all three networks are set back to true, so if it is
		// added again it starts with every network in the chain.
		setQAPreviewEnabledInChain(adUnit, size, "verve", true);
		setQAPreviewEnabledInChain(adUnit, size, "adx", true);
		setQAPreviewEnabledInChain(adUnit, size, "dfp", true);
	}
	
	/**
	 * Linear scan of the slots up to the stored count, skipping null slots; exact string equality
	 * decides a match.
	 */
	private boolean isQAPreviewSizeAlreadyStored(String adUnit, String size) {
		SharedPreferences settings = getQAPreviewSettings();
		int sizesCount = settings.getInt(getQAPreviewSizesCountKey(adUnit), 0);
		String keyTmp;
		String tmpSize;
		boolean contains = false;
		for(int i=0;i<sizesCount;i++) {
			keyTmp = getQAPreviewSizesKey(adUnit, i);
			tmpSize = settings.getString(keyTmp, null);
			if (tmpSize != null) {
				if (size.equals(tmpSize)) {
					contains = true;
					break;
				}
			}
		}
		return contains;
	}

	public void setShowQAPreviewOnDeepLink(boolean show) {
		SharedPreferences settings = getQAPreviewSettings();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(QA_PREVIEW_SHOW_ON_DEEP_LINK, show);
		editor.commit();
	}

	public boolean isShowQAPreviewOnDeepLink() {
		SharedPreferences settings = getQAPreviewSettings();
		return settings.getBoolean(QA_PREVIEW_SHOW_ON_DEEP_LINK, false);
	}

	/**
	 * e.g. ad unit "banner" at position 0 gives "qa_preview_sizes_0_banner".
	 */
	private String getQAPreviewSizesKey(String adUnit, int posNum) {
		return String.format("%s%d_%s", QA_PREVIEW_SIZES, posNum, adUnit);
	}
	
	private String getQAPreviewSizesCountKey(String adUnit) {
		return QA_PREVIEW_SIZES_COUNT + adUnit;
	}
	
	/**
	 * e.g. ad unit "banner" with size S gives "qa_preview_parameters_banner_S"; index suffixes are
	 * added by the callers.
	 */
	private String getQAParametersKey(String adUnit, String size) {
		return String.format("%s%s_%s", QA_PREVIEW_PARAMETERS_PREFIX, adUnit, size);
	}
	
	/**
	 * The key has no fixed prefix: "banner" with size S gives "banner_S_enabled".
	 */
	private String getQAAdUnitSizeEnabledKey(String adUnit, String size) {
		return String.format("%s_%s_enabled", adUnit, size);
	}
	
	/**
	 * Maps "dfp", "adx" or "verve" to their suffix, e.g. "banner_S_adunit_dfp_in_chain_enabled";
	 * any other network gets an empty suffix, giving "banner_S_".
	 */
	private String getQAMediationChainKey(String adUnit, String size, String network) {
		String suffix = "";
		if ("dfp".equals(network)) {
			suffix = QA_ADUNIT_DFP_IN_CHAIN_ENABLED;
		} else if ("adx".equals(network)) {
			suffix = QA_ADUNIT_ADX_IN_CHAIN_ENABLED;
		} else if ("verve".equals(network)) {
			suffix = QA_ADUNIT_VERVE_IN_CHAIN_ENABLED;
		}

		return String.format("%s_%s_%s", adUnit, size, suffix);
	}
	
	/**
	 * Same network mapping without ad unit or size, e.g. "adx" gives
	 * "adunit_adx_in_chain_enabled_global", and an unknown network gives "_global".
	 */
	private String getQAGlobalMediationChainKey(String network) {
		String suffix = "";
		if ("dfp".equals(network)) {
			suffix = QA_ADUNIT_DFP_IN_CHAIN_ENABLED;
		} else if ("adx".equals(network)) {
			suffix = QA_ADUNIT_ADX_IN_CHAIN_ENABLED;
		} else if ("verve".equals(network)) {
			suffix = QA_ADUNIT_VERVE_IN_CHAIN_ENABLED;
		}
		return String.format("%s_%s", suffix, "global");
	}

	/**
	 * Stored in lower case by setUserMode; only ADMIN sets the cached admin flag.
	 */
	public enum UserMode {
		NORMAL,
		ADMIN
	}
}
