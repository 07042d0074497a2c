/*
 * Applies a metered-article paywall to content items. init reads the authentication and
 * registration URLs, the publication group and the free page-view count from user preferences,
 * then builds a Paywall with the matching publisher. authorizeContent asks that Paywall about each
 * article GUID and reports the answer at once, while login completion or cancellation arrives
 * later through two Runnables. Explicit login, user ids and logout are not supported, and init
 * must run before authorizeContent.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.wehco;

import android.content.Context;
import android.content.Intent;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallLogoutListener;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.UserPreferences;

import eu.fiveminutes.wehco.paywall.ArkansasDemocratGazettePublisher;
import eu.fiveminutes.wehco.paywall.Paywall;
import eu.fiveminutes.wehco.paywall.Publisher;
import eu.fiveminutes.wehco.paywall.TimesFreePressPublisher;

public class WehcoPaywallHandler extends PaywallHandler {

    /**
     * Built once in init and used only by authorizeContent.
     */
    private Paywall paywall;

    @Override
    public void init(Context context) {
        UserPreferences prefs = VerveApplication.getInstance().getCAPI().getUserPreferences();
        String wehco_authentication_url = prefs.getValue("wehco_authentication_url", "").trim();
        String wehco_registration_url = prefs.getValue("wehco_registration_url", "").trim();
        String wehco_pub_group = prefs.getValue("wehco_pub_group", "").trim();
        // Free page views given to the Paywall; 0 when the preference is absent.
        int wehco_free_page_views = prefs.getInt("wehco_free_page_views", 0);
        Publisher publisher;
        // Only the one group value checked here selects the first publisher; any other value,
        // including an empty or missing preference, falls back to the second.
        if( "arkansas_democrat_gazette".equals(wehco_pub_group) ) {
            publisher = new ArkansasDemocratGazettePublisher(wehco_authentication_url, wehco_registration_url);
        } else{
            publisher = new TimesFreePressPublisher(wehco_authentication_url, wehco_registration_url);
        }
        paywall = new Paywall(context, wehco_free_page_views, publisher);
    }

    @Override
    public void deInit() {
        // do nothing
    }

    @Override
    public void authorizeContent(final DisplayBlock displayBlock, final ContentItem contentItem, final PaywallListener listener) {
        // no guid or breaking news -> no paywall filtering
        if (contentItem.getGuid() == null) {
            listener.onAuthorizeContentSuccess();
            return;
        }
        if (displayBlock.isBreaking()) {
            listener.onAuthorizeContentSuccess();
            return;
        }
        Logger.logDebug("wehco - authorize content for article: " + contentItem.getTitle());

        // Both Runnables are handed to checkAccess for any login flow it starts, and they report
        // to the listener separately from the access result below.
        Runnable loginCompleted = new Runnable() {
            @Override
            public void run() {
                Logger.logDebug("wehco - login success");
                listener.onLoginSuccess();
            }
        };
        Runnable loginCanceled = new Runnable() {
            @Override
            public void run() {
                Logger.logDebug("wehco - login canceled");
                listener.onLoginFailed(new IllegalStateException("login failed"));
            }
        };
        // true authorizes the article at once; false reports a failure at once, and any later
        // login result reaches the listener only through the two Runnables.
        if (paywall.checkAccess(contentItem.getGuid(), loginCompleted, loginCanceled)) {
            Logger.logDebug("wehco - authorize content success");
            listener.onAuthorizeContentSuccess();
        } else {
            Logger.logDebug("wehco - authorize content failed");
            listener.onAuthorizeContentFailed(new IllegalStateException("authorize content failed"));
        }
    }

    @Override
    public loginApproach getLoginApproach() {
        // With auto login, access checks trigger login, so login() below is never the way in.
        return loginApproach.AUTO_LOGIN;
    }

    @Override
    public void login(PaywallListener listener) {
        // Always fails at once; listener is not checked for null.
        listener.onLoginFailed(new IllegalStateException("login failed! auto login is used for WehcoPaywallHandler"));
    }

    @Override
    public Intent getLoginIntent() {
        return null;
    }

    @Override
    public String getUserId() {
        // No user identity is exposed, so callers always get null.
        return null;
    }

    @Override
    public boolean isLogoutEnabled() {
        // Logout is disabled, which matches the empty logout below.
        return false;
    }

    @Override
    public void logout(PaywallLogoutListener listener) {
        // do nothing
    }
}
