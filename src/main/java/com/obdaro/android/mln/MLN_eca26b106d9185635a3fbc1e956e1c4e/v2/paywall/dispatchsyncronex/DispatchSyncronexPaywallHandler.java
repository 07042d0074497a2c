/*
 * Decides content access through a Syncronex `PayMeterClient` that is created lazily and kept in a
 * static field, shared by every handler instance. `authorizeContent` reads a paywall category from
 * the item's annotation object and settles free and login-required cases locally. Otherwise it
 * asks the pay meter, passing a decoded authorization URL, and turns the delegate's callbacks into
 * listener calls. Sign-in goes through an intent for the login activity, prefilled with the last
 * username, and logout clears the client and reports success at once. `init` must store the
 * context before `authorizeContent` or `getLoginIntent` run, since both pass it on.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.dispatchsyncronex;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallLogoutListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallUtils;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.syncronex.SyncronexLoginActivity;
import com.syncronex.PayMeterLib.PMErr;
import com.syncronex.PayMeterLib.PayMeterAgent;
import com.syncronex.PayMeterLib.PayMeterClient;
import com.syncronex.PayMeterLib.PayMeterDelegate;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.JsObject;
import com.vervewireless.capi.JsParam;

import java.io.Serializable;

import org.json.JSONObject;

public class DispatchSyncronexPaywallHandler extends PaywallHandler {

    /**
     * Category value that lets a premium item through without a check. It is compared after
     * upper-casing, so "native_free" matches too.
     */
    private static final String NATIVE_FREE = "NATIVE_FREE";
    /**
     * Set by `init` and cleared by `deInit`.
     */
    private Context context;

    /**
     * One client per process, made on the first `getPayMeterClient` call and never replaced, so it
     * outlives any handler instance.
     */
    private static PayMeterClient syncronexClient;

    private static final String CLIENT_INFO_TABLET = "Android Tablet";
    private static final String CLIENT_INFO_PHONE = "Android Phone";

    public static final String PARAM_AUTHORIZE_URL = "authorization_url";
    public static final String PARAM_SIGN_IN_URL = "login_url";
    public static final String PARAM_PASSWORD_URL = "forgot_my_password_url";

    /**
     * The client-info label is chosen from the device type once, at creation; later calls reuse
     * the same client.
     */
    public static PayMeterClient getPayMeterClient(){
        if(syncronexClient == null){
            syncronexClient = new PayMeterClient(VerveApplication.getInstance().getApplicationContext(), VerveUtils.isTablet() ? CLIENT_INFO_TABLET : CLIENT_INFO_PHONE);
        }
        return syncronexClient;
    }

    /**
     * Returns the three chained-parameter keys in a new array on each call.
     */
    public static String[] getParameters() {
        final String[] params = {PARAM_AUTHORIZE_URL,
                PARAM_SIGN_IN_URL,
                PARAM_PASSWORD_URL};
        return params;
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void deInit() {
        context = null;
    }

    @Override
    public loginApproach getLoginApproach() {
        return loginApproach.USE_LOGIN_INTENT;
    }

    @Override
    public void authorizeContent(final DisplayBlock displayBlock, final ContentItem contentItem, final PaywallListener listener) {

        // `null` when the item has no annotation object or no matching key.
        final String paywallCategory = getNativePaywallCategory(contentItem);

        // Premium items whose category is empty or `NATIVE_FREE` succeed at once. A non-premium
        // item tagged "native_free" skips this branch, has a non-empty category, and is sent to
        // the pay meter below.
        if (contentItem.isPremium() && isFreeView(paywallCategory)) {
            listener.onAuthorizeContentSuccess();
            return;
        }

        // Pay meter is the underlying type of the paywall, paywall category is the
        // content id of the pay meter content, no paywall category means it is free content
        if (TextUtils.isEmpty(paywallCategory))
            listener.onAuthorizeContentSuccess();
        else if (contentItem.isPremium() && TextUtils.isEmpty(getUserId())) {
            // Premium content with a category and no signed-in user asks for login without
            // contacting the pay meter. Non-premium content with a category goes to the meter even
            // when signed out.
            listener.onRequiresLogin();
        } else {
            // Resolved using the context stored by `init`, then decoded before it is handed to the
            // client.
            String url = PaywallUtils.getPaywallChainedParameterValue(context, PARAM_AUTHORIZE_URL);

            url = VerveUtils.getDecodedUrl(url);

            // Three outcomes grant access: authorized, offline authorized and warning. A warning
            // does not block the content.
            getPayMeterClient().authorizeContent(paywallCategory, url, new PayMeterDelegate() {
                @Override
                public void payMeterContentAuthorized(PayMeterAgent paywallAgent, JSONObject paywallResponse) {
                    Logger.logDebug("dispatch-syncronex - authorize content - payMeterContentAuthorized");
                    listener.onAuthorizeContentSuccess();
                }

                @Override
                public void payMeterOffLineAccessAuthorized(String contentID) {
                    Logger.logDebug("dispatch-syncronex - authorize content - payMeterOffLineAccessAuthorized");
                    listener.onAuthorizeContentSuccess();
                }

                @Override
                public void payMeterWarning(PayMeterAgent paywallAgent, JSONObject paywallResponse) {
                    Logger.logDebug("dispatch-syncronex - authorize content - payMeterWarning");
                    listener.onAuthorizeContentSuccess();
                }

                // The login callbacks carry no meaning for an authorization request. Sign-in is
                // done through `getLoginIntent` instead.
                @Override
                public void payMeterLoginSuccess(PayMeterAgent paywallAgent, JSONObject paywallResponse) {
                    // ignore
                }

                @Override
                public void payMeterLoginFailed(PayMeterAgent paywallAgent, PMErr paywallError) {
                    // ignore
                }

                @Override
                public void payMeterRequiresLogin(PayMeterAgent paywallAgent, JSONObject paywallResponse) {
                    Logger.logDebug("dispatch-syncronex - authorize content - payMeterRequiresLogin");
                    listener.onRequiresLogin();
                }

                // The pay meter error text becomes the message of the exception passed to the
                // listener.
                @Override
                public void payMeterFailed(PayMeterAgent paywallAgent, PMErr paywallError) {
                    Logger.logDebug("dispatch-syncronex - authorize content - payMeterFailed: " + paywallError.toString());
                    listener.onAuthorizeContentFailed(new IllegalStateException(paywallError.toString()));
                }
            });
        }
    }

    /**
     * Always fails, because `getLoginApproach` tells callers to use `getLoginIntent`.
     */
    @Override
    public void login(PaywallListener listener) {
        listener.onLoginFailed(new IllegalStateException("login failed! use getLoginIntent for DispatchSyncronexPaywallHandler"));
    }

    @Override
    public Intent getLoginIntent() {
        // Prefills the login screen with the username the client last held.
        final String lastUserName = getPayMeterClient().getUsername();
        return SyncronexLoginActivity.createDispatchSyncronexIntent(lastUserName, context);
    }

    /**
     * Whether the user counts as signed in is judged by the client's user ID, but the value
     * returned is the username. For example, an empty ID gives `null` even when a username is
     * stored.
     */
    @Override
    public String getUserId() {

        return !TextUtils.isEmpty(getPayMeterClient().getUserID()) ? getPayMeterClient().getUsername() : null;
    }

    @Override
    public boolean isLogoutEnabled() {
        return true;
    }

    /**
     * Success is reported right after the client's `logout` returns, with no failure path.
     */
    @Override
    public void logout(final PaywallLogoutListener listener) {
        getPayMeterClient().logout();

        if (listener != null)
            listener.onLogoutSuccess();
    }

    /**
     * An empty category is treated as free as well as `NATIVE_FREE`.
     */
    private boolean isFreeView(final String category) {
        return TextUtils.isEmpty(category) || NATIVE_FREE.equals(category.toUpperCase());
    }

    private String getNativePaywallCategory(final ContentItem contentItem) {
        return extractValue(contentItem, "nativepaywallcategory");
    }

    /**
     * Scans the annotation members in order and returns the value of the first `JsParam` whose key
     * matches exactly (case-sensitive). Members of other types are skipped, and `null` is returned
     * when nothing matches.
     */
    private String extractValue(final ContentItem contentItem, final String key) {
        String result = null;
        final JsObject annotateObject = contentItem.getAdCelAnnotateObject();
        if (annotateObject != null) {
            for (Serializable prop : annotateObject.getMembers()) {
                if (prop instanceof JsParam) {
                    final JsParam param = (JsParam) prop;
                    if (param.getKey().equals(key)) {
                        result = param.getValue();
                        break;
                    }
                }
            }
        }
        return result;
    }
}
