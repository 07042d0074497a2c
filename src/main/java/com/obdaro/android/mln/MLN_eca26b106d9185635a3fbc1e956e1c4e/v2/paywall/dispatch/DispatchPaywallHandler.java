/*
 * Connects the app's paywall contract to an external `Paywall` object from the
 * `eu.fiveminutes.dispatch.paywall` library. `init` reads seven configuration strings from user
 * preferences and three string resources, then builds the `Paywall` that later calls use.
 * `authorizeContent`, `getUserId`, `logout` and `deInit` all dereference that instance, so `init`
 * has to run before any of them. Login is automatic here: `login` always reports failure, and
 * `getLoginIntent` offers no screen.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.dispatch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallListener;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.PaywallLogoutListener;
import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;
import com.vervewireless.capi.UserPreferences;

import eu.fiveminutes.dispatch.paywall.AccessCallback;
import eu.fiveminutes.dispatch.paywall.ErrorCode;
import eu.fiveminutes.dispatch.paywall.LogoutCallback;
import eu.fiveminutes.dispatch.paywall.Paywall;

public class DispatchPaywallHandler extends PaywallHandler {

    /**
     * Preference keys read in `init`. Each value is fetched with an empty-string default and then
     * trimmed before it reaches the `Paywall` constructor.
     */
    public static final String PARAM_PRODUCT_NAME = "dispatch_pw_product_name";
    public static final String PARAM_BASE_URL = "dispatch_pw_base_url";
    public static final String PARAM_REGISTER_URL = "dispatch_pw_register_url";
    public static final String PARAM_FORGOT_PASSWORD_URL = "dispatch_pw_forgot_password_url";
    public static final String PARAM_SUBSCRIBE_URL = "dispatch_pw_subscribe_url";
    public static final String PARAM_PRIVACY_POLICY_URL = "dispatch_pw_privacy_policy_url";
    public static final String PARAM_CONTACT_SUPPORT_URL = "dispatch_pw_contact_support_url";

    /**
     * Set only by `init`. The four overrides that do not touch it are `getLoginApproach`, `login`,
     * `getLoginIntent` and `isLogoutEnabled`.
     */
    private Paywall paywall;

    /**
     * Maps the library's two access outcomes onto the listener of a single `authorizeContent`
     * call.
     */
    private final class DispatchPaywallAccessCallback implements AccessCallback {

        private final PaywallListener listener;

        private DispatchPaywallAccessCallback(PaywallListener listener) {
            this.listener = listener;
        }

        /**
         * Every denial is reported through `onLoginFailed`, not `onAuthorizeContentFailed`,
         * whatever the error code. The code itself is only written to the log.
         */
        @Override
        public void accessDenied(ErrorCode errorCode) {
            Logger.logDebug("Dispatch paywall - login canceled");
            Logger.logDebug("Dispatch paywall - errorCode: " + errorCode.name());

            listener.onLoginFailed(new IllegalStateException("login failed"));
        }

        @Override
        public void accessAllowed() {
            Logger.logDebug("Dispatch paywall - authorize content success");
            listener.onAuthorizeContentSuccess();
        }
    }

    /**
     * Builds a fresh `Paywall` on each call and replaces any earlier instance.
     */
    @Override
    public void init(Context context) {

        final UserPreferences prefs = VerveApplication.getInstance().getCAPI().getUserPreferences();
        final String product = prefs.getValue(PARAM_PRODUCT_NAME, "").trim();
        final String apiServerUrl = prefs.getValue(PARAM_BASE_URL, "").trim();
        final String registerUrl = prefs.getValue(PARAM_REGISTER_URL, "").trim();
        final String forgotPasswordUrl = prefs.getValue(PARAM_FORGOT_PASSWORD_URL, "").trim();
        final String learnMoreUrl = prefs.getValue(PARAM_SUBSCRIBE_URL, "").trim();
        final String privacyPolicyUrl = prefs.getValue(PARAM_PRIVACY_POLICY_URL, "").trim();
        final String customerServiceUrl = prefs.getValue(PARAM_CONTACT_SUPPORT_URL, "").trim();

        String loginTitle = context.getString(R.string.dispatch_pw_login_title);
        // When the dedicated title resource is empty, the app name is used as the login dialog
        // title instead.
        if (TextUtils.isEmpty(loginTitle)) {
            loginTitle = context.getString(R.string.app_name);
        }

        final String failedMessage = context.getString(R.string.dispatch_pw_login_failed_message);
        final String copyRight = context.getString(R.string.dispatch_pw_copyright);

        // The arguments are positional and their order differs from the read order above. Privacy,
        // customer service and learn-more come last, and the value of `PARAM_SUBSCRIBE_URL`
        // travels as `learnMoreUrl`. Keep this order aligned with the constructor's parameters.
        Paywall paywall = new Paywall(context, product, apiServerUrl, registerUrl, forgotPasswordUrl, privacyPolicyUrl, customerServiceUrl, learnMoreUrl, loginTitle, failedMessage, copyRight);
        this.paywall = paywall;
    }

    /**
     * Only closes open dialogs. The `Paywall` instance stays in the field.
     */
    @Override
    public void deInit() {
        paywall.dismissAllDialogs();
    }

    /**
     * `AUTO_LOGIN` tells callers that neither `login` nor `getLoginIntent` is the route to sign
     * in.
     */
    @Override
    public loginApproach getLoginApproach() {
        // auto login
        return loginApproach.AUTO_LOGIN;
    }

    /**
     * Fails synchronously on every call, because sign-in is left to the paywall's own flow.
     */
    @Override
    public void login(PaywallListener listener) {
        // auto login is used for this type of paywall
        listener.onLoginFailed(new IllegalStateException("login failed! auto login is used for DispatchPaywallHandler"));
    }

    @Override
    public void authorizeContent(DisplayBlock block, ContentItem item, PaywallListener listener) {

        // A new callback is made per call, so each access check reports only to the listener
        // passed with it.
        final DispatchPaywallAccessCallback callback = new DispatchPaywallAccessCallback(listener);
        paywall.checkAccess(callback);
    }

    /**
     * `null` because this handler has no login screen of its own.
     */
    @Override
    public Intent getLoginIntent() {
        return null;
    }

    /**
     * Reads the user ID straight from the `Paywall`.
     */
    @Override
    public String getUserId() {
        return paywall.getUserId();
    }

    @Override
    public boolean isLogoutEnabled() {
        return true;
    }

    @Override
    public void logout(final PaywallLogoutListener listener) {

        // A `null` listener is allowed. The logout still runs and its result is simply dropped.
        paywall.logout(new LogoutCallback() {
            @Override
            public void success() {
                if (listener != null)
                    listener.onLogoutSuccess();
            }

            @Override
            public void error() {
                if (listener != null)
                    listener.onLogoutFailed();
            }
        });
    }

}
