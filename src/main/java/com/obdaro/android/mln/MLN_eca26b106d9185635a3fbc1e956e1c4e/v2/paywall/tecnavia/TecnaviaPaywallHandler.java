/*
 * Has two set-up steps: the static initPaywall starts the TecnaviaPaywall library for the
 * application with the tecnavia_app_id parameter, and isPaywallInitialized reports whether that
 * has happened. init then creates this handler's own TecnaviaPaywall from the given context.
 * Access, sign-in and sign-out go to that object, and each callback passes its result unchanged to
 * the Answer of GrantingPaywallHandler.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.tecnavia;

import android.content.Context;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.GrantingPaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallUtils;

import com.tecnavia.paywall.TecnaviaPaywall;

/**
 * The Tecnavia paywall, started once for the app id of the user preferences.
 */
public class TecnaviaPaywallHandler extends GrantingPaywallHandler {

    public static boolean isPaywallInitialized() {
        return TecnaviaPaywall.isInitialized();
    }

    public static void initPaywall() {
        // Uses the application object as context, not the screen context that init receives, so
        // the set-up does not depend on any one activity.
        TecnaviaPaywall.init(VerveApplication.getInstance(),
                PaywallUtils.getPaywallParam("tecnavia_app_id"));
    }

    private TecnaviaPaywall paywall;

    public TecnaviaPaywallHandler() {
        super("tecnavia");
    }

    @Override
    public void init(Context context) {
        paywall = new TecnaviaPaywall(context);
    }

    @Override
    protected void checkAccess(String contentId, final Answer answer) {
        paywall.checkAccess(contentId, new TecnaviaPaywall.Callback() {
            @Override
            public void onResult(boolean granted) {
                answer.onResult(granted);
            }
        });
    }

    @Override
    protected void signIn(final Answer answer) {
        paywall.login(new TecnaviaPaywall.Callback() {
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
