/*
 * Uses the account id unchanged as the banner ad unit id, ignoring the display block and content
 * item. All loading is inherited.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

public class AdxGoogleBannerAdAdapter extends AbstractGoogleBannerAdAdapter {

	public AdxGoogleBannerAdAdapter(String account_id) {
		super(account_id);
	}

	@Override
	protected String getAdUnitId(DisplayBlock displayBlock, ContentItem contentItem) {
		return account_id;
	}
	
}
