/*
 * Answers the paywall questions through getPayMeterClient() of DispatchSyncronexPaywallHandler.
 * authorizeContent sends each item's guid to the authorize address, and the static
 * authorizationDelegate turns the meter's callbacks into PaywallListener calls, a mapping that
 * StLouisPaywallHandler reuses. Sign-in is by activity: getLoginApproach returns USE_LOGIN_INTENT,
 * login only reports failure, and getLoginIntent opens SyncronexLoginActivity prefilled with the
 * meter's last user name. The context kept by init serves only that intent.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.syncronex;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallLogoutListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.dispatchsyncronex.DispatchSyncronexPaywallHandler;
import com.syncronex.PayMeterLib.PMErr;
import com.syncronex.PayMeterLib.PayMeterAgent;
import com.syncronex.PayMeterLib.PayMeterDelegate;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

import org.json.JSONObject;

/**
 * The Syncronex pay meter, configured by the syncronex_* user preferences: the meter decides each
 * item (free items pass when premium handling is on), and sign-in is the Syncronex login screen.
 */
public class SyncronexPaywallHandler extends PaywallHandler {

    /**
     * These are parameter names read with getPaywallParam; the login activity receives these
     * addresses undecoded and decodes them itself.
     */
    public static final String PARAM_AUTHORIZE_URL = "syncronex_authorize_url";
    public static final String PARAM_SIGN_IN_URL = "syncronex_sign_in_url";
    public static final String PARAM_PASSWORD_URL = "syncronex_password_url";

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void deInit() {
        // After this, getLoginIntent has no context until init runs again.
        context = null;
    }

    @Override
    public void authorizeContent(DisplayBlock displayBlock, ContentItem contentItem, final PaywallListener listener) {
        // When handleIgnorePremiumContent returns true, the meter is not asked at all.
        if (handleIgnorePremiumContent(contentItem, listener)) {
            return;
        }
        DispatchSyncronexPaywallHandler.getPayMeterClient().authorizeContent(contentItem.getGuid(),
                PaywallUtils.getPaywallParam(PARAM_AUTHORIZE_URL), authorizationDelegate(listener));
    }

    /**
     * Reports a pay meter's answer on an item to the listener: authorized, offline access and a
     * warning all let it through; sign-in answers are not expected here.
     */
    public static PayMeterDelegate authorizationDelegate(final PaywallListener listener) {
        // A new delegate is made per call and bound to that call's listener, so concurrent
        // requests each report to their own listener.
        return new PayMeterDelegate() {
            @Override
            public void payMeterContentAuthorized(PayMeterAgent agent, JSONObject response) {
                listener.onAuthorizeContentSuccess();
            }

            @Override
            public void payMeterOffLineAccessAuthorized(String contentId) {
                listener.onAuthorizeContentSuccess();
            }

            @Override
            public void payMeterWarning(PayMeterAgent agent, JSONObject response) {
                // A warning still lets the item through, and the listener is not told of the
                // warning itself.
                listener.onAuthorizeContentSuccess();
            }

            // Sign-in answers are handled by SyncronexLoginActivity's own delegate and are ignored
            // here.
            @Override
            public void payMeterLoginSuccess(PayMeterAgent agent, JSONObject response) {
            }

            @Override
            public void payMeterLoginFailed(PayMeterAgent agent, PMErr error) {
            }

            @Override
            public void payMeterRequiresLogin(PayMeterAgent agent, JSONObject response) {
                listener.onRequiresLogin();
            }

            @Override
            public void payMeterFailed(PayMeterAgent agent, PMErr error) {
                // Failures are reported as onAuthorizeContentFailed, not onRequiresLogin, so a
                // failed meter call does not prompt a sign-in.
                Logger.logDebug("pay meter - authorize content failed: " + error);
                listener.onAuthorizeContentFailed(new IllegalStateException(error.toString()));
            }
        };
    }

    @Override
    public loginApproach getLoginApproach() {
        return loginApproach.USE_LOGIN_INTENT;
    }

    @Override
    public void login(PaywallListener listener) {
        // Without an activity this handler cannot sign in, and the failure message points the
        // caller to getLoginIntent.
        listener.onLoginFailed(new IllegalStateException("login failed! use getLoginIntent for SyncronexPaywallHandler"));
    }

    @Override
    public Intent getLoginIntent() {
        return SyncronexLoginActivity.createIntent(DispatchSyncronexPaywallHandler.getPayMeterClient().getUsername(),
                PaywallUtils.getPaywallParam(PARAM_SIGN_IN_URL), PaywallUtils.getPaywallParam(PARAM_PASSWORD_URL), context);
    }

    @Override
    public String getUserId() {
        // The reader counts as signed in only when the meter has a non-empty user id, but the
        // value returned is the user name: an empty id gives null, while an id together with name
        // N gives N.
        return !TextUtils.isEmpty(DispatchSyncronexPaywallHandler.getPayMeterClient().getUserID())
                ? DispatchSyncronexPaywallHandler.getPayMeterClient().getUsername() : null;
    }

    @Override
    public boolean isLogoutEnabled() {
        return true;
    }

    @Override
    public void logout(PaywallLogoutListener listener) {
        // Success is reported right after the client's logout call, without waiting on the meter.
        DispatchSyncronexPaywallHandler.getPayMeterClient().logout();
        if (listener != null) {
            listener.onLogoutSuccess();
        }
    }
}
