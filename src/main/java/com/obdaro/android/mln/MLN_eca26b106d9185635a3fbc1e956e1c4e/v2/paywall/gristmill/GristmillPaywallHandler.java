/*
 * Adapts a GristmillPaywall object to the access and sign-in questions of GrantingPaywallHandler,
 * passing each library callback's result unchanged into the Answer so the base class does the
 * logging and the listener calls. init must run before any other method, because all of them use
 * the object it creates.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.gristmill;

import android.content.Context;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.GrantingPaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallUtils;

import com.gristmill.paywall.GristmillPaywall;

/**
 * The Gristmill paywall for the app id and host of the user preferences.
 */
public class GristmillPaywallHandler extends GrantingPaywallHandler {

    private GristmillPaywall paywall;

    public GristmillPaywallHandler() {
        super("gristmill");
    }

    @Override
    public void init(Context context) {
        // The app id and host are read at the moment init runs, and calling init again builds a
        // new object in place of the old one.
        paywall = new GristmillPaywall(context, PaywallUtils.getPaywallParam("gristmill_paywall_app_id"), PaywallUtils.getPaywallParam("gristmill_paywall_host"));
    }

    @Override
    protected void checkAccess(String contentId, final Answer answer) {
        paywall.checkAccess(contentId, new GristmillPaywall.Callback() {
            @Override
            public void onResult(boolean granted) {
                answer.onResult(granted);
            }
        });
    }

    @Override
    protected void signIn(final Answer answer) {
        paywall.login(new GristmillPaywall.Callback() {
            @Override
            public void onResult(boolean granted) {
                answer.onResult(granted);
            }
        });
    }

    @Override
    protected void signOut() {
        paywall.logout();
    }

    @Override
    public String getUserId() {
        return paywall.getUserId();
    }
}
