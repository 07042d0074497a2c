/*
 * Image view that calls its listener after each non-null drawable is set, so callers learn when a
 * loaded image is shown.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that tells its listener when an image has been put in it.
 */
public class LoaderImageView extends ImageView {

    public interface LoadListener {
        void onImageLoaded();
    }

    private LoadListener loadListener;

    public LoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Clearing the image with null is not reported, and nothing is reported before a listener
        // is set.
        if (drawable != null && loadListener != null) {
            loadListener.onImageLoaded();
        }
    }
}
