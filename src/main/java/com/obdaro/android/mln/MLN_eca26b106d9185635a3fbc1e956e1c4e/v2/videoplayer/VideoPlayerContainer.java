/*
 * Relative layout that lets an optional handler see each touch before the normal dispatch. If the
 * handler returns true, the event counts as consumed and the children never get it; with no
 * handler or a false return, touches are dispatched as usual.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

class VideoPlayerContainer extends RelativeLayout {

	/**
	 * Null by default; setClickHandler may replace it or clear it with null at any time.
	 */
	private VideoPlayerContainerClickHandler clickHandler;

	/**
	 * Returning true from dispatchTouchEvent claims the event for the container.
	 */
	interface VideoPlayerContainerClickHandler {

		public boolean dispatchTouchEvent(MotionEvent ev);
	}

	public VideoPlayerContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

	public VideoPlayerContainer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoPlayerContainer(final Context context) {
		super(context);
	}

	// ==============================================================================================================
	// Public methods
	// ==============================================================================================================

	public void setClickHandler(final VideoPlayerContainerClickHandler clickHandler) {
		this.clickHandler = clickHandler;
	}

	// ==============================================================================================================
	// View & Event Listener overrides
	// ==============================================================================================================

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		if (clickHandler != null && clickHandler.dispatchTouchEvent(ev)) {
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}

}
