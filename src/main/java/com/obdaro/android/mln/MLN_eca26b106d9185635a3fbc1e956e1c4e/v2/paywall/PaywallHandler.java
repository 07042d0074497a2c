/*
 * Base class for paywall handlers. Subclasses implement init, authorization, login and logout, and
 * the shared settings (premium handling, gallery flags, free view count, reset value) are pushed
 * in through the setters. handleIgnorePremiumContent lets a subclass end authorization early for
 * items that are not premium. checkPaywallConfigParams checks that required "name=value" entries
 * appear in a comma-split paywall setting.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.paywall;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

import java.util.Locale;

public abstract class PaywallHandler {

	public static enum loginApproach {
		AUTO_LOGIN,
		/** Use login(listener) */
		USE_LOGIN,
		/** Use getLoginIntent() */
		USE_LOGIN_INTENT
	}

	protected boolean handleIsPremium;

	protected boolean showOnPhotoGallery;

	protected boolean showOnVideoGallery;

	protected int freeViewsCount;

	protected String reset;

	public abstract void init(Context context);

	/**
	 * Cleanup code.
	 */
	public abstract void deInit();

	public abstract void authorizeContent(DisplayBlock displayBlock, ContentItem contentItem, PaywallListener paywallListener);

	public abstract loginApproach getLoginApproach();

	public abstract void login(PaywallListener listener);

	public abstract Intent getLoginIntent();

	public abstract String getUserId();

	public abstract boolean isLogoutEnabled();

	public abstract void logout(PaywallLogoutListener logoutListener);

	public void setHandleIsPremium(boolean handleIsPremium) {
		this.handleIsPremium = handleIsPremium;
	}

	public void setShowOnPhotoGallery(boolean showOnPhotoGallery) {
		this.showOnPhotoGallery = showOnPhotoGallery;
	}

	public void setShowOnVideoGallery(boolean showOnVideoGallery) {
		this.showOnVideoGallery = showOnVideoGallery;
	}

	public void setFreeViewsCount(int freeViewsCount) {
		this.freeViewsCount = freeViewsCount;
	}

	public void setReset(String reset) {
		this.reset = reset;
	}

	/**
	 * Returns true after reporting success when premium handling is on and the item is not
	 * premium, and the caller should then stop. It returns false in every other case, including
	 * when premium handling is off, and leaves the decision to the subclass.
	 */
	protected boolean handleIgnorePremiumContent(ContentItem contentItem, PaywallListener paywallListener) {
		if(this.handleIsPremium && !contentItem.isPremium()) {
			paywallListener.onAuthorizeContentSuccess();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "handleIsPremium: " + handleIsPremium +
				", showOnPhotoGallery: " + showOnPhotoGallery +
				", showOnVideoGallery: " + showOnVideoGallery +
				", freeViewsCount: " + freeViewsCount +
				", reset: " + reset;
	}

	/**
	 * An entry matches when splitting on "=" (spaces around it allowed) gives exactly two parts,
	 * the lowercased name equals key and the value is not blank. Example: "API = abc" matches key
	 * "api". "api=" splits into one part and fails. The key is not lowercased, so a key with
	 * capitals never matches.
	 */
	private static boolean isKeyInPresentAndValid(String[] list, String key) {
		for (String v : list) {
			String[] tmpVal = v.split("\\s*=\\s*");
			if ((tmpVal.length == 2) && (key.equals(tmpVal[0] != null ? tmpVal[0].toLowerCase(Locale.getDefault()) : null)) && (tmpVal[1] != null) && (!TextUtils.isEmpty(tmpVal[1].trim())))
				return true;
		}
		return false;
	}

	/**
	 * Null keys, or an empty keys array, pass. Otherwise every key needs its own valid entry, and
	 * the first missing one fails the check.
	 */
	public static boolean checkPaywallConfigParams(String[] paywallsParameters, String[] keys) {
		if (keys == null)
			return true;
		for (String key : keys) {
			if (!isKeyInPresentAndValid(paywallsParameters, key))
				return false;
		}
		return true;
	}
}
