package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;

import java.util.Date;

/**
 * Base of the app's screens, the counterpart of VerveFragment: the lifecycle overrides are final
 * and subclasses override the onV* hooks, which run only while the content hierarchy is loaded.
 * Without it (the process was restarted) the screen goes back through the splash screen. It also
 * tells VerveApplication whether the app is in the foreground, sends the page views, watches the
 * network and runs the live streaming button.
 */
public class VerveFragmentActivity extends FragmentActivity {

    public enum TransitionAnimationStates {
        ANIMATION_NO_TRANSITION
    }

    /** Page views are sent at least this often while the app is used: 5 minutes. */
    private static final long FLUSH_REPORTS_PERIOD = 5 * 60 * 1000;

    protected LiveStreamingItemHandler liveStreamingItemHandler;

    private boolean restartRequired;
    private boolean startingExternalActivity;
    private AlertDialog postalDialog;
    private BroadcastReceiver networkStatusReceiver;
    private Boolean networkAvailable;

    protected void onVCreate(Bundle savedInstanceState) {}
    protected void onVStart() {}
    protected void onVResume(boolean resumedAfterFullscreenAd) {}
    protected void onVPause() {}
    protected void onVStop() {}
    protected void onVDestroy() {}
    protected void onVSaveInstanceState(Bundle outState) {}
    protected void onVRestoreInstanceState(Bundle savedInstanceState) {}
    protected void onVActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onNetworkStatusChanged(boolean isNetworkAvailable) {}
    public Object onGetSystemService(String name) {return null;}

    /** Screens with a live streaming button in their title bar return true. */
    protected boolean isHandlingLiveStreamingItem() {
        return false;
    }

    /** Registers again and loads the hierarchy through the splash screen, then comes back. */
    public void showSplashScreenAndReRegister(Bundle savedInstanceState) {
        startActivity(SplashActivity.createIntent(this));
        finish();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        setTheme(VerveUtils.getAppThemeRes());
        super.onCreate(savedInstanceState);
        if (TransitionAnimationStates.ANIMATION_NO_TRANSITION.name().equals(
                getIntent().getStringExtra("FragmentActivity.ApplayTransitionAnimation"))) {
            overridePendingTransition(0, 0);
        }
        restartRequired = VerveApplication.getInstance().getCAPI().isHierarchyRequired();
        if (restartRequired) {
            showSplashScreenAndReRegister(savedInstanceState);
            return;
        }
        onVCreate(savedInstanceState);
        if (isHandlingLiveStreamingItem()) {
            liveStreamingItemHandler = new LiveStreamingItemHandler(this);
            liveStreamingItemHandler.initialize(getWindow().getDecorView());
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (!restartRequired) {
            onVStart();
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        if (restartRequired) {
            return;
        }
        VerveApplication app = VerveApplication.getInstance();
        startingExternalActivity = false;
        app.setLastActivityInForegroundHash(hashCode());
        app.setAppState(VerveApplication.AppState.IN_FOREGROUND, this);

        boolean resumedAfterFullscreenAd = app.isPausedForSplashAd() || app.isPausedForInterstitialAd();
        app.setPausedForSplashAd(false);
        app.setPausedForInterstitialAd(false);

        if (new Date().getTime() - SettingsManager.getInstance().getFlushReportsLast() > FLUSH_REPORTS_PERIOD) {
            flushPageviews();
        }
        onVResume(resumedAfterFullscreenAd);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (!restartRequired) {
            onVPause();
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        if (restartRequired) {
            return;
        }
        onVStop();
        VerveApplication app = VerveApplication.getInstance();
        // Another screen of the app took over if it is the last one resumed.
        if (app.getLastActivityInForegroundHash() == hashCode() && !isChangingConfigurations()) {
            app.setAppState(startingExternalActivity
                    ? VerveApplication.AppState.IN_BACKGROUND_FOR_EXTERNAL_ACTIVITY
                    : VerveApplication.AppState.IN_BACKGROUND, this);
            flushPageviews();
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (restartRequired) {
            return;
        }
        if (postalDialog != null && postalDialog.isShowing()) {
            postalDialog.dismiss();
        }
        onVDestroy();
        if (isFinishing() && isTaskRoot()) {
            VerveApplication.getInstance().onFinishing();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!restartRequired) {
            onVSaveInstanceState(outState);
        }
    }

    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (!restartRequired) {
            onVRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!restartRequired) {
            onVActivityResult(requestCode, resultCode, data);
        }
    }

    /** The screen's own services (e.g. of a web page's video) come before the system's. */
    @Override
    public Object getSystemService(String name) {
        Object service = onGetSystemService(name);
        return service != null ? service : super.getSystemService(name);
    }

    /** Leaving for another app's screen does not count as going to the background. */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        ComponentName component = intent.resolveActivity(getPackageManager());
        startingExternalActivity = component == null || !getPackageName().equals(component.getPackageName());
        super.startActivityForResult(intent, requestCode, options);
    }

    public boolean isChangingOrientation() {
        return (getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) != 0;
    }

    public void handleLimitedAdTracking(GetLimitedAdTrackingTask.LimitedAdTrackingCallback callback) {
        new GetLimitedAdTrackingTask(this, callback).execute();
    }

    /** Shows the postal code dialog, replacing one still open. */
    public void showPostalDialog(AlertDialog dialog) {
        if (postalDialog != null && postalDialog.isShowing()) {
            postalDialog.dismiss();
        }
        postalDialog = dialog;
        postalDialog.show();
    }

    /** onNetworkStatusChanged is called whenever the connection comes or goes. */
    protected void enableNetworkStatusHandler() {
        if (networkStatusReceiver == null) {
            networkStatusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean available = VerveUtils.checkForNetworkConnectivity(context);
                    if (networkAvailable == null || networkAvailable != available) {
                        networkAvailable = available;
                        onNetworkStatusChanged(available);
                    }
                }
            };
            registerReceiver(networkStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    protected void disableNetworkStatusHandler() {
        if (networkStatusReceiver != null) {
            unregisterReceiver(networkStatusReceiver);
            networkStatusReceiver = null;
            networkAvailable = null;
        }
    }

    private void flushPageviews() {
        VerveApplication.getInstance().getCAPI().flushPageviews();
        SettingsManager.getInstance().setFlushReportsLast(new Date().getTime());
    }
}
