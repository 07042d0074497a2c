/*
 * Uses the account id unchanged as the interstitial ad unit id, ignoring the display block.
 * Loading and showing are inherited.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.ads;

import com.vervewireless.capi.DisplayBlock;

public class AdxGoogleInterstitialAdAdapter extends AbstractGoogleInterstitialAdAdapter {

	public AdxGoogleInterstitialAdAdapter(String account_id) {
		super(account_id);
	}

    @Override
    protected String getAdUnitId(DisplayBlock displayBlock) {
        return account_id;
    }

}
