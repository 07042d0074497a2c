package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall;

/**
 * Callbacks for authorizing content and for login.
 */
public interface PaywallListener {
	/**
	 * authorizing the content succeeded
	 */
	void onAuthorizeContentSuccess();

	/**
	 * Authorizing the content failed
	 */
	void onAuthorizeContentFailed(Exception exception);

	void onRequiresLogin();

	void onLoginSuccess();

	void onLoginFailed(Exception exception);
}
