/*
 * Builds the interstitial ad unit id through GoogleAdUtils.generateAdUnitId from the account id
 * and display block, passing null as the content item.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import com.vervewireless.capi.DisplayBlock;

public class DfpGoogleInterstitialAdAdapter extends AbstractGoogleInterstitialAdAdapter {

	public DfpGoogleInterstitialAdAdapter(String account_id) {
		super(account_id);
	}

    @Override
    protected String getAdUnitId(DisplayBlock displayBlock) {
        return GoogleAdUtils.generateAdUnitId(account_id, displayBlock, null);
    }

}
