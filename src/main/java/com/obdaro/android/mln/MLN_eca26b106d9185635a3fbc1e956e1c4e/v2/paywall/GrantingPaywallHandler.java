package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall;

import android.content.Intent;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

/**
 * A paywall whose service answers access and sign-in with granted or not (Gristmill, Press+,
 * Tecnavia). Free items pass when premium handling is on; for the rest the service decides, and a
 * denied item asks for a sign-in through login().
 */
public abstract class GrantingPaywallHandler extends PaywallHandler {

    /** Receives the service's answer. */
    protected interface Answer {
        void onResult(boolean granted);
    }

    /** The paywall's name, for the log. */
    private final String name;

    protected GrantingPaywallHandler(String name) {
        this.name = name;
    }

    /** Asks the service whether the item may be read. */
    protected abstract void checkAccess(String contentId, Answer answer);

    /** Asks the service to sign the reader in. */
    protected abstract void signIn(Answer answer);

    protected abstract void signOut();

    @Override
    public void deInit() {
    }

    @Override
    public void authorizeContent(DisplayBlock displayBlock, ContentItem contentItem, final PaywallListener listener) {
        if (handleIgnorePremiumContent(contentItem, listener)) {
            return;
        }
        checkAccess(contentItem.getGuid(), new Answer() {
            @Override
            public void onResult(boolean granted) {
                Logger.logDebug(name + " paywall - access " + (granted ? "granted" : "denied"));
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
        signIn(new Answer() {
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
    public boolean isLogoutEnabled() {
        return true;
    }

    @Override
    public void logout(PaywallLogoutListener listener) {
        signOut();
        if (listener != null) {
            listener.onLogoutSuccess();
        }
    }
}
