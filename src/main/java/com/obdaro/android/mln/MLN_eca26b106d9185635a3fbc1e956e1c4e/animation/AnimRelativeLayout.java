/*
 * Switches between its first two children, either instantly or with paired 3D rotate animations in
 * which the incoming child turns in while the outgoing one turns out. displayedChild records which
 * index, 0 or 1, is shown. The two progress flags are set before showChild starts both animations,
 * and each is cleared by one animation's end callback. Until both clear, every show call returns
 * false, so switches never overlap. Each public show method returns true only when it started a
 * change.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;

public class AnimRelativeLayout extends RelativeLayout {
	/**
	 * Index of the shown child, 0 or 1; it changes when a switch starts, not when it ends.
	 */
	private int displayedChild = 0;
	private boolean animationInProgress = false;
	private boolean animationOutProgress = false;

	public AnimRelativeLayout(final Context context) {
		super(context);
	}

	public AnimRelativeLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimRelativeLayout(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * True from the start of an animated switch until both of its animations have ended.
	 */
	private boolean isAnimationInProgress() {
		return animationInProgress || animationOutProgress;
	}

	public boolean showFirstWithoutAnimation() {
		Logger.logDebug("AnimRelativeLayout showFirstWithoutAnimation()");

		boolean showStarted = false;

		final int numberOfChildren = getChildCount();
		// With fewer than two children, with the first child already shown, or during a switch,
		// the layout is left as it is and false is returned.
		if (numberOfChildren < 2)
			return showStarted;

		if (displayedChild == 0)
			return showStarted;

		if (isAnimationInProgress())
			return showStarted;

		displayedChild = 0;

		// Only children 0 and 1 are touched; the shown child is enabled, but the hidden one keeps
		// its enabled state.
		View visibleV = getChildAt(0);
		visibleV.setVisibility(VISIBLE);
		visibleV.setEnabled(true);

		View invisibleV = getChildAt(1);
		invisibleV.setVisibility(INVISIBLE);

		showStarted = true;
		return showStarted;
	}

	public boolean showFirst() {
		Logger.logDebug("AnimRelativeLayout showFirst()");

		boolean showStarted = false;

		final int numberOfChildren = getChildCount();
		if (numberOfChildren < 2)
			return showStarted;

		if (displayedChild == 0)
			return showStarted;

		if (isAnimationInProgress())
			return showStarted;

		// Both flags must be set before showChild, since each animation's end clears only its own
		// flag.
		animationInProgress = true;
		animationOutProgress = true;

		// Shows the first child (first screen)
		displayedChild = 0;

		// Child 1 is shown at this point, so it animates out while child 0 animates in.
		showChild(1, displayedChild);
		showStarted = true;
		return showStarted;
	}

	public boolean showSecondWithoutAnimation() {
		Logger.logDebug("AnimRelativeLayout showSecondWithoutAnimation()");

		boolean showStarted = false;

		final int numberOfChildren = getChildCount();
		if (numberOfChildren < 2)
			return showStarted;

		if (displayedChild == 1)
			return showStarted;

		if (isAnimationInProgress())
			return showStarted;

		displayedChild = 1;

		View invisibleV = getChildAt(0);
		invisibleV.setVisibility(INVISIBLE);

		View visibleV = getChildAt(1);
		visibleV.setVisibility(VISIBLE);
		visibleV.setEnabled(true);

		showStarted = true;
		return showStarted;
	}

	public boolean showSecond() {
		Logger.logDebug("AnimRelativeLayout showSecond()");

		boolean showStarted = false;

		final int numberOfChildren = getChildCount();
		if (numberOfChildren < 2)
			return showStarted;

		if (displayedChild == 1)
			return showStarted;

		if (isAnimationInProgress())
			return showStarted;

		animationInProgress = true;
		animationOutProgress = true;

		// Shows the second child (second screen)
		displayedChild = 1;

		// Child 0 animates out while child 1 animates in.
		showChild(0, displayedChild);
		showStarted = true;
		return showStarted;
	}

	public boolean showNext() {
		Logger.logDebug("AnimRelativeLayout showNext()");

		boolean showStarted = false;

		final int numberOfChildren = getChildCount();
		final int nextChild;
		if (isAnimationInProgress())
			return showStarted;

		// Works only with exactly two children and otherwise returns false. From index 1 the next
		// index is 2, which wraps to 0; from 0 it becomes 1.
		if (numberOfChildren == 2) {
			animationInProgress = true;
			animationOutProgress = true;

			nextChild = displayedChild + 1;
			final int currentChild = displayedChild;

			// Advances to the next child, wrapping around to the first
			displayedChild = nextChild;
			if (displayedChild >= numberOfChildren) {
				displayedChild = 0;
			}

			showChild(currentChild, displayedChild);
			showStarted = true;
		}
		return showStarted;
	}

	/**
	 * Both animations are chosen by current. From 0, BottomRotateUp brings the next child in and
	 * RotateUp takes child 0 out. From 1, RotateDown brings it in and BottomRotateDown takes it
	 * out. Both children must be ViewGroups or the casts fail.
	 */
	private void showChild(final int current, final int next) {

		Logger.logDebug("AnimRelativeLayout showChild - current(" + current
				+ "), next(" + next + ")");

		final ViewGroup in = (ViewGroup) getChildAt(next);
		final ViewGroup out = (ViewGroup) getChildAt(current);

		final Animation animIn = createInAnimation(current);
		final Animation animOut = createOutAnimation(current);

		animIn.setAnimationListener(new Animation.AnimationListener() {

			// Both listeners apply the same start and end states, so the result is the same
			// whichever animation fires first. During the run both children are visible, and only
			// the incoming one is enabled and focused.
			@Override
			public void onAnimationStart(Animation animation) {
				enableView(in);
				in.setVisibility(VISIBLE);

				disableView(out);
				out.setVisibility(VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Clears only the in flag; the layout stays busy until the out animation also ends.
			public void onAnimationEnd(Animation animation) {
				animationInProgress = false;

				in.setVisibility(VISIBLE);
				out.setVisibility(INVISIBLE);
			}

		});

		animOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				enableView(in);
				in.setVisibility(VISIBLE);

				disableView(out);
				out.setVisibility(VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				animationOutProgress = false;

				in.setVisibility(VISIBLE);
				out.setVisibility(INVISIBLE);
			}

		});
		in.startAnimation(animIn);
		out.startAnimation(animOut);
	}

	/**
	 * Requesting focus sends key input to the incoming child.
	 */
	private void enableView(View v) {
		v.setEnabled(true);
		v.requestFocus();
	}

	private void disableView(View v) {
		v.setEnabled(false);
	}

	private Animation createOutAnimation(int current) {
		Animation outAnimation;
		if (current == 0) {
			Logger.logDebug("AnimRelativeLayout out animation = RotateUpAnimation");
			outAnimation = new RotateUpAnimation();
		} else {
			Logger.logDebug("AnimRelativeLayout out animation = BottomRotateDownAnimation");
			outAnimation = new BottomRotateDownAnimation();
		}
		return outAnimation;
	}

	private Animation createInAnimation(int current) {
		Animation inAnimation;
		if (current == 0) {
			Logger.logDebug("AnimRelativeLayout in animation = BottomRotateUpAnimation");
			inAnimation = new BottomRotateUpAnimation();
		} else {
			Logger.logDebug("AnimRelativeLayout in animation = RotateDownAnimation");
			inAnimation = new RotateDownAnimation();
		}
		return inAnimation;
	}
}
