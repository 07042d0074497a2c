package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A panel on a see-through dark background, for captions over images.
 */
public class TransparentPanel extends LinearLayout {

    public TransparentPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
    }
}
