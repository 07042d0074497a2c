/*
 * Builds and drives a settings screen. Each time the screen resumes, it empties a container and
 * re-inflates rows for text size, weather, push alerts, subscriptions, app actions, privacy links
 * and reset, plus ad preview and admin tools when their flags allow. Every clickable row or toggle
 * carries a SettingsType tag and uses this activity as its listener. One onClick therefore
 * dispatches on the tag, persists the change through SettingsManager, VervePushUtils or
 * GeofenceSettings, and redraws that row. Longer flows open dialog fragments, start location
 * pickers whose results arrive in onVActivityResult, or run async weather and locale loads framed
 * by a shared progress dialog. Public callbacks apply a chosen value and refresh the matching row,
 * and result codes go back to the caller through setResult.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.Publisher;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ShareManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.pushnotifications.VervePushUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather.AccuWeatherData;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.accuweather.AccuWeatherLocationActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.adpreview.AdPreviewParametersActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.adpreview.AdPreviewScreenShotsActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.SettingsAdminAdLocationDialogFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.SettingsAppResetDialogFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.SettingsCategoryLayoutDialogFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.SettingsEditionDialogFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.SettingsFontSizeDialogFragment;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallLogoutListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.qapreview.QAPreviewActivity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.weather.WeatherDataListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather.WsiForecastCity;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.wsiweather.WsiForecastLocationActivity;
import com.parse.ParseInstallation;
import com.vervewireless.advert.geofence.GeofenceSettings;
import com.vervewireless.capi.Locale;
import com.vervewireless.capi.LocaleListener;
import com.vervewireless.capi.PartnerModules;
import com.vervewireless.capi.VerveError;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Overrides the onV-prefixed lifecycle hooks of VerveFragmentActivity and acts as the single click
 * listener for every tagged row. The rows are found again later only through their tags in
 * settingsContainer.
 */
public class SettingsActivity extends VerveFragmentActivity implements View.OnClickListener {

    /**
     * Plain explicit intent with no extras; nothing in this class reads the starting intent.
     */
    public static Intent createIntent(final Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    /**
     * Values attached to rows with setTag, which onClick casts back and switches on. UNKNOWN is
     * used when a tag is not a SettingsType. Values without a case in onClick end in its default
     * branch, which only logs. Some rows, such as device type, device size and the two ad UI rows,
     * are tagged only so findViewWithTag can locate them and get no listener.
     */
    public enum SettingsType {
        UNKNOWN,
        SETTINGS_FONT_SIZE,
        SETTINGS_ACCUWEATHER_UNITS, SETTINGS_ACCUWEATHER_LOCATION,
        SETTINGS_WSI_WEATHER_UNITS, SETTINGS_WSI_WEATHER_LOCATION,
        SETTINGS_APP_EDITION, SETTINGS_APP_RECOMMEND, SETTINGS_APP_CONTACT, SETTINGS_APP_ABOUT, SETTINGS_APP_PRIVACY_POLICY, SETTINGS_APP_RESET,
        SETTINGS_ALERTS_VIBRATE, SETTINGS_ALERTS_SOUND,
        SETTINGS_ADMIN_DEVICE_TYPE, SETTINGS_ADMIN_DEVICE_SIZE, SETTINGS_ADMIN_CATEGORY_LAYOUT, SETTINGS_ADMIN_AD_LOCATION, SETTINGS_ADMIN_AD_FEEDBACK, SETTINGS_ADMIN_AD_UI, SETTINGS_ADMIN_AD_UIS, SETTINGS_ADMIN_AD_GEOFENCE_DIAGNOSTIC, SETTINGS_ADMIN_UA_KEY, SETTINGS_ADMIN_UA_SECRET, SETTINGS_ADMIN_UA_GCM_ID, SETTINGS_ADMIN_UA_APID,
        SETTINGS_RICH_PUSH_INBOX,
        SETTINGS_APP_SUBSCRIPTIONS,
        SETTINGS_ADMIN_NATIVE_PLAYER, 
        SETTINGS_ADMIN_AD_PREVIEW_SCREENSHOTS,
        SETTINGS_ADMIN_AD_PREVIEW_PARAMETERS, 
        SETTINGS_ADMIN_QA_PREVIEW
    };

    /**
     * Request codes for the two weather location pickers. onVActivityResult acts only on the pairs
     * 1325 with 1326 and 1327 with 1328.
     */
    public final static int CODE_CHANGE_ACCUWEATHER_LOCATION = 1325;
    public final static int CODE_UPDATE_ACCUWEATHER_DATA = 1326;
    public final static int CODE_CHANGE_WSI_WEATHER_LOCATION = 1327;
    public final static int CODE_UPDATE_WSI_WEATHER_DATA = 1328;
    /**
     * Result codes reported to whoever started this screen: 1400 after an edition change or a
     * reset, and 16666 after any push alert toggle.
     */
    public final static int CODE_RESTART_APP = 1400;
    public final static int CODE_UPDATE_PUSH_NOTIFICATIONS = 16666;

    /**
     * Broadcast action name built from this class's fully qualified name plus a fixed suffix. It
     * is not final, so it can be reassigned at runtime.
     */
    public static String ACTION_REFRESH_UA_APID_VALUE = SettingsActivity.class.getName() + ".REFRESH_UA_APID_VALUE";

    /**
     * Position of the current edition in the last fetched locale list, or -1 when its name is
     * absent. Both indices are always set together before the edition dialog opens.
     */
    private int currentLocaleIndex = 0;
    private int selectedLocaleIndex = 0;
    /**
     * Wall-clock milliseconds of the last click onClick accepted. It starts at 0, so the first
     * click is always more than 600 ms later and passes.
     */
    private long lastOnClickEvent = 0;
    /**
     * Set in onVPause and cleared in onVResume. Dialog fragments are shown only while it is false,
     * including from async callbacks that may return after the screen has left the foreground.
     */
    private boolean isPaused = false;
    /**
     * The one paywall logout confirmation. An existing one is dismissed before a new one is built,
     * and each button handler dismisses and nulls it.
     */
    private AlertDialog logoutDialog;
    private LinearLayout settingsContainer;
    /**
     * Row showing the Parse installation id. It is reset to null on every rebuild and set again
     * only inside the admin section.
     */
    private View ua_apid_row;
    private BroadcastReceiver refreshUaApidValueReceiver;
    /**
     * Maps a privacy row's visible title to its URL, rebuilt on each resume. onClick finds the URL
     * from the clicked row's title, so titles act as the keys.
     */
    private LinkedHashMap<String,String> privacyPolicyMap;
    /**
     * Rows greyed out together when push is switched off: the named tag rows plus the vibrate and
     * sound rows.
     */
    private ArrayList<View> pushNotificationTagViews;

    @Override
    protected void onVCreate(final Bundle savedInstanceState) {
        super.onVCreate(savedInstanceState);
        pushNotificationTagViews = new ArrayList<View>();

        setContentView(R.layout.settings_activity);
        // Kept as a field because every row builder and every findViewWithTag lookup runs against
        // this container.
        settingsContainer = (LinearLayout) findViewById(R.id.settingsContainer);

        final TextView titleView = (TextView) findViewById(R.id.text_title);
        titleView.setText(R.string.settings);

        final Button buttonBack = (Button) findViewById(R.id.button_close);
        // Closing does not call setResult, so the caller receives whatever result an earlier
        // toggle or action set, or the default one.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }
    // shows or hides the disabling overlay on the alert rows
    private void handleAlertsGroupEnable(final boolean enabled) {
        // Each alert row carries its own disableView overlay; a row without one is skipped by the
        // null check in handleViewEnable.
        for (View v: pushNotificationTagViews) {
            handleViewEnable(v.findViewById(R.id.disableView), enabled);
        }
    }

    /**
     * The overlay is GONE when enabled and VISIBLE when disabled. Its touch listener returns true
     * only when disabled, consuming touches so the control underneath receives none. Each call
     * replaces the listener with one that captures the new flag, and a null view is ignored.
     */
    private void handleViewEnable(final View view, final boolean enabled) {
        if (view != null) {
            view.setVisibility(enabled ? View.GONE : View.VISIBLE);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return !enabled;
                }
            });
        }
    }

    @Override
    protected void onVResume(final boolean resumedAfterFullscreenAd) {
        super.onVResume(resumedAfterFullscreenAd);
        isPaused = false;

        // create a layout inflater
        final LayoutInflater inflater = getLayoutInflater();
        View v;

        // clear existing container of views
        settingsContainer.removeAllViews();
        // Cleared together with the rows so it never refers to a detached view when the admin
        // section is not rebuilt.
        ua_apid_row = null;

        // font size
        v = inflater.inflate(R.layout.settings_item_with_arrow, null);
        // The right-hand text comes from the stored FontSize name; onSettingsFontSizeSelected
        // later redraws this same row by its tag.
        setFontSizeTitle(v);
        v.setOnClickListener(this);
        v.setTag(SettingsType.SETTINGS_FONT_SIZE);
        settingsContainer.addView(v);

        // Publisher-specific rows are inserted directly after text size. They are added as
        // returned, with no tag or listener set here.
        final Publisher publisher = VerveApplication.getInstance().getConfiguration().getPublisher();
        final List<View> additionalViews = publisher.getPublisherSpecificSettings(this);
        for(View item : additionalViews){
            settingsContainer.addView(item);
        }

        // accuweather
        if (VerveApplication.getInstance().getCAPI().getAccuWeatherBlock() != null) {
            // AccuWeather rows appear only when the CAPI has an AccuWeather block configured.
            v = inflater.inflate(R.layout.settings_item_section, null);
            ((TextView) v.findViewById(R.id.textSection)).setText(R.string.settings_weather);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item_with_button, null);
            ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.settings_weather_units);
            final View view = v.findViewById(R.id.buttonOnOff);
            // Colours follow the stored units mode. onClick passes this same button view back to
            // setWeatherUnitsButton after flipping the mode.
            setWeatherUnitsButton(view, SettingsType.SETTINGS_ACCUWEATHER_UNITS);
            view.setOnClickListener(this);
            view.setTag(SettingsType.SETTINGS_ACCUWEATHER_UNITS);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item_with_arrow, null);
            v.setOnClickListener(this);
            v.setTag(SettingsType.SETTINGS_ACCUWEATHER_LOCATION);
            settingsContainer.addView(v);
            // Called after addView because it finds its row through the container by tag rather
            // than taking it as a parameter.
            setAccuWeatherLocationTitle();
        }

        // wsi-weather
        if ((VerveApplication.getInstance().getCAPI().getWsiForecastBlock() != null) || (VerveApplication.getInstance().getCAPI().getWsiRadarBlock() != null)) {
            // Appears when either a WSI forecast or a WSI radar block exists. It uses the same
            // section title as AccuWeather, so with both configured two weather headers are shown.
            v = inflater.inflate(R.layout.settings_item_section, null);
            ((TextView) v.findViewById(R.id.textSection)).setText(R.string.settings_weather);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item_with_button, null);
            ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.settings_weather_units);
            final View units_view = v.findViewById(R.id.buttonOnOff);
            setWeatherUnitsButton(units_view, SettingsType.SETTINGS_WSI_WEATHER_UNITS);
            units_view.setOnClickListener(this);
            units_view.setTag(SettingsType.SETTINGS_WSI_WEATHER_UNITS);
            settingsContainer.addView(v);

            // Only the forecast block gets a location row; with radar alone just the units toggle
            // appears.
            if (VerveApplication.getInstance().getCAPI().getWsiForecastBlock() != null) {
                v = inflater.inflate(R.layout.settings_item_with_arrow, null);
                setWsiWeatherLocationTitle(v);
                v.setOnClickListener(this);
                v.setTag(SettingsType.SETTINGS_WSI_WEATHER_LOCATION);
                settingsContainer.addView(v);
            }
        }

        // alerts
        final SettingsManager settings = SettingsManager.getInstance();
        // The whole alerts section, including vibrate and sound, exists only when push is
        // configured.
        if(VervePushUtils.isPushConfigured()) {
            v = inflater.inflate(R.layout.settings_item_section_with_button, null);
            ((TextView) v.findViewById(R.id.textSection)).setText(R.string.alerts);
            final View buttonOnOffAlerts = v.findViewById(R.id.buttonOnOff);
            setOnOffButton(buttonOnOffAlerts, settings.isPushEnabled());
            // Reads the stored flag on every click, so repeated clicks alternate between on and
            // off. Each click stores the new flag, reports CODE_UPDATE_PUSH_NOTIFICATIONS to the
            // caller, greys or restores the alert rows, then redraws this button.
            buttonOnOffAlerts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final boolean enable = !settings.isPushEnabled();
                    SettingsManager.getInstance().setPushEnabled(enable);
                    setResult(CODE_UPDATE_PUSH_NOTIFICATIONS);

                    handleAlertsGroupEnable(enable);

                    setOnOffButton(v, enable);
                }
            });
            settingsContainer.addView(v);

            // Needed because onVResume runs on every resume; without the clear, the list would
            // keep detached rows from earlier builds.
            pushNotificationTagViews.clear();
            String[] tags = settings.getPushTags();
            // A null or empty tag array yields no tag rows, and tags whose display name is null or
            // empty are skipped as well.
            if(tags != null && tags.length > 0){
                for(final String tag : tags){
                    final String name = settings.getPushTagsName(tag);
                    if(!TextUtils.isEmpty(name)) {
                        v = inflater.inflate(R.layout.settings_item_with_button, null);
                        ((TextView) v.findViewById(R.id.textLeft)).setText(settings.getPushTagsName(tag));
                        final View buttonOnOff = v.findViewById(R.id.buttonOnOff);
                        setOnOffButton(buttonOnOff, settings.isPushNotificationTagEnabled(tag));
                        // Each listener closes over its own tag. It flips that tag's flag and
                        // redraws from a fresh read, so the button shows the value that was
                        // actually stored.
                        buttonOnOff.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final boolean isEnable = settings.isPushNotificationTagEnabled(tag);
                                settings.setPushNotificationTag(tag, !isEnable);
                                setResult(CODE_UPDATE_PUSH_NOTIFICATIONS);
                                setOnOffButton(v, settings.isPushNotificationTagEnabled(tag));
                            }
                        });
                        settingsContainer.addView(v);
                        pushNotificationTagViews.add(v);
                    }
                }
            }

            v = inflater.inflate(R.layout.settings_item_with_button, null);
            ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.vibrate);
            View view = v.findViewById(R.id.buttonOnOff);
            setOnOffButton(view, VervePushUtils.isVibrationEnabled());
            view.setOnClickListener(this);
            view.setTag(SettingsType.SETTINGS_ALERTS_VIBRATE);
            settingsContainer.addView(v);
            // Vibrate and sound join the same list as the tag rows, so the master switch greys
            // them out along with the tags.
            pushNotificationTagViews.add(v);

            v = inflater.inflate(R.layout.settings_item_with_button, null);
            ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.sound);
            View buttonOnOff = v.findViewById(R.id.buttonOnOff);
            setOnOffButton(buttonOnOff, VervePushUtils.isSoundEnabled());
            buttonOnOff.setOnClickListener(this);
            buttonOnOff.setTag(SettingsType.SETTINGS_ALERTS_SOUND);
            settingsContainer.addView(v);
            pushNotificationTagViews.add(v);
            // Applied only after every alert row exists, so a stored disabled state greys the
            // whole group as soon as it is built.
            final boolean enable = settings.isPushEnabled();
            handleAlertsGroupEnable(enable);
        }

        if (PaywallUtils.isPaywallConfigured()) {
            final PaywallHandler paywallHandler = PaywallUtils.createPaywallHandler();
            // init must run before getUserId is read. The subscriptions section appears only when
            // this handler allows logout.
            if (paywallHandler.isLogoutEnabled() == true) {
                paywallHandler.init(this);

                v = inflater.inflate(R.layout.settings_item_section, null);
                ((TextView) v.findViewById(R.id.textSection)).setText(R.string.paywall_subscriptions);
                settingsContainer.addView(v);

                v = inflater.inflate(R.layout.settings_item_disableable, null);
                v.setTag(SettingsType.SETTINGS_APP_SUBSCRIPTIONS);
                final String userId = paywallHandler.getUserId();
                // A null or empty id counts as logged out: the row shows the not-logged-in text,
                // gets no click listener, and its overlay blocks touches. When logged in, the row
                // shows the id and opens the logout confirmation on click.
                final boolean isLoggedIn = !TextUtils.isEmpty(userId);
                ((TextView) v.findViewById(R.id.textLeft)).setText(isLoggedIn ? userId : getString(R.string.paywall_not_logged_in));
                v.setOnClickListener(isLoggedIn ? this : null);
                handleViewEnable(v.findViewById(R.id.disableView), isLoggedIn);
                settingsContainer.addView(v);
            }
        }

        // app section
        v = inflater.inflate(R.layout.settings_item_section, null);
        ((TextView) v.findViewById(R.id.textSection)).setText(R.string.app_name);
        settingsContainer.addView(v);

        // edition
        v = inflater.inflate(R.layout.settings_item_with_arrow, null);
        // Shows the current locale name. Clicking this row fetches the locale list first, and the
        // edition dialog opens only after that load succeeds.
        setEditionTitle(v);
        v.setOnClickListener(this);
        v.setTag(SettingsType.SETTINGS_APP_EDITION);
        settingsContainer.addView(v);

        // recommend
        v = inflater.inflate(R.layout.settings_item_with_arrow, null);
        ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.recommend);
        v.setOnClickListener(this);
        v.setTag(SettingsType.SETTINGS_APP_RECOMMEND);
        settingsContainer.addView(v);

        // support
        v = inflater.inflate(R.layout.settings_item_with_arrow, null);
        ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.contact_support);
        v.setOnClickListener(this);
        v.setTag(SettingsType.SETTINGS_APP_CONTACT);
        settingsContainer.addView(v);

        // about
        v = inflater.inflate(R.layout.settings_item_with_arrow, null);
        ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.about);
        v.setOnClickListener(this);
        v.setTag(SettingsType.SETTINGS_APP_ABOUT);
        settingsContainer.addView(v);

        // privacy policies
        privacyPolicyMap = getPrivacyPolicyConfiguration();

        // Fallback URL used when the privacy_url user preference is empty or missing.
        String defaultPrivacyPolicyUrl = "http://privacy.example/privacy.html";
        final String privacy_url = VerveApplication.getInstance().getCAPI().getUserPreferences().getValue("privacy_url", "");
        if (!TextUtils.isEmpty(privacy_url)) {
            defaultPrivacyPolicyUrl = privacy_url;
        }

        // Only an exact, case-sensitive match of this literal key counts; a config entry titled
        // privacy policy in lower case does not suppress the default row.
        final String privacyPolicyKey = "Privacy Policy";
        boolean privacyPolicyExists = false;
        for (final String key : privacyPolicyMap.keySet()) {
            if (privacyPolicyKey.equals(key)) {
                privacyPolicyExists = true;
                break;
            }
        }
        if (!privacyPolicyExists) {
            // A new map is built so the default row comes first. For example, config {Terms→a}
            // becomes {localized privacy title→default URL, Terms→a}. Because putAll runs after
            // put, a config key equal to the localized title overwrites the URL but keeps the
            // first position.
            final LinkedHashMap<String,String> tmpMap = new LinkedHashMap<String,String>();
            tmpMap.put(getString(R.string.privacy_policy), defaultPrivacyPolicyUrl);
            tmpMap.putAll(privacyPolicyMap);
            privacyPolicyMap = tmpMap;
        }

        // One row per key in insertion order, all sharing one tag; onClick tells them apart by
        // their title text.
        for (final String key : privacyPolicyMap.keySet()) {
            v = inflater.inflate(R.layout.settings_item_with_arrow, null);
            ((TextView) v.findViewById(R.id.textLeft)).setText(key);
            v.setOnClickListener(this);
            v.setTag(SettingsType.SETTINGS_APP_PRIVACY_POLICY);
            settingsContainer.addView(v);
        }

        // reset
        v = inflater.inflate(R.layout.settings_item_with_arrow, null);
        ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.reset);
        v.setOnClickListener(this);
        v.setTag(SettingsType.SETTINGS_APP_RESET);
        settingsContainer.addView(v);
        
        // ad preview (only if activated!)
        if (settings.isAdPreviewActivated()) {
            // Ad preview rows sit outside the admin section and depend only on the ad preview
            // flag.
            v = inflater.inflate(R.layout.settings_item_with_arrow, null);
            ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.ad_preview_screenshots);
            v.setOnClickListener(this);
            v.setTag(SettingsType.SETTINGS_ADMIN_AD_PREVIEW_SCREENSHOTS);
            settingsContainer.addView(v);
            
            v = inflater.inflate(R.layout.settings_item_with_arrow, null);
            ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.ad_preview_parameters);
            v.setOnClickListener(this);
            v.setTag(SettingsType.SETTINGS_ADMIN_AD_PREVIEW_PARAMETERS);
            settingsContainer.addView(v);
        }

        // admin
        if (settings.isAdmin()) {
            v = inflater.inflate(R.layout.settings_item_section, null);
            ((TextView) v.findViewById(R.id.textSection)).setText(R.string.admin);
            settingsContainer.addView(v);

            // Device type and device size are informational rows: they are tagged but have no
            // click listener.
            v = inflater.inflate(R.layout.settings_item, null);
            setAdminDeviceTypeTitle(v);
            v.setTag(SettingsType.SETTINGS_ADMIN_DEVICE_TYPE);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item, null);
            setAdminDeviceSizeTitle(v);
            v.setTag(SettingsType.SETTINGS_ADMIN_DEVICE_SIZE);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item_with_arrow, null);
            setAdminCategoryLayoutTitle(v);
            v.setOnClickListener(this);
            v.setTag(SettingsType.SETTINGS_ADMIN_CATEGORY_LAYOUT);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item_with_arrow, null);
            setAdminAdLocationTitle(v);
            v.setOnClickListener(this);
            v.setTag(SettingsType.SETTINGS_ADMIN_AD_LOCATION);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item_with_button, null);
            ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.ad_feedback);
            View view = v.findViewById(R.id.buttonOnOff);
            setOnOffButton(view, settings.getAdminAdFeedback());
            view.setOnClickListener(this);
            view.setTag(SettingsType.SETTINGS_ADMIN_AD_FEEDBACK);
            settingsContainer.addView(v);

            // The ad UI rows are informational and get no click listener.
            v = inflater.inflate(R.layout.settings_item, null);
            v.setTag(SettingsType.SETTINGS_ADMIN_AD_UI);
            settingsContainer.addView(v);

            v = inflater.inflate(R.layout.settings_item, null);
            v.setTag(SettingsType.SETTINGS_ADMIN_AD_UIS);
            settingsContainer.addView(v);
            // Both ad UI rows are attached first and then fetched back by tag, so setAdUserId
            // always writes into the attached views.
            setAdUserId(settingsContainer.findViewWithTag(SettingsType.SETTINGS_ADMIN_AD_UI), settingsContainer.findViewWithTag(SettingsType.SETTINGS_ADMIN_AD_UIS));

            v = inflater.inflate(R.layout.settings_item_with_button, null);
            ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.ad_geofence_diagnostic);
            view = v.findViewById(R.id.buttonOnOff);
            setOnOffButton(view, GeofenceSettings.isDiagnosticModeEnabled(this));
            view.setOnClickListener(this);
            view.setTag(SettingsType.SETTINGS_ADMIN_AD_GEOFENCE_DIAGNOSTIC);
            settingsContainer.addView(v);

            // show the parse installation id when parse is the push provider
           if (!VervePushUtils.isUAPushConfigValid() && VervePushUtils.isParsePushConfigValid()) {
                // Stored in ua_apid_row as well as added, so the row can be reached later without
                // a tag search.
                ua_apid_row = inflater.inflate(R.layout.settings_item, null);
                ((TextView) ua_apid_row.findViewById(R.id.textLeft)).setText(R.string.parse_instalation_id);
                ((TextView) ua_apid_row.findViewById(R.id.textRight)).setText(ParseInstallation.getCurrentInstallation().getInstallationId());
                ua_apid_row.setTag(SettingsType.SETTINGS_ADMIN_UA_APID);
                settingsContainer.addView(ua_apid_row);
            }

            // The native player toggle exists only on API 16 (Jelly Bean) and newer.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                v = inflater.inflate(R.layout.settings_item_with_button, null);
                ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.use_native_player);
                final View buttonOnOffExoPlayer = v.findViewById(R.id.buttonOnOff);
                setOnOffButton(buttonOnOffExoPlayer, SettingsManager.getInstance().getUseNativePlayer());
                buttonOnOffExoPlayer.setOnClickListener(this);
                buttonOnOffExoPlayer.setTag(SettingsType.SETTINGS_ADMIN_NATIVE_PLAYER);
                settingsContainer.addView(v);
            }
            
            // QA preview is nested inside the admin block, so it needs both the admin flag and the
            // QA preview flag.
            if (settings.isQAPreviewActivated()) {
                v = inflater.inflate(R.layout.settings_item_with_arrow, null);
                ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.qa_preview_settings);
                v.setOnClickListener(this);
                v.setTag(SettingsType.SETTINGS_ADMIN_QA_PREVIEW);
                settingsContainer.addView(v);
            }

        }

        // Reports a Settings page view on every resume, not once per creation.
        VerveApplication.getInstance().getCAPI().reportCustomPageview(null, null, PartnerModules.SETTINGS);
    }

    private void updateInboxText() {
    }

    @Override
    protected void onVPause() {
        super.onVPause();
        isPaused = true;

        if (refreshUaApidValueReceiver != null && VervePushUtils.isUAPushConfigValid() == true) {
            unregisterReceiver(refreshUaApidValueReceiver);
            refreshUaApidValueReceiver = null;
        }
    }

    /**
     * Right-hand text is the name of the FontSize stored in SettingsManager.
     */
    private void setFontSizeTitle(final View v) {
        ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.text_size);
        ((TextView) v.findViewById(R.id.textRight)).setText(SettingsManager.getInstance().getFontSize().getName());
    }

    /**
     * Reuses the on/off drawables of setOnOffButton. Mode 0 looks like off with the Fahrenheit
     * label highlighted; any other mode looks like on with Celsius highlighted. Any type other
     * than the two units types returns without touching the view.
     */
    private void setWeatherUnitsButton(final View v, final SettingsType type) {
        int units_mode = 0;

        switch (type) {

            case SETTINGS_ACCUWEATHER_UNITS:
                units_mode = SettingsManager.getInstance().getAccuWeatherUnitsMode();
                break;

            case SETTINGS_WSI_WEATHER_UNITS:
                units_mode = SettingsManager.getInstance().getWsiWeatherUnitsMode();
                break;

            default:
                return;
        }

        ((TextView) v.findViewById(R.id.textOff)).setText(R.string.weather_unit_fahrenheit);
        ((TextView) v.findViewById(R.id.textOn)).setText(R.string.weather_unit_celsius);

        // Example: a stored mode of 1 takes the else branch, giving the on background with textOn
        // (Celsius) in the highlight colour.
        if (units_mode == 0) {
            v.setBackgroundResource(R.drawable.settings_btn_off);
            ((TextView) v.findViewById(R.id.textOff)).setTextColor(getResources().getColor(R.color.appv2_settings_on));
            ((TextView) v.findViewById(R.id.textOn)).setTextColor(getResources().getColor(R.color.appv2_settings_off));
        } else {
            v.setBackgroundResource(R.drawable.settings_btn_on);
            ((TextView) v.findViewById(R.id.textOff)).setTextColor(getResources().getColor(R.color.appv2_settings_off));
            ((TextView) v.findViewById(R.id.textOn)).setTextColor(getResources().getColor(R.color.appv2_settings_on));
        }
    }

    /**
     * Public, and finds its own row by tag, so it does nothing when AccuWeather rows were not
     * built. The text is the city, then a comma and the country code if one exists, then the admin
     * area only for code US: Springfield, US, IL or Paris, FR. Without cached data the right text
     * is emptied.
     */
    public void setAccuWeatherLocationTitle() {
        final View v = settingsContainer.findViewWithTag(SettingsType.SETTINGS_ACCUWEATHER_LOCATION);
        if (v != null) {
            ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.settings_weather_location);

            final AccuWeatherData weatherData = VerveApplication.getInstance().getCAPI().getCachedAccuWeatherData();
            if (weatherData != null) {
                final String city = weatherData.getLocalCity();
                final String countryCode = weatherData.getLocalCountryCode();
                final String area = weatherData.getLocalAdminArea();

                String location_name = city;
                if ((countryCode != null) && (countryCode.length() > 0)) {
                    location_name += ", " + countryCode;
                    if ((countryCode.equals("US")) && (area != null) && (area.length() > 0)) {
                        location_name += ", " + area;
                    }
                }
                ((TextView) v.findViewById(R.id.textRight)).setText(location_name);
            } else {
                ((TextView) v.findViewById(R.id.textRight)).setText("");
            }
        }
    }

    /**
     * Shows empty text when no city is stored or the stored one is the default location. Otherwise
     * it shows the city name followed by the state abbreviation when present, so Austin with TX
     * gives Austin, TX.
     */
    private void setWsiWeatherLocationTitle(final View v) {
        final WsiForecastCity city = SettingsManager.getInstance().getWsiWeatherLastCity();
        String location = "";
        if (city != null && !city.isDefaultLocation()) {
            String location_name = city.getCityName();
            final String state = city.getStateAbbr();

            if ((state != null) && (!state.equals(""))) {
                location_name += ", " + state;
            }

            location = location_name;
        }

        ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.settings_weather_location);
        ((TextView) v.findViewById(R.id.textRight)).setText(location);
    }

    /**
     * Right-hand text is the name of the locale the CAPI currently uses.
     */
    private void setEditionTitle(final View v) {
        ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.edition);
        ((TextView) v.findViewById(R.id.textRight)).setText(VerveApplication.getInstance().getCAPI().getLocale().getName());
    }

    @SuppressWarnings("deprecation")
	private void setOnOffButton(final View v, final boolean on) {
        if (on == true) {
            v.setBackgroundResource(R.drawable.settings_btn_on);
            ((TextView) v.findViewById(R.id.textOff)).setTextColor(getResources().getColor(R.color.appv2_settings_off));
            ((TextView) v.findViewById(R.id.textOn)).setTextColor(getResources().getColor(R.color.appv2_settings_on));
        } else {
            v.setBackgroundResource(R.drawable.settings_btn_off);
            ((TextView) v.findViewById(R.id.textOff)).setTextColor(getResources().getColor(R.color.appv2_settings_on));
            ((TextView) v.findViewById(R.id.textOn)).setTextColor(getResources().getColor(R.color.appv2_settings_off));
        }
    }

    /**
     * Overload used after the ad location changes. It looks the row up by tag, and that row exists
     * only when the admin section was built.
     */
    private void setAdminAdLocationTitle() {
        setAdminAdLocationTitle(settingsContainer.findViewWithTag(SettingsType.SETTINGS_ADMIN_AD_LOCATION));
    }

    private void setAdminAdLocationTitle(final View v) {
        ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.ad_location);
        final Location loc = SettingsManager.getInstance().getAdminAdLocation();
        if (loc != null) {
            // DecimalFormat 0.0## keeps one to three decimals with half-even rounding, so 46.05123
            // gives 46.051 and 14 gives 14.0. The two strings fill the lat_long_ format resource.
            final String lat_long = String.format(getResources().getString(R.string.lat_long_), new DecimalFormat("0.0##").format(loc.getLatitude()), new DecimalFormat("0.0##").format(loc.getLongitude()));
            ((TextView) v.findViewById(R.id.textRight)).setText(lat_long);
        } else {
            ((TextView) v.findViewById(R.id.textRight)).setText("");
        }
    }

    /**
     * Right-hand text is the tablet or phone string, depending on VerveUtils.isTablet.
     */
    private void setAdminDeviceTypeTitle(final View v) {
        ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.device_type);
        ((TextView) v.findViewById(R.id.textRight)).setText(VerveUtils.isTablet() == true ? R.string.device_type_tablet : R.string.device_type_phone);
    }

    /**
     * Maps an exact density bucket to its resource-qualifier name; a density between buckets, such
     * as 420 dpi, becomes unknown density. The right text joins the screen size name and the
     * density, so a 320 dpi screen shows its size name followed by & xhdpi.
     */
    private void setAdminDeviceSizeTitle(final View v) {
        final int densityDpi = getResources().getDisplayMetrics().densityDpi;

        String densityName;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                densityName = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityName = "mdpi";
                break;
            case DisplayMetrics.DENSITY_TV:
                densityName = "tvdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityName = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityName = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityName = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityName = "xxxhdpi";
                break;
            default:
                densityName = "unknown density";
                break;
        }

        ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.device_size);
        ((TextView) v.findViewById(R.id.textRight)).setText(String.format("%s & %s", VerveUtils.getScreenSize(this).getName(), densityName));
    }

    /**
     * Right-hand text is the name of the stored admin category layout mode.
     */
    private void setAdminCategoryLayoutTitle(final View v) {
        ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.category_layout);
        ((TextView) v.findViewById(R.id.textRight)).setText(SettingsManager.getInstance().getAdminCategoryLayoutMode().getName());
    }
    
    /**
     * A missing AdUI, or a missing field within it, is shown as the literal text null, which keeps
     * an absent value distinct from an empty string.
     */
    private void setAdUserId(final View uiView, final View sourceView) {
        String ui = null;
        String uis = null;
        final SettingsManager.AdUI adId = SettingsManager.getInstance().getAdUI();
        if (adId != null) {
            ui = adId.getUi();
            uis = adId.getSource();
        }
        ((TextView) uiView.findViewById(R.id.textLeft)).setText(R.string.ad_ui);
        ((TextView) uiView.findViewById(R.id.textRight)).setText(ui == null ? "null" : ui);
        ((TextView) sourceView.findViewById(R.id.textLeft)).setText(R.string.ad_uis);
        ((TextView) sourceView.findViewById(R.id.textRight)).setText(uis == null ? "null" : uis);
    }

    @Override
    public void onClick(final View v) {
        // do not allow super fast clicking
        final long now = new Date().getTime();
        if (now - lastOnClickEvent <= 600) {
            Logger.logDebug("Ignored double click");
            return;
        }
        lastOnClickEvent = now;

        SettingsType type;
        // A tag of another type throws ClassCastException, which is caught and mapped to UNKNOWN;
        // the default branch then only logs it.
        try {
            type = (SettingsType) v.getTag();
        } catch (final Exception e) {
            type = SettingsType.UNKNOWN;
        }

        switch (type) {
            case SETTINGS_ACCUWEATHER_UNITS:
                // Units flip between 0 and 1, and any stored value other than 0 becomes 0.
                // AccuWeather then reloads its data behind a progress dialog, while the WSI case
                // below only redraws the toggle.
                final int currentUnitsMode = SettingsManager.getInstance().getAccuWeatherUnitsMode();
                SettingsManager.getInstance().setAccuWeatherUnitsMode((currentUnitsMode == 0) ? 1 : 0);
                setWeatherUnitsButton(v, type);
                updateAccuWeatherData();
                break;

            case SETTINGS_WSI_WEATHER_UNITS:
                final int wsiCurrentUnitsMode = SettingsManager.getInstance().getWsiWeatherUnitsMode();
                SettingsManager.getInstance().setWsiWeatherUnitsMode((wsiCurrentUnitsMode == 0) ? 1 : 0);
                setWeatherUnitsButton(v, type);
                break;

            case SETTINGS_FONT_SIZE:
                // Dialog fragments open only while not paused; the same check guards reset,
                // category layout and ad location.
                if (isPaused == false) {
                    final SettingsFontSizeDialogFragment dialog = SettingsFontSizeDialogFragment.newInstance();
                    dialog.show(getSupportFragmentManager(), "font_size_dialog");
                }
                break;

            case SETTINGS_ACCUWEATHER_LOCATION:
                // Started for a result. The data reload happens in onVActivityResult only if the
                // picker returns CODE_UPDATE_ACCUWEATHER_DATA.
                final Intent intent = AccuWeatherLocationActivity.createIntent(this);
                startActivityForResult(intent, CODE_CHANGE_ACCUWEATHER_LOCATION);
                break;

            case SETTINGS_WSI_WEATHER_LOCATION:
                final Intent wsiIntent = WsiForecastLocationActivity.createIntent(this);
                startActivityForResult(wsiIntent, CODE_CHANGE_WSI_WEATHER_LOCATION);
                break;

            case SETTINGS_APP_EDITION:
                settingsAppEdition();
                break;

			case SETTINGS_APP_RECOMMEND:
                // Empty recipient. The subject is formatted with the app name, and the body with
                // the app name and the package name.
                ShareManager.getInstance().sendEmail(this, getSupportFragmentManager(), "", getString(R.string.recommend_subject, getString(R.string.app_name)), getString(R.string.recommend_body, getString(R.string.app_name), VerveApplication.getInstance().getPackageName().toString()), null, getString(R.string.recommend));
				break;

            case SETTINGS_APP_CONTACT:
                // The support body receives the app name, app version, revision string, locale
                // key, registration id, device model and OS release, in that argument order for
                // contact_support_body.
                ShareManager.getInstance().sendEmail(this, getSupportFragmentManager(), getString(R.string.contact_support_to),
                        getString(R.string.contact_support_subject, getString(R.string.app_name)),
                        getString(R.string.contact_support_body,
                                getString(R.string.app_name),
                                VerveApplication.getInstance().getCAPI().getApiInfo().getApplicationVersion(),
                                getString(R.string.app_revision),
                                VerveApplication.getInstance().getCAPI().getLocale().getKey(),
                                VerveApplication.getInstance().getCAPI().getApiInfo().getRegistrationId(),
                                android.os.Build.MODEL, android.os.Build.VERSION.RELEASE),
                        null,
                        getString(R.string.contact_support));
                break;

            case SETTINGS_APP_ABOUT:
                final Intent aboutIntent = SettingsAboutActivity.createIntent(this);
                startActivity(aboutIntent);
                break;

            case SETTINGS_APP_RESET:
                if (isPaused == false) {
                    final SettingsAppResetDialogFragment dialog = SettingsAppResetDialogFragment.newInstance();
                    dialog.show(getSupportFragmentManager(), "app_reset_dialog");
                }
                break;

            case SETTINGS_ALERTS_VIBRATE:
                // Vibrate, sound, ad feedback, geofence diagnostic and native player all follow
                // the same pattern: read the flag, store its negation, and redraw from a fresh
                // read.
                final boolean vibrate = VervePushUtils.isVibrationEnabled();
                VervePushUtils.setVibrateEnabled(!vibrate);
                setOnOffButton(v, VervePushUtils.isVibrationEnabled());
                break;

            case SETTINGS_ALERTS_SOUND:
                final boolean sound = VervePushUtils.isSoundEnabled();
                VervePushUtils.setSoundEnabled(!sound);
                setOnOffButton(v, VervePushUtils.isSoundEnabled());
                break;

            case SETTINGS_ADMIN_CATEGORY_LAYOUT:
                if (isPaused == false) {
                    final SettingsCategoryLayoutDialogFragment dialog = SettingsCategoryLayoutDialogFragment.newInstance();
                    dialog.show(getSupportFragmentManager(), "admin_category_layout_dialog");
                }
                break;

            case SETTINGS_ADMIN_AD_LOCATION:
                if (isPaused == false) {
                    final SettingsAdminAdLocationDialogFragment dialog = SettingsAdminAdLocationDialogFragment.newInstance();
                    dialog.show(getSupportFragmentManager(), "admin_ad_location_dialog");
                }
                break;

            case SETTINGS_ADMIN_AD_FEEDBACK:
                final boolean adFeedback = SettingsManager.getInstance().getAdminAdFeedback();
                SettingsManager.getInstance().setAdminAdFeedback(!adFeedback);
                setOnOffButton(v, SettingsManager.getInstance().getAdminAdFeedback());
                break;

            case SETTINGS_ADMIN_AD_GEOFENCE_DIAGNOSTIC:
                final boolean diagnostic = GeofenceSettings.isDiagnosticModeEnabled(this);
                GeofenceSettings.setDiagnosticMode(this, !diagnostic);
                setOnOffButton(v, GeofenceSettings.isDiagnosticModeEnabled(this));
                break;

            case SETTINGS_APP_PRIVACY_POLICY:
                final TextView policyTextView = (TextView) v.findViewById(R.id.textLeft);
                // The URL is found by the row's visible title. URLUtil.isValidUrl rejects null, so
                // a title with no map entry, or a malformed URL, only logs.
                final String url = privacyPolicyMap.get(policyTextView.getText());
                if (URLUtil.isValidUrl(url)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                } else {
                    Logger.logDebug("SettingsActivity: privacy policy url not valid");
                }
                break;

            case SETTINGS_APP_SUBSCRIPTIONS:
                // Only one confirmation exists at a time; an older one still showing is dismissed
                // before the new one is built.
                if (this.logoutDialog != null) {
                    logoutDialog.dismiss();
                }

                // The yes handler builds a fresh PaywallHandler and initialises it before calling
                // logout. Its callbacks run later with the clicked row v captured.
                this.logoutDialog = new AlertDialog.Builder(this).setTitle(R.string.paywall_logout).setMessage(R.string.paywall_logout_message).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        final PaywallHandler paywallHandler = PaywallUtils.createPaywallHandler();
                        paywallHandler.init(SettingsActivity.this);
                        paywallHandler.logout(new PaywallLogoutListener() {
                            public void onLogoutSuccess() {
                                ((TextView) v.findViewById(R.id.textLeft)).setText(R.string.paywall_not_logged_in);
                                v.findViewById(R.id.disableView).setVisibility(View.VISIBLE);
                                v.setOnClickListener(null);
                                handleViewEnable(v.findViewById(R.id.disableView), false);
                            }

                            public void onLogoutFailed() {
                                // On failure the row stays in its logged-in form and an OK dialog
                                // reports the error.
                                VerveUtils.showDialogOK(getString(R.string.paywall_logout), getString(R.string.dispatch_pw_logout_error), SettingsActivity.this);
                            }
                        });
                        // The confirmation closes as soon as logout has been started, not when its
                        // result arrives.
                        logoutDialog.dismiss();
                        logoutDialog = null;
                    }
                }).setNegativeButton(R.string.paywall_logout_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        logoutDialog.dismiss();
                        logoutDialog = null;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(final DialogInterface dialog) {
                        logoutDialog.dismiss();
                        logoutDialog = null;
                    }
                }).create();
                logoutDialog.show();
                break;

            case SETTINGS_ADMIN_NATIVE_PLAYER:
                final boolean useNativePlayer = SettingsManager.getInstance().getUseNativePlayer();
                SettingsManager.getInstance().setUseNativePlayer(!useNativePlayer);
                setOnOffButton(v, SettingsManager.getInstance().getUseNativePlayer());
                break;
               
            case SETTINGS_ADMIN_AD_PREVIEW_SCREENSHOTS:
                startActivity(new Intent(this, AdPreviewScreenShotsActivity.class));
                break;
                
            case SETTINGS_ADMIN_AD_PREVIEW_PARAMETERS:
                startActivity(new Intent(this, AdPreviewParametersActivity.class));
                break;
                
            case SETTINGS_ADMIN_QA_PREVIEW:
                startActivity(new Intent(this, QAPreviewActivity.class));
                break;
                
            default:
                Logger.logDebug("Settings type: " + type.toString() + " ?!?");
                break;
        }
    }

    @Override
    public void onVActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if ((requestCode == CODE_CHANGE_ACCUWEATHER_LOCATION) && (resultCode == CODE_UPDATE_ACCUWEATHER_DATA)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAccuWeatherData();
                }
            }, 500);
        } else if ((requestCode == CODE_CHANGE_WSI_WEATHER_LOCATION) && (resultCode == CODE_UPDATE_WSI_WEATHER_DATA)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateWsiWeatherData();
                }
            }, 500);
        }
    }

    /**
     * Both outcomes close the progress dialog and refresh the location row from cache, so after a
     * failed load the row shows the last cached location or empty text.
     */
    private void updateAccuWeatherData() {
        VerveUtils.showProgressDialog(getResources().getString(R.string.refreshing_weather_), "", this);
        VerveApplication.getInstance().getCAPI().loadAccuWeatherData(true, new WeatherDataListener() {
            @Override
            public void onWeatherDataReady() {
                VerveUtils.closeProgressDialog();
                setAccuWeatherLocationTitle();
            }

            @Override
            public void onWeatherDataFailed(final Exception ex) {
                VerveUtils.closeProgressDialog();
                setAccuWeatherLocationTitle();
            }
        });
    }

    private void updateWsiWeatherData() {
        // Checks isFinishing before opening the progress dialog and again in each callback before
        // closing it. It does not touch the WSI location row, whose text is rebuilt on the next
        // onVResume.
        if (isFinishing() == false) {
            VerveUtils.showProgressDialog(getResources().getString(R.string.refreshing_weather_), "", this);
            VerveApplication.getInstance().getCAPI().loadWsiWeatherData(true, new WeatherDataListener() {
                @Override
                public void onWeatherDataReady() {
                    if (isFinishing() == false) {
                        VerveUtils.closeProgressDialog();
                    }
                }

                @Override
                public void onWeatherDataFailed(final Exception ex) {
                    if (isFinishing() == false) {
                        VerveUtils.closeProgressDialog();
                    }
                }
            });
        }
    }

    /**
     * Public entry that reruns the locale fetch and opens the edition dialog again.
     */
    public void onAppEditionLocalesNeeded() {
        settingsAppEdition();
    }

    @Override
    protected void onVDestroy() {
        // Closes any progress dialog still open from a pending weather or locale load before the
        // activity is torn down.
        VerveUtils.closeProgressDialog();
        super.onVDestroy();
    }

    public void onAppEditionSelected(final Locale locale) {
        // Saves the chosen locale for re-registration, reports CODE_RESTART_APP, then closes the
        // screen.
        VerveApplication.getInstance().getCAPI().setReRegisterLocale(locale);
        setResult(CODE_RESTART_APP);
        finish();
    }

    private void settingsAppEdition() {
        // Fetches locales asynchronously behind a progress dialog. On failure the progress dialog
        // closes and an OK dialog shows the error text built from VerveError.
        VerveUtils.showProgressDialog(getResources().getString(R.string.loading_locales_), "", this);
        VerveApplication.getInstance().getCAPI().getLocales(new LocaleListener() {
            @Override
            public void onLocalesRecieved(final List<Locale> locales) {
                // Starts at -1 so a current edition missing from the list passes -1 for both
                // indices.
                currentLocaleIndex = selectedLocaleIndex = -1;

                final Locale selectedLocale = VerveApplication.getInstance().getCAPI().getLocale();
                int index = 0;
                for (Locale locale : locales) {
                    // Exact name match via compareTo. If the current edition's name is second in
                    // the list, both indices become 1.
                    if (locale.getName().compareTo(selectedLocale.getName()) == 0) {
                        currentLocaleIndex = selectedLocaleIndex = index;
                        break;
                    }
                    index++;
                }

                VerveUtils.closeProgressDialog();

                if (isPaused == false) {
                    final SettingsEditionDialogFragment dialog = SettingsEditionDialogFragment.newInstance(locales, currentLocaleIndex, selectedLocaleIndex);
                    dialog.show(getSupportFragmentManager(), "dialog_edition_select");
                }
            }

            @Override
            public void onLocalesFailed(final VerveError error) {
                VerveUtils.closeProgressDialog();
                VerveUtils.showDialogOK(getString(R.string.show_locales), VerveUtils.getErrorString(error, SettingsActivity.this), SettingsActivity.this);
            }
        });
    }

    public void onSettingsFontSizeSelected(final int selectedFontSizeMode) {
        // The mode is used as an index into FontSize.FONT_SIZES, so it must be within that array's
        // bounds. The text size row is redrawn only if it exists.
        SettingsManager.getInstance().setFontSize(SettingsManager.FontSize.FONT_SIZES[selectedFontSizeMode]);

        final View view = settingsContainer.findViewWithTag(SettingsType.SETTINGS_FONT_SIZE);
        if (view != null) {
            setFontSizeTitle(view);
        }
    }

    public void onAppResetClicked() {

        // When Parse is the push provider (UA config invalid, Parse config valid), the first-time
        // push flag is set before the settings reset runs.
        if (!VervePushUtils.isUAPushConfigValid() && VervePushUtils.isParsePushConfigValid()) {
            SettingsManager.getInstance().setFirstTimePushNotifications(true);
        }
        
        // Resets settings, then CAPI state, then page-view handlers, in that order; the caller
        // then receives CODE_RESTART_APP and the screen closes.
        SettingsManager.getInstance().reset();
        VerveApplication.getInstance().getCAPI().reset();
        VerveApplication.getInstance().getCAPI().resetPageViewHandlers();
        setResult(CODE_RESTART_APP);
        finish();
    }

    public void onAdminCategoryLayoutSelected(final SettingsManager.CategoryLayoutMode categoryLayoutMode) {
        // Stores the chosen mode, then redraws the category layout row if it was built.
        SettingsManager.getInstance().setAdminCategoryLayoutMode(categoryLayoutMode);

        final View view = settingsContainer.findViewWithTag(SettingsType.SETTINGS_ADMIN_CATEGORY_LAYOUT);
        if (view != null) {
            setAdminCategoryLayoutTitle(view);
        }
    }

    public void onAdminAdLocationChanged(final String lat, final String lng) {
        // Both strings must be non-empty and parse as doubles, otherwise the stored location is
        // cleared. For example, 46.05 and 14.5 store a Location with provider name Storage. 46.05
        // and abc throw NumberFormatException, leaving locNew null, so the location is cleared.
        // The row is redrawn in every case.
        if (!lat.equals("") && !lng.equals("")) {
            Location locNew = new Location("Storage");
            try {
                locNew.setLatitude(Double.parseDouble(lat));
                locNew.setLongitude(Double.parseDouble(lng));
            } catch (final Exception e) {
                locNew = null;
            }

            if (locNew != null) {
                SettingsManager.getInstance().setAdminAdLocation(locNew);
            } else {
                SettingsManager.getInstance().clearAdminAdLocation();
            }
        } else {
            SettingsManager.getInstance().clearAdminAdLocation();
        }

        setAdminAdLocationTitle();
    }
    
    /**
     * Reads the legal string array and splits each entry on a pipe, dropping the whitespace around
     * it. Only entries that yield exactly two parts become title→URL pairs: Terms | x gives
     * Terms→x, while A|B|C or an entry without a pipe is skipped. A repeated title keeps its first
     * position with the last URL, and a null array yields an empty map.
     */
    private LinkedHashMap<String, String> getPrivacyPolicyConfiguration() {
        final LinkedHashMap<String, String> configMap = new LinkedHashMap<String, String>();
        final String[] strings = VerveAppConfig.getStringArray("legal");
        if (strings != null) {
            for (String s : strings) {
                String[] tmpSplit = s.split("\\s*\\|\\s*");
                if (tmpSplit.length == 2) {
                    configMap.put(tmpSplit[0], tmpSplit[1]);
                }
            }
        }
        return configMap;
    }
}
