/*
 * Shows a fullscreen splash ad over a progress view, then finishes itself. onCreate flags the
 * application as paused for a splash ad and starts an ad request. The ad-ready callback, the
 * failure callback and a timeout posted on a Handler all compete; whichever runs first clears
 * waiting_for_splash_ad, and the others then do nothing. A ready ad is added to the container,
 * faded in, kept for the configured duration, faded out, and then the activity finishes. On
 * failure or timeout only the progress view fades out before the activity finishes.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads.VerveAdUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.SettingsManager;
import com.vervewireless.advert.Ad;
import com.vervewireless.advert.AdClickedListener;
import com.vervewireless.advert.FullscreenAdSize;
import com.vervewireless.advert.SplashAdListener;
import com.vervewireless.advert.SplashAdView;

import java.util.Date;

public class SplashAdActivity extends Activity {

    /**
     * True from just before the request until the first of ready, failure or timeout handles it,
     * so at most one of those three paths acts.
     */
    private boolean waiting_for_splash_ad = false;
    private SplashAdView splashAdView;
    private RelativeLayout container;
    private View progressFrameLay;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logDebug("onCreate - SplashAdActivity");

        setContentView(R.layout.splash_ad_activity);
        container = (RelativeLayout) findViewById(R.id.splashContainer);
        progressFrameLay = findViewById(R.id.progressFrameLay);

        // Read elsewhere through isPausedForSplashAd().
        VerveApplication.getInstance().setPausedForSplashAd(true);

        loadSplashAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Zero resource ids suppress the transition animation when this activity starts.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records this instance's hashCode in the application as the activity last in the
        // foreground.
        VerveApplication.getInstance().setLastActivityInForegroundHash(hashCode());
    }

    private void loadSplashAd(){

        splashAdView = new SplashAdView(SplashAdActivity.this, VerveApplication.getInstance().getCAPI().getAdApi());
        // The ad size follows the device type: TABLET on tablets, PHONE otherwise.
        splashAdView.setSplashAdSize(VerveUtils.isTablet() ? FullscreenAdSize.TABLET : FullscreenAdSize.PHONE);

        splashAdView.setAdClickedListener(new AdClickedListener(){
            @Override
            public boolean onAdClicked(Ad ad, Uri uri) {
                return true;
            }
        });

        splashAdView.setSplashAdListener(new SplashAdListener() {

            @Override
            public void onAdReady() {

                // Callbacks can arrive after the activity has begun finishing (for example after
                // the timeout path), so each handler checks isFinishing() first.
                if(!isFinishing()){

                    if (waiting_for_splash_ad) {

                        waiting_for_splash_ad = false;

                        showSplashAd();

                        Logger.logDebug("Splash ad loaded and ready for display.");

                    } else {
                        // Reached when failure or timeout already cleared the flag; the late ad is
                        // not shown.
                        Logger.logDebug("Splash ad loaded and ready for display - too late!");
                    }
                }
            }

            @Override
            public void onAdFailed() {

                if(!isFinishing()){

                    if (waiting_for_splash_ad) {

                        waiting_for_splash_ad = false;

                        Logger.logWarning("Loading splash ad failed.");

                        handleProgressFadeOut(true);
                    }
                }
            }

        });

        // Set before the request is issued, so a callback delivered during requestSplashAd() still
        // sees the wait as active.
        waiting_for_splash_ad = true;

        VerveAdUtils.requestSplashAd(splashAdView, VerveApplication.getInstance().getCAPI().getMenuHierarchy());

        // Set the splash ad response waiting timeout
        final long timeout = VerveApplication.getInstance().getCAPI().getSplashAdTimeout();

        // This runnable is never removed; after a ready or failed outcome it finds the flag false
        // and does nothing.
        Handler waitForSplashAdHandler = new Handler();

        waitForSplashAdHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if(!isFinishing()){

                    if (waiting_for_splash_ad) {

                        waiting_for_splash_ad = false;

                        Logger.logDebug("App waited " + timeout + "ms for a splash ad response. Splash ad will not be shown.");

                        handleProgressFadeOut(true);
                    }
                }
            }
        }, timeout);
    }

    private void showSplashAd(){

        if (splashAdView != null && splashAdView.isAdReady()) {

            // Stores the current time in ms as the last-shown time; VerveApplication.setAppState
            // compares against it to decide whether to launch this activity again.
            SettingsManager.getInstance().setSplashAdLast(new Date().getTime());

            container.addView(splashAdView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // Fades out the progress view without finishing, because the ad now fills the
            // container.
            handleProgressFadeOut(false);

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.splash_ad_fullscreen_fade_in);
            splashAdView.startAnimation(anim);

            Handler closeSplashAdHandler = new Handler();

            // After getSplashAdDuration() ms the ad fades out, and when that animation ends the
            // view is hidden and the activity finishes.
            closeSplashAdHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if(!isFinishing()){

                        Animation anim = AnimationUtils.loadAnimation(SplashAdActivity.this, R.anim.splash_ad_fullscreen_fade_out);
                        splashAdView.startAnimation(anim);

                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}
                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                            @Override
                            public void onAnimationEnd(Animation animation) {

                                if(!isFinishing()){

                                    splashAdView.setVisibility(View.GONE);

                                    finish();
                                }

                            }
                        });
                    }
                }
            }, (VerveApplication.getInstance().getCAPI().getSplashAdDuration()));
        } else {

            // onAdReady fired but isAdReady() is false: close the same way as on failure.
            handleProgressFadeOut(true);
        }
    }

    /**
     * Fades the progress view out and hides it when the animation ends; finishAtEnd is true on the
     * failure, timeout and not-ready paths, and false when a shown ad takes over and closes the
     * activity later.
     */
    private void handleProgressFadeOut(final boolean finishAtEnd){

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.splash_ad_fullscreen_fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {

                if(!isFinishing()){

                    progressFrameLay.setVisibility(View.GONE);

                    if(finishAtEnd){
                        finish();
                    }
                }
            }
        });

        progressFrameLay.startAnimation(anim);
    }

    private void cleanUp(){

        Logger.logDebug("cleanUp - SplashAdActivity");

        // Clears the ad view's children and drops the reference when the activity is destroyed.
        if(splashAdView != null){

            splashAdView.removeAllViews();
            splashAdView = null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logDebug("onDestroy - SplashAdActivity");

        cleanUp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back presses are consumed, so they do not close the activity while the ad is pending or
        // showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch reaching the activity itself is reported as handled.
        return true;
    }
}
