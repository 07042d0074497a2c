/*
 * Chooses and configures the paywall from the "paywall" user preference. That preference is a
 * comma-separated list whose first entry names the paywall and whose later "name=value" entries
 * set options. Each checkParams call both tests a paywall and, as a side effect, parses the
 * options into static fields, which createPaywallHandler then copies onto the handler it builds.
 * Each paywall id is distinct, so at most one can match the first entry. A match also needs all of
 * that paywall's required preferences to be non-blank. A developer config flag turns the paywall
 * off in both createPaywallHandler and isPaywallConfigured.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall;

import android.content.Context;
import android.text.TextUtils;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveAppConfig;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.dispatch.DispatchPaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.dispatchsyncronex.DispatchSyncronexPaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.gristmill.GristmillPaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.lee.StLouisPaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.pressplus.PressPlusPaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.syncronex.SyncronexPaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.tecnavia.TecnaviaPaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.townnews.TownNewsPaywallHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall.wehco.WehcoPaywallHandler;
import com.vervewireless.capi.UserPreferences;

import java.util.Locale;

public class PaywallUtils {

    public static final String PAYWALL_KEY = "paywall";

    private static final String DEV_DISABLE_PAYWALL = "dev_disable_paywall";

    public static final int CODE_SHOW_PAYWALL_LOGIN = 1500;

    private static final String PARAM_PREMIUM = "premium";
    private static final String PARAM_PHOTO = "photo";
    private static final String PARAM_VIDEO = "video";
    private static final String PARAM_FREE = "free";
    private static final String PARAM_RESET = "reset";
    private static final String TRUE_STR = "1";

    private static boolean handleIsPremium;
    private static boolean showOnPhotoGallery;
    private static boolean showOnVideoGallery;
    /**
     * Stays -1 until a "free" option is parsed; a value that is not a number sets 0, not -1.
     */
    private static int freeViewsCount = -1;
    private static String reset;

    /**
     * Only Tecnavia gets early initialization here. It is skipped when the developer flag is set
     * or when Tecnavia is already initialized.
     */
    public static void initPaywall() {
        if (!VerveAppConfig.getBoolean(DEV_DISABLE_PAYWALL, false)) {
            UserPreferences userPreferences = VerveApplication.getInstance().getCAPI().getUserPreferences();
            if ((checkParams(userPreferences, Paywalls.TECNAVIA) || checkParams(userPreferences, Paywalls.TECHNAVIA)) && !TecnaviaPaywallHandler.isPaywallInitialized()) {
                TecnaviaPaywallHandler.initPaywall();
            }
        }
    }

    /**
     * Copies the statics set by the latest checkParams call. It must therefore run after the check
     * that matched, as it does in createPaywallHandler.
     */
    private static PaywallHandler getPaywallHandlerWithAdditionalParameters(PaywallHandler paywallHandler) {
        paywallHandler.setHandleIsPremium(handleIsPremium);
        paywallHandler.setShowOnPhotoGallery(showOnPhotoGallery);
        paywallHandler.setShowOnVideoGallery(showOnVideoGallery);
        paywallHandler.setFreeViewsCount(freeViewsCount);
        paywallHandler.setReset(reset);
        return paywallHandler;
    }

    /**
     * Tries the paywalls in a fixed order and builds the first match. Any paywall handler gets the
     * parsed options. The default handler is returned without them, both when the developer flag
     * is set and when nothing matches.
     */
    public static PaywallHandler createPaywallHandler() {

        UserPreferences userPreferences = VerveApplication.getInstance().getCAPI().getUserPreferences();
        if (VerveAppConfig.getBoolean(DEV_DISABLE_PAYWALL, false)) {
            return new DefaultPaywallHandler();
        } else if (checkParams(userPreferences, Paywalls.SYNCRONEX)) {
            return getPaywallHandlerWithAdditionalParameters(new SyncronexPaywallHandler());
        } else if (checkParams(userPreferences, Paywalls.TECNAVIA) || checkParams(userPreferences, Paywalls.TECHNAVIA)) {
            return getPaywallHandlerWithAdditionalParameters(new TecnaviaPaywallHandler());
        } else if (checkParams(userPreferences, Paywalls.GRISTMILL)) {
            return getPaywallHandlerWithAdditionalParameters(new GristmillPaywallHandler());
        } else if (checkParams(userPreferences, Paywalls.PRESSPLUS)) {
            return getPaywallHandlerWithAdditionalParameters(new PressPlusPaywallHandler());
        } else if (checkParams(userPreferences, Paywalls.STL)) {
            return getPaywallHandlerWithAdditionalParameters(new StLouisPaywallHandler());
        } else if (checkParams(userPreferences, Paywalls.WEHCO)) {
            return getPaywallHandlerWithAdditionalParameters(new WehcoPaywallHandler());
        } else if (checkParams(userPreferences, Paywalls.DISPATCH)) {
            return getPaywallHandlerWithAdditionalParameters(new DispatchPaywallHandler());
        } else if (checkParams(userPreferences, Paywalls.TOWNNEWS)) {
            return getPaywallHandlerWithAdditionalParameters(new TownNewsPaywallHandler());
        } else if (checkParams(userPreferences, Paywalls.DISPATCH_SYNCRONEX)) {
            return getPaywallHandlerWithAdditionalParameters(new DispatchSyncronexPaywallHandler());
        } else {
            return new DefaultPaywallHandler();
        }
    }

    /**
     * Example: "Syncronex, premium=1, free=5" is lowercased and split into
     * ["syncronex","premium=1","free=5"]. The options set handleIsPremium true and freeViewsCount
     * 5. SYNCRONEX then matches only if its three URL preferences are all non-blank. Lowercasing
     * applies to the whole value, option values included. An empty preference gives the id "",
     * which matches no paywall.
     */
    private static boolean checkParams(UserPreferences userPreferences, Paywalls paywall) {
        boolean paywallEnabled = false;
        String paywallKeys = userPreferences.getValue(PAYWALL_KEY, "").toLowerCase(Locale.getDefault());
        String[] paywallArray = paywallKeys.split("\\s*,\\s*");
        if (paywallArray.length > 0) {
            paywallKeys = paywallArray[0];
            // Options are parsed on every call, even when the id does not match. An option absent
            // from the list keeps whatever value an earlier parse left.
            handleAdditionalParams(paywallArray);
        }

        if (paywallKeys.equals(paywall.getPaywallId())) {
            paywallEnabled = true;
            for (String key : paywall.getParams()) {
                if (!checkParam(userPreferences, key)) {
                    paywallEnabled = false;
                    break;
                }
            }
            // For the town-news and dispatch-syncronex paywalls, missing top-level preferences can
            // instead be supplied as non-blank "name=value" entries in the paywall list itself.
            // The names come from that handler's getParameters.
            if (!paywallEnabled) {
                if (Paywalls.TOWNNEWS.getPaywallId().equals(paywall.getPaywallId())) {
                    paywallEnabled = PaywallHandler.checkPaywallConfigParams(paywallArray, TownNewsPaywallHandler.getParameters());
                } else if (Paywalls.DISPATCH_SYNCRONEX.getPaywallId().equals(paywall.getPaywallId())) {
                    paywallEnabled = PaywallHandler.checkPaywallConfigParams(paywallArray, DispatchSyncronexPaywallHandler.getParameters());
                }
            }
        }

        return paywallEnabled;
    }

    /**
     * Entries that do not split into exactly two parts are ignored, including the id entry and
     * "a=b=c". Unknown names are ignored too. Flags are true only for the exact value "1", so
     * "premium=true" sets handleIsPremium false.
     */
    private static void handleAdditionalParams(String[] paywallArray) {
        for (String v : paywallArray) {
            String[] p = v.split("\\s*=\\s*");
            if (p.length == 2) {
                final String paramKey = p[0];
                final String paramVal = p[1];
                if (PARAM_PREMIUM.equals(paramKey)) {
                    handleIsPremium = TRUE_STR.equals(paramVal);
                } else if (PARAM_VIDEO.equals(paramKey)) {
                    showOnVideoGallery = TRUE_STR.equals(paramVal);
                } else if (PARAM_PHOTO.equals(paramKey)) {
                    showOnPhotoGallery = TRUE_STR.equals(paramVal);
                } else if (PARAM_FREE.equals(paramKey)) {
                    // Example: "free=3" sets 3, and "free=abc" is logged and sets 0.
                    int count = 0;
                    try {
                        count = Integer.valueOf(paramVal);
                    } catch(NumberFormatException x) {
                        Logger.logDebug("NumberFormatException - PaywallUtils::handleAdditionalParams, free count value: " + p[1]);
                    }
                    freeViewsCount = count;
                } else if (PARAM_RESET.equals(p[0])) {
                    reset = paramVal;
                }
            }
        }
    }

    /**
     * A missing or whitespace-only preference counts as absent.
     */
    private static boolean checkParam(UserPreferences userPreferences, String param) {
        return userPreferences.getValue(param, "").trim().length() > 0;
    }

    /**
     * A null or empty name returns "" without reading preferences; otherwise the trimmed stored
     * value, or "" when unset.
     */
    public static String getPaywallParam(String paywallParamName) {
        if (!TextUtils.isEmpty(paywallParamName)) {
            UserPreferences userPreferences = VerveApplication.getInstance().getCAPI().getUserPreferences();
            return userPreferences.getValue(paywallParamName, "").trim();
        } else {
            return "";
        }
    }

    public static boolean getHandleIsPremium() {
        return handleIsPremium;
    }

    public static boolean getShowOnPhotoGallery() {
        return showOnPhotoGallery;
    }

    public static boolean getShowOnVideoGallery() {
        return showOnVideoGallery;
    }

    public static int getFreeViewsCount() {
        return freeViewsCount;
    }

    public static String getReset() {
        return reset;
    }

    /**
     * Uses the same order and checks as createPaywallHandler, so it returns true exactly when that
     * method would build a handler other than the default one.
     */
    public static boolean isPaywallConfigured() {
        UserPreferences userPreferences = VerveApplication.getInstance().getCAPI().getUserPreferences();
        if (VerveAppConfig.getBoolean(DEV_DISABLE_PAYWALL, false)) {
            return false;
        } else if (checkParams(userPreferences, Paywalls.SYNCRONEX)) {
            return true;
        } else if (checkParams(userPreferences, Paywalls.TECNAVIA) || checkParams(userPreferences, Paywalls.TECHNAVIA)) {
            return true;
        } else if (checkParams(userPreferences, Paywalls.GRISTMILL)) {
            return true;
        } else if (checkParams(userPreferences, Paywalls.PRESSPLUS)) {
            return true;
        } else if (checkParams(userPreferences, Paywalls.STL)) {
            return true;
        } else if (checkParams(userPreferences, Paywalls.WEHCO)) {
            return true;
        } else if (checkParams(userPreferences, Paywalls.DISPATCH)) {
            return true;
        } else if (checkParams(userPreferences, Paywalls.TOWNNEWS)) {
            return true;
        } else if (checkParams(userPreferences, Paywalls.DISPATCH_SYNCRONEX)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the trimmed value of the first entry whose lowercased name equals key, or null when
     * there is none. Unlike checkPaywallConfigParams, a blank value still counts and comes back as
     * "". Example: ["town-news","API = x "] with key "api" gives "x".
     */
    public static String getPaywallChainedParameterValue(String[] list, String key) {
        for (String v : list) {
            String[] tmpVal = v.split("\\s*=\\s*");
            if (tmpVal.length == 2 && key.equals(tmpVal[0] != null ? tmpVal[0].toLowerCase(Locale.getDefault()) : null))
                return tmpVal[1] != null ? tmpVal[1].trim() : null;
        }
        return null;
    }

    /**
     * The preference is split without lowercasing, so names still match case-insensitively but
     * values keep their case, unlike the option values parsed in checkParams.
     */
    public static String getPaywallChainedParameterValue(Context context, String parameter) {
        UserPreferences userPreferences = VerveApplication.getInstance().getCAPI().getUserPreferences();
        String[] paywallArray = userPreferences.getValue(PAYWALL_KEY, "").split("\\s*,\\s*");
        return getPaywallChainedParameterValue(paywallArray, parameter);
    }

    /**
     * Each constant pairs the id expected as the first list entry with the preference keys that
     * must all be non-blank. TECNAVIA and TECHNAVIA use different ids but need the same app id
     * key.
     */
    public static enum Paywalls {
        SYNCRONEX("syncronex", new String[] {"syncronex_authorize_url", "syncronex_sign_in_url", "syncronex_password_url"}),
        TECNAVIA("tecnavia", new String[] {"tecnavia_app_id"}),
        TECHNAVIA("technavia", new String[] {"tecnavia_app_id"}),
        GRISTMILL("gristmill", new String[] {"gristmill_paywall_app_id", "gristmill_paywall_host"}),
        PRESSPLUS("pressplus", new String[] {"pressplus_zoneuuid"}),
        STL("stl", new String[] {"stl_paywall_syncronex_url", "stl_paywall_syncronex_company", "stl_paywall_syncronex_property", "stl_paywall_blox_url", "stl_paywall_blox_key", "stl_paywall_blox_secret"}),
        WEHCO("wehco", new String[] {"wehco_authentication_url", "wehco_registration_url", "wehco_pub_group", "wehco_free_page_views"}),
        DISPATCH("dispatch", new String[] {"dispatch_pw_base_url", "dispatch_pw_register_url", "dispatch_pw_forgot_password_url", "dispatch_pw_contact_support_url", "dispatch_pw_privacy_policy_url", "dispatch_pw_subscribe_url", "dispatch_pw_product_name"}),
        TOWNNEWS("town-news", new String[] {"api", "key", "secret"}),
        DISPATCH_SYNCRONEX("dispatch-syncronex", new String[] {"authorization_url", "login_url", "forgot_my_password_url"});

        private String paywallId;
        private String[] params;

        Paywalls(String paywallId, String[] params) {
            this.paywallId = paywallId;
            this.params = params;
        }

        public String getPaywallId() {
            return paywallId;
        }

        public String[] getParams() {
            return params;
        }
    }
}
