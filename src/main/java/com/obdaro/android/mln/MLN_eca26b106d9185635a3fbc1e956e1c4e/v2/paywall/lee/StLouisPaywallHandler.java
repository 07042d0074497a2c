/*
 * Splits the work between two services: authorizeContent asks the pay meter client of
 * DispatchSyncronexPaywallHandler about each item and reuses the listener mapping of
 * SyncronexPaywallHandler, while login, getUserId, logout and deInit use the Paywall object built
 * in init. init must therefore run first, and with a FragmentActivity, or its cast throws
 * ClassCastException.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.lee;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallLogoutListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.dispatchsyncronex.DispatchSyncronexPaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.syncronex.SyncronexPaywallHandler;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

import si.inova.paywall.townnews.Paywall;

/**
 * The St. Louis paywall: the Syncronex meter (stl_paywall_syncronex_*) decides each item, and
 * readers sign in with their BLOX account (stl_paywall_blox_*). The context must be a
 * FragmentActivity.
 */
public class StLouisPaywallHandler extends PaywallHandler {

    private Paywall blox;

    @Override
    public void init(Context context) {
        blox = new Paywall((FragmentActivity) context, PaywallUtils.getPaywallParam("stl_paywall_blox_url"),
                PaywallUtils.getPaywallParam("stl_paywall_blox_key"), PaywallUtils.getPaywallParam("stl_paywall_blox_secret"));
    }

    @Override
    public void deInit() {
        // Closes any dialogs blox has open when the handler is taken down.
        blox.dismissAllDialogs();
    }

    @Override
    public void authorizeContent(DisplayBlock displayBlock, ContentItem contentItem, final PaywallListener listener) {
        if (handleIgnorePremiumContent(contentItem, listener)) {
            return;
        }
        // The parameters are joined as given, without URL encoding: url U, company C and property
        // P give U?company=C&property=P.
        String meterUrl = PaywallUtils.getPaywallParam("stl_paywall_syncronex_url") + "?company="
                + PaywallUtils.getPaywallParam("stl_paywall_syncronex_company") + "&property="
                + PaywallUtils.getPaywallParam("stl_paywall_syncronex_property");
        // Authorized, offline and warning answers become success, a required sign-in becomes
        // onRequiresLogin, and a failure becomes onAuthorizeContentFailed.
        DispatchSyncronexPaywallHandler.getPayMeterClient().authorizeContent(contentItem.getGuid(), meterUrl,
                SyncronexPaywallHandler.authorizationDelegate(listener));
    }

    /**
     * Sign-in goes through login() below, which is why getLoginIntent returns null.
     */
    @Override
    public loginApproach getLoginApproach() {
        return loginApproach.USE_LOGIN;
    }

    @Override
    public void login(final PaywallListener listener) {
        // Denied access and a failed login both end in onLoginFailed, each with its own message;
        // onLoginSuccess is the callback that reports success.
        blox.login(new Paywall.AccessCallback() {
            @Override
            public void onAccessAllowed() {
            }

            @Override
            public void onAccessDenied() {
                listener.onLoginFailed(new IllegalStateException("Access denied"));
            }

            @Override
            public void onLoginFailed() {
                listener.onLoginFailed(new IllegalStateException("login failed"));
            }

            @Override
            public void onLoginSuccess() {
                listener.onLoginSuccess();
            }
        });
    }

    @Override
    public Intent getLoginIntent() {
        return null;
    }

    @Override
    public String getUserId() {
        return blox.getUserId();
    }

    @Override
    public boolean isLogoutEnabled() {
        return true;
    }

    @Override
    public void logout(PaywallLogoutListener listener) {
        // Success goes to a non-null listener right after blox.logout(), without waiting on any
        // answer.
        blox.logout();
        if (listener != null) {
            listener.onLogoutSuccess();
        }
    }
}
