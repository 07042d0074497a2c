/*
 * Adapts an external Paywall object to the app's PaywallHandler contract using automatic login.
 * init reads the comma-separated "paywall" user preference, pulls the api, key and secret values
 * out of it, and builds the Paywall around the hosting activity. The other overridden methods that
 * use the paywall delegate to that instance, so init must run before authorizeContent, getUserId,
 * logout or deInit. Authorization results come back through an inner callback, which forwards each
 * outcome to the PaywallListener that was passed in.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.townnews;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallLogoutListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallUtils;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

import si.inova.paywall.townnews.Paywall;

public class TownNewsPaywallHandler extends PaywallHandler {

    /**
     * Names of the chained parameters looked up in the paywall preference; getParameters returns
     * these same three, in api, key, secret order.
     */
    public static final String PARAM_KEY = "key";
    public static final String PARAM_API = "api";
    public static final String PARAM_SECRET = "secret";

    /**
     * Created by init and null until then, so calling a method that dereferences it before init
     * throws NullPointerException.
     */
    private Paywall paywall;

    @Override
    public void init(Context context) {
        // Splits on commas and drops any whitespace around them, so "a , b" yields "a" and "b";
        // PaywallUtils then picks each named value out of this array.
        String[] paywallTownNews = VerveApplication.getInstance().getCAPI().getUserPreferences().getValue("paywall", "").split("\\s*,\\s*");
        String api = PaywallUtils.getPaywallChainedParameterValue(paywallTownNews, PARAM_API);
        String key = PaywallUtils.getPaywallChainedParameterValue(paywallTownNews, PARAM_KEY);
        String secret = PaywallUtils.getPaywallChainedParameterValue(paywallTownNews, PARAM_SECRET);
        // The cast requires init to receive a FragmentActivity; any other Context throws
        // ClassCastException here.
        paywall = new Paywall((FragmentActivity) context, api, key, secret);
    }

    @Override
    public void deInit() {
        paywall.dismissAllDialogs();
    }

    @Override
    public void authorizeContent(final DisplayBlock displayBlock, final ContentItem contentItem, final PaywallListener listener) {
        // When the base class check returns true, the request counts as handled and no login is
        // started.
        if (handleIgnorePremiumContent(contentItem, listener)) {
            return;
        }
        // The outcome is delivered only through the callback, which can report login events and
        // access events separately.
        paywall.login(new TownNewsAccessCallback(listener));
    }

    /**
     * Turns the library's four access events into PaywallListener calls; a null listener is
     * tolerated and the event is then only logged.
     */
    private final class TownNewsAccessCallback implements Paywall.AccessCallback {
        private final PaywallListener listener;

        private TownNewsAccessCallback(PaywallListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAccessAllowed() {
            Logger.logDebug("Town-News paywall - authorize content success");
            if (listener != null) {
                listener.onAuthorizeContentSuccess();
            }
        }

        @Override
        public void onAccessDenied() {
            Logger.logDebug("Town-News paywall - access denied");
            if (listener != null) {
                listener.onAuthorizeContentFailed(new IllegalStateException("Access denied"));
            }
        }

        @Override
        public void onLoginFailed() {
            Logger.logDebug("Town-News paywall - login failed");
            if (listener != null) {
                listener.onLoginFailed(new IllegalStateException("login failed"));
            }
        }

        @Override
        public void onLoginSuccess() {
            Logger.logDebug("Town-News paywall - login success");
            if (listener != null) {
                listener.onLoginSuccess();
            }
        }
    }

    @Override
    public loginApproach getLoginApproach() {
        // With auto login, the content check itself drives login, which is why login() below never
        // succeeds.
        return loginApproach.AUTO_LOGIN;
    }

    @Override
    public void login(PaywallListener listener) {
        // Explicit login is unsupported and always fails at once; unlike the callback, this does
        // not check listener for null.
        listener.onLoginFailed(new IllegalStateException("login failed! auto login is used for DispatchPaywallHandler"));
    }

    @Override
    public Intent getLoginIntent() {
        return null;
    }

    @Override
    public String getUserId() {
        return paywall.getUserId();
    }

    @Override
    public boolean isLogoutEnabled() {
        return true;
    }

    @Override
    public void logout(PaywallLogoutListener listener) {
        // Success is reported right after the library call, without checking any result from it.
        paywall.logout();
        if (listener != null) {
            listener.onLogoutSuccess();
        }
    }

    /**
     * A new array is built on each call, so callers can change it without touching the constants.
     */
    public static String[] getParameters() {
        return new String[]{PARAM_API, PARAM_KEY, PARAM_SECRET};
    }
}
