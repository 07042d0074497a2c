/*
 * Callback that reports whether a paywall logout succeeded or failed.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall;

public interface PaywallLogoutListener {
	void onLogoutSuccess();
	void onLogoutFailed();
}
