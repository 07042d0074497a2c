/*
 * RelativeLayout that swallows every touch while disabled, so neither it nor its children react;
 * AnimRelativeLayout disables its outgoing child during a switch.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class AnimChildRelativeLayout extends RelativeLayout {

	public AnimChildRelativeLayout(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnimChildRelativeLayout(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimChildRelativeLayout(final Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// Returning true marks the event as handled without passing it down to the children.
		if (!isEnabled()) {
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}
}
