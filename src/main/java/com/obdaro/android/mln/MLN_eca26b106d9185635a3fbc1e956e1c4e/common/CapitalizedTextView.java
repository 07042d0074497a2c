package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;

/**
 * A text view that shows its text with the first letter in upper case.
 */
public class CapitalizedTextView extends TextView {

    public CapitalizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        super.setText(VerveUtils.capitalizeFirst(text));
    }
}
