/*
 * Paywall handler that lets all content through. Authorization and login report success to the
 * listener at once, login is automatic, there is no login intent or user id, and logout is
 * disabled and does nothing.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall;

import android.content.Context;
import android.content.Intent;

import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

public class DefaultPaywallHandler extends PaywallHandler {

	@Override
	public void init(Context context) {}

	@Override
	public void deInit() {}

	@Override
	public void authorizeContent(DisplayBlock displayBlock, ContentItem contentItem, PaywallListener paywallListener) {
		// Succeeds without looking at premium status or free view counts, so every item is shown.
		paywallListener.onAuthorizeContentSuccess();
	}

	@Override
	public loginApproach getLoginApproach() {
		return loginApproach.AUTO_LOGIN;
	}

	@Override
	public void login(PaywallListener paywallListener) {
		paywallListener.onLoginSuccess();
	}

	@Override
	public Intent getLoginIntent() {
		return null;
	}

	@Override
	public String getUserId() {
		return null;
	}

	@Override
	public boolean isLogoutEnabled() {
		return false;
	}

	@Override
	public void logout(PaywallLogoutListener paywallLogoutListener) {}
}
