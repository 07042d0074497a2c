/*
 * Builds the banner ad unit id by passing the account id, display block and content item to
 * GoogleAdUtils.generateAdUnitId. View handling comes from the base adapter.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import com.vervewireless.capi.ContentItem;
import com.vervewireless.capi.DisplayBlock;

public class DfpGoogleBannerAdAdapter extends AbstractGoogleBannerAdAdapter {

	public DfpGoogleBannerAdAdapter(String account_id) {
		super(account_id);
	}

	@Override
	protected String getAdUnitId(DisplayBlock displayBlock, ContentItem contentItem) {
		return GoogleAdUtils.generateAdUnitId(account_id, displayBlock, contentItem);
	}
	
}
