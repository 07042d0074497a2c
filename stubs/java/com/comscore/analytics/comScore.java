/* Stand-in for the comScore analytics service, whose served SDK has another API: it sends nothing. */
package com.comscore.analytics;

import android.content.Context;

public class comScore {
    public static void setAppContext(Context context) {
    }
}
