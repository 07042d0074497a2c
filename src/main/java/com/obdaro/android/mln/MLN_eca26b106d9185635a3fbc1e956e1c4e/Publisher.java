/*
 * Contract for the pluggable publisher that Configuration builds: it supplies a fragment for a
 * Uri, extra settings views, and a reset for those settings.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.VerveFragment;

import java.util.List;

public interface Publisher {

	VerveFragment getFragmentFor(Uri uri);

	List<View> getPublisherSpecificSettings(Context context);

	void resetPublisherSpecificSettings();
	
}
