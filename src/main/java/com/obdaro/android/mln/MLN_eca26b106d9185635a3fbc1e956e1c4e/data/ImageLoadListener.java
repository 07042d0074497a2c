/*
 * Callbacks for image loads, keyed by item index: success passes the drawable, failure passes the
 * error.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.data;

import android.graphics.drawable.Drawable;

public interface ImageLoadListener {

  void onImageLoaded(String itemIdx, Drawable img);

	void onImageLoadFailed(String itemIdx, Throwable e);
}
