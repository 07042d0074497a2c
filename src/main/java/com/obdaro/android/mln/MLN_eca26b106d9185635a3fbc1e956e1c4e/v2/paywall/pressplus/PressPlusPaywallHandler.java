/*
 * Adapts a PressPlus object, built in init for the pressplus_zoneuuid parameter, to
 * GrantingPaywallHandler. Access and sign-in callbacks pass their result unchanged into the
 * Answer, and sign-out and the user id go straight to that object. init must run before any other
 * method, since all of them use it.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.pressplus;

import android.content.Context;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.GrantingPaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallUtils;

import com.pressplus.PressPlus;

/**
 * The Press+ paywall of the zone in the user preferences.
 */
public class PressPlusPaywallHandler extends GrantingPaywallHandler {

    private PressPlus paywall;

    public PressPlusPaywallHandler() {
        // This name only tags the base class's access log lines.
        super("pressplus");
    }

    @Override
    public void init(Context context) {
        paywall = new PressPlus(context, PaywallUtils.getPaywallParam("pressplus_zoneuuid"));
    }

    @Override
    protected void checkAccess(String contentId, final Answer answer) {
        paywall.checkAccess(contentId, new PressPlus.Callback() {
            @Override
            public void onResult(boolean granted) {
                answer.onResult(granted);
            }
        });
    }

    @Override
    protected void signIn(final Answer answer) {
        paywall.login(new PressPlus.Callback() {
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
