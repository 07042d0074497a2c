/*
 * Holds the process-wide singleton, builds the content API manager and configuration, and tracks
 * whether the app is in the foreground. onCreate sets the static instance first. Only in the
 * process whose name equals the package name does it then load the configuration, seed the
 * location and choose between the two push setups. Activities report transitions through
 * setAppState: entering the foreground starts a location refresh that repeats every 15 minutes and
 * may launch SplashAdActivity after a background period, while any other non-START state cancels
 * the refresh. Push take-off success is kept in a flag and reported once to a registered listener.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Process;
import android.support.multidex.MultiDexApplication;

import com.comscore.analytics.comScore;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.Configuration;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.ContentApiManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.pushnotifications.VervePushUtils;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.vervewireless.advert.LocationGetListener;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import si.inova.tumivut.Tumivut;

public class VerveApplication extends MultiDexApplication {

    /**
     * Only IN_FOREGROUND starts location refresh, and only a return from IN_BACKGROUND (not
     * IN_BACKGROUND_FOR_EXTERNAL_ACTIVITY) can trigger a splash ad.
     */
    public enum AppState { START, IN_FOREGROUND, IN_BACKGROUND, IN_BACKGROUND_FOR_EXTERNAL_ACTIVITY, STOP }

    private static VerveApplication instance;

    private AppState appState = AppState.START;

    private ContentApiManager capi;
    private Configuration configuration;

    /**
     * 15 * 60 * 1000 = 900,000 ms between location refreshes.
     */
    private static final long LOCATION_MIN_TIME = 15 * 60 * 1000; // 15 min

    private boolean isPausedForSplashAd = false;
    private boolean isPausedForInterstitialAd = false;

    /**
     * Stays -1 until an activity stores its hashCode through the setter.
     */
    private int lastActivityInForegroundHash = -1;

    private boolean uaTakeOffSuccess;
    private UrbanAirshipTakeOffListener takeOffListener;

    private LocationPageViewRunnable locationPageViewRunnable;
    private Handler locationPageViewHandler;

    /**
     * Set when a location callback delivers a non-null fix; nothing in this class clears it.
     */
    boolean isWsiWeatherRefreshNeeded;

    public static VerveApplication getInstance() {

        return instance;
    }

    public ContentApiManager getCAPI() {

        return capi;
    }

    public Configuration getConfiguration() {

        return configuration;
    }

    @Override
    public void onCreate() {

        // Assigned before super.onCreate() so getInstance() already returns this object during the
        // rest of startup.
        instance = this;

        super.onCreate();

        // Only the main app process initializes the managers below.
        ActivityManager.RunningAppProcessInfo info = getProcessInfo();
        // The fallback info from getProcessInfo has a null processName, which makes this false and
        // leaves capi and configuration unset.
        final boolean isAppProcess = getPackageName().equals(info.processName);

        Logger.logDebug("VerveApplication - onCreate - Process: " + info.processName + ", PID: " + info.pid);

        // Builds whose package starts with this prefix also initialize the Tumivut logger with
        // logging mode on, in every process.
        if(getPackageName().startsWith("com.vervewireless.droid.qa")) {
            // QA builds log to the Tumivut logger
            Map<String, Object> attrs = new HashMap<>();
            attrs.put("logging.mode.enabled", true);
            Tumivut.init(getApplicationContext(), "YOUR_TUMIVUT_APP_ID", attrs);
        }

        if(isAppProcess) {

            Logger.logDebug((VerveUtils.isTablet() ? "device is TABLET" : "device is PHONE"));

            capi = new ContentApiManager(this);

            configuration = new Configuration();

            try {

                configuration.load();

                capi.initPageviewHandlers(configuration);

                capi.initVideoPlayHandlers(configuration);

            } catch (IOException e) {

                // A configuration that fails to load stops app startup with an unchecked
                // exception.
                throw new IllegalStateException("Invalid configuration");
            }

            // Needs capi, so it must come after the manager is created; it returns the location
            // stored by SettingsManager, which can be null.
            Location location = getLastLocation();

            if(location != null){
                // Set the location in advance for Content API
                capi.setLocation(location);
            }

            comScore.setAppContext(getApplicationContext());

            // Urban Airship settings win over Parse settings; when neither is valid, or push is
            // not configured, the components of both are disabled.
            if(VervePushUtils.isPushConfigured()){

                if(VervePushUtils.isUAPushConfigValid()){

                    VervePushUtils.setParsePushComponentsEnabled(this, false);

                    takeOffUAirship();
                }
                else if(VervePushUtils.isParsePushConfigValid()){

                    VervePushUtils.setUAComponentsEnabled(this, false);
                    VervePushUtils.setParsePushComponentsEnabled(this, true);

                    VervePushUtils.initParsePush(this);
                } else {

                    VervePushUtils.setUAComponentsEnabled(this, false);
                    VervePushUtils.setParsePushComponentsEnabled(this, false);
                }

            } else {

                VervePushUtils.setUAComponentsEnabled(this, false);
                VervePushUtils.setParsePushComponentsEnabled(this, false);
            }
        }
    }

    /**
     * Matches this process by PID; when no entry matches, returns an empty info object instead of
     * null.
     */
    private ActivityManager.RunningAppProcessInfo getProcessInfo() {

        ActivityManager actMgr = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = actMgr.getRunningAppProcesses();

        for(ActivityManager.RunningAppProcessInfo info : appList) {

            if(info.pid == Process.myPid()) {

                return info;
            }
        }

        return new ActivityManager.RunningAppProcessInfo();
    }

    public boolean isInForeground() {

        return appState == AppState.IN_FOREGROUND;
    }

    public boolean isPausedForSplashAd() {

        return isPausedForSplashAd;
    }

    public void setPausedForSplashAd(boolean isPausedForSplashAd) {

        this.isPausedForSplashAd = isPausedForSplashAd;
    }

    public boolean isPausedForInterstitialAd() {

        return isPausedForInterstitialAd;
    }

    public void setPausedForInterstitialAd(boolean isPausedForInterstitialAd) {

        this.isPausedForInterstitialAd = isPausedForInterstitialAd;
    }

    public int getLastActivityInForegroundHash() {

        return lastActivityInForegroundHash;
    }

    public void setLastActivityInForegroundHash(int lastActivityInForegroundHash) {

        this.lastActivityInForegroundHash = lastActivityInForegroundHash;
    }

    /**
     * Acts only on a real change of state. For example, with splashAdLast at 1,000,000 ms, the
     * current time at 2,900,000 ms and an interval of 1,800,000, the difference of 1,900,000 is
     * greater than the interval, so moving from IN_BACKGROUND to IN_FOREGROUND launches
     * SplashAdActivity from the given activity.
     */
    public void setAppState(AppState newState, Activity activity) {

        if(appState != newState){

            AppState prevState = appState;

            appState = newState;

            Logger.logDebug("App is changing state: " + prevState.toString() + " -> " + newState.toString());

            if(appState != AppState.START){

                if(appState == AppState.IN_FOREGROUND){

                    startLocationUpdateForVervePageViewHandler();

                    // Also skipped when the content API reports the hierarchy as obsolete.
                    if(prevState == AppState.IN_BACKGROUND && !capi.isHierarchyObsolete()){

                        long splashAdLastTimestamp = SettingsManager.getInstance().getSplashAdLast();
                        long currentTimestamp = new Date().getTime();
                        long difference = currentTimestamp - splashAdLastTimestamp;

                        if(capi.isSplashAdActive() && difference > capi.getSplashAdInterval()){

                            Intent intent = new Intent(activity, SplashAdActivity.class);
                            activity.startActivity(intent);
                        }
                    }

                } else {
                    // Covers IN_BACKGROUND, the external-activity state and STOP; onFinishing
                    // passes a null activity, which is safe only because this branch never uses
                    // it.
                    stopLocationUpdateForVervePageViewHandler();
                }
            }
        }
    }

    public void onFinishing(){

        Logger.logDebug("Root activity is finishing!");

        setAppState(AppState.STOP, null);
    }

    public void takeOffUAirship() {
        AirshipConfigOptions options = new AirshipConfigOptions();
        // Both keys default to empty strings when the resources are missing.
        options.productionAppKey = VerveAppConfig.getString("ua_key", "");
        options.productionAppSecret = VerveAppConfig.getString("ua_secret", "");
        UAirship.takeOff(this, options, new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                // Records success and calls any pending listener, then clears it so that listener
                // runs at most once.
                uaTakeOffSuccess = true;
                if (takeOffListener != null) {
                    takeOffListener.takeOffSuccess();
                    takeOffListener = null;
                }
            }
        });
    }

    /**
     * Check if Urban Airship take off was done successfully.
     *
     * @param listener can be used as a callback when this method returns 'false'.
     * @return 'true' if UA take off was done, 'false' otherwise.
     */
    public boolean isUAirshipTakeOffSuccess(UrbanAirshipTakeOffListener listener){

        // Only one listener is kept: another call while take-off is pending replaces the earlier
        // listener.
        if(!uaTakeOffSuccess){

            takeOffListener = listener;
        }

        return uaTakeOffSuccess;
    }

    public Location getLastLocation(){

        Location location = null;

        // A non-null fix from this request is saved, pushed to capi and marks the weather as
        // needing a refresh. The return value is read from SettingsManager right after the
        // request, so if the callback comes later the previous fix is returned.
        capi.getAdApi().requestLocation(new LocationGetListener(){
            @Override
            public void onLocationRequestFinished(Location location) {
                if(location != null){
                    SettingsManager.getInstance().setLastLocation(location);

                    capi.setLocation(location);

                    isWsiWeatherRefreshNeeded = true;
                }
            }
        });

        location = SettingsManager.getInstance().getLastLocation();

        return location;
    }

    private void startLocationUpdateForVervePageViewHandler(){

        getLastLocation();

        startPeriodicalRequest();
    }

    private void startPeriodicalRequest(){

        // Cancels any earlier schedule first, so at most one refresh is pending; the first refresh
        // then runs 900,000 ms after this call.
        cancelLocationPageViewHandlers();

        locationPageViewHandler = new Handler();
        locationPageViewRunnable = new LocationPageViewRunnable();

        locationPageViewHandler.postDelayed(locationPageViewRunnable, LOCATION_MIN_TIME);
    }

    private void stopLocationUpdateForVervePageViewHandler(){

        cancelLocationPageViewHandlers();
    }

    /**
     * Marks the runnable cancelled as well as removing it, so an instance that still runs skips
     * its work.
     */
    private void cancelLocationPageViewHandlers(){

        if(locationPageViewHandler != null){

            if(locationPageViewRunnable != null){

                locationPageViewRunnable.cancel();
                locationPageViewHandler.removeCallbacks(locationPageViewRunnable);
                locationPageViewRunnable = null;
            }

            locationPageViewHandler = null;
        }
    }

    public boolean isWsiWeatherRefreshNeeded(){

        return isWsiWeatherRefreshNeeded;
    }

    /**
     * Each run asks for the location again and re-arms a fresh runnable, repeating every
     * LOCATION_MIN_TIME until cancelled.
     */
    private class LocationPageViewRunnable implements Runnable {

        /**
         * volatile so the cancel flag set through cancel() is seen by run().
         */
        private volatile boolean running = true;

        public void run(){

            if(running){
                // Goes back through startPeriodicalRequest, which cancels this instance and posts
                // a new one, so refreshes repeat every 15 minutes until cancelled.
                startLocationUpdateForVervePageViewHandler();
            }
        }

        public void cancel(){
            running = false;
        }
    }
}
