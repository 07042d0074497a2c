/*
 * Reads configuration values from Android resources by name at run time, through the application's
 * context. getIdentifier returns 0 for an unknown name; for strings and booleans the lookup
 * exception that follows is caught and the caller's default is returned, while getStringArray
 * returns null instead. getAppRegKey puts an optional tablet-specific key over the generic one.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

public class VerveAppConfig {

    public static String getString(final String id, String defaultValue) {

        final Context context = VerveApplication.getInstance().getApplicationContext();

        String str;

        try {

            str = context.getResources().getString(context.getResources().getIdentifier(id, "string", context.getPackageName()));

            // An empty resource string is treated like a missing one.
            if (TextUtils.isEmpty(str)) {

                str = defaultValue;
            }

        } catch (Exception e) {

            str = defaultValue;
        }

        return str;
    }

    public static boolean getBoolean(final String id, boolean defaultValue) {

        final Context context = VerveApplication.getInstance().getApplicationContext();

        boolean bool;

        try {

            bool = context.getResources().getBoolean(context.getResources().getIdentifier(id, "bool", context.getPackageName()));

        } catch (Exception e) {

            bool = defaultValue;
        }

        return bool;
    }

    public static String[] getStringArray(final String id) {

        final Context context = VerveApplication.getInstance().getApplicationContext();
        final Resources res = context.getResources();

        int resId = res.getIdentifier(id, "array", context.getPackageName());

        if (resId == 0) {

            return null;

        } else {

            return res.getStringArray(resId);
        }
    }

    public static String getAppRegKey(){

        String app_reg_key = getString("app_reg_key", "");
        // Defaults to app_reg_key, so a tablet with no separate entry keeps the generic key.
        // Because empty values also fall back, the length check fails only when app_reg_key itself
        // is empty.
        String tablet_hierarchy_identifier = getString("tablet_hierarchy_identifier", app_reg_key);

        if(VerveUtils.isTablet() && tablet_hierarchy_identifier.length() > 0){
            app_reg_key = tablet_hierarchy_identifier;
        }

        return app_reg_key;
    }

    public static String getAppRegVersion(){

        return getString("app_reg_version", "");
    }
}
