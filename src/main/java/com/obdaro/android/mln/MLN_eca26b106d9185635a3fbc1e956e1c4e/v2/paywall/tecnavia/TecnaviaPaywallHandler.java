package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.tecnavia;

import android.content.Context;
import android.content.Intent;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallLogoutListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallUtils;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

import com.tecnavia.paywall.TecnaviaPaywall;

/**
 * The Tecnavia paywall, started once for the app id of the user preferences. Free items pass when premium handling is on; for the rest the paywall
 * decides, and a denied item asks for a sign-in through login().
 */
public class TecnaviaPaywallHandler extends PaywallHandler {

    public static boolean isPaywallInitialized() {
        return TecnaviaPaywall.isInitialized();
    }

    public static void initPaywall() {
        TecnaviaPaywall.init(VerveApplication.getInstance(),
                PaywallUtils.getPaywallParam("tecnavia_app_id"));
    }

    private TecnaviaPaywall paywall;

    @Override
    public void init(Context context) {
        paywall = new TecnaviaPaywall(context);
    }

    @Override
    public void deInit() {
    }

    @Override
    public void authorizeContent(DisplayBlock displayBlock, ContentItem contentItem, final PaywallListener listener) {
        if (handleIgnorePremiumContent(contentItem, listener)) {
            return;
        }
        paywall.checkAccess(contentItem.getGuid(), new TecnaviaPaywall.Callback() {
            @Override
            public void onResult(boolean granted) {
                Logger.logDebug("tecnavia paywall - access " + (granted ? "granted" : "denied"));
                if (granted) {
                    listener.onAuthorizeContentSuccess();
                } else {
                    listener.onRequiresLogin();
                }
            }
        });
    }

    @Override
    public loginApproach getLoginApproach() {
        return loginApproach.USE_LOGIN;
    }

    @Override
    public void login(final PaywallListener listener) {
        paywall.login(new TecnaviaPaywall.Callback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    listener.onLoginSuccess();
                } else {
                    listener.onLoginFailed(new IllegalStateException("login failed"));
                }
            }
        });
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
        paywall.logout();
        if (listener != null) {
            listener.onLogoutSuccess();
        }
    }
}
