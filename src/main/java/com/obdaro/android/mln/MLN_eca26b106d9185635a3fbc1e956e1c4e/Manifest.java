/*
 * Exposes the package-scoped C2D_MESSAGE permission name as a constant for code that needs it.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.permission.C2D_MESSAGE";
    }
}
