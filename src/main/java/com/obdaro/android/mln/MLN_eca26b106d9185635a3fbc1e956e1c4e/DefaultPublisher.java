/*
 * Maps a Uri to a fragment by naming convention and builds that fragment reflectively. It offers
 * no extra settings views, and its reset does nothing.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.fragments.VerveFragment;

import java.util.Collections;
import java.util.List;

public class DefaultPublisher implements Publisher {

	@Override
	public VerveFragment getFragmentFor(Uri uri) {
		// For the path /news/top the name becomes this package plus NewsTopFragment: each segment
		// gets an upper-case first letter, and the segments are joined with no separator.
		StringBuilder clazzName = new StringBuilder(this.getClass().getPackage().getName());
		clazzName.append(".");
		for (String frag : uri.getPathSegments()) {
			// Empty segments are skipped, since charAt(0) would throw on them.
			if (frag.length() >= 1) {
				clazzName.append(Character.toUpperCase(frag.charAt(0))).append(frag.substring(1));
			}
		}
		clazzName.append("Fragment");

		Logger.logDebug("Looking for fragment:" + clazzName + ", for Uri:" + uri);
		VerveFragment customFragment = null;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends VerveFragment> clazz = (Class<? extends VerveFragment>) Class.forName(clazzName.toString());
			customFragment = clazz.newInstance();
		} catch (Exception ex) {
			Logger.logWarning("Could not create custom fragment. Missing publisher customization?", ex);
		}
		return customFragment;
	}

	@Override
	public List<View> getPublisherSpecificSettings(Context context) {
		return Collections.emptyList();
	}

	@Override
	public void resetPublisherSpecificSettings() {
		
	}
	
}
