/*
 * Shows which page of a paged view is current, either as a row of circle dots or, when more pages
 * exist than dots fit, as a single "N of M" text. initialize must be called once, before
 * selectIndicator, because it stores the page count and adds the children for one mode or the
 * other. selectIndicator then sets the text, or marks one dot through handleIndicatorSelection.
 * Each dot is an IndicatorCircleView that draws a filled circle whose size and color follow its
 * selected state, inside a square of fixed size.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;

public class ViewPagerIndicatorView extends LinearLayout {

	private int indicatorSize = 0;
	private static final int INDICATOR_MARGIN_DP = 8;
	private int indicatorMarginPix;
	private TextView indicatorTextView;
	private int itemCount;
	private int maxIndicatorsPossible;

	public ViewPagerIndicatorView(Context context) {
		super(context);
	}

	public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(Context context, int pageCount, int maxWidth, int initPosition) {
		setGravity(Gravity.CENTER);
		itemCount = pageCount;

		setBackgroundColor(getResources().getColor(R.color.appv3_article_media_indicator_background));
		indicatorMarginPix = VerveUtils.pixFromDip(INDICATOR_MARGIN_DP, context);
		indicatorSize = VerveUtils.pixFromDip(10, context);

		// Divides 80% of maxWidth plus one dot size by the width of one dot plus its margin,
		// truncated; e.g. maxWidth 1000, indicatorSize 20, margin 16 gives (800 + 20) / 36 = 22.7,
		// so 22 dots.
		maxIndicatorsPossible = (int) ((maxWidth * .8F + indicatorSize) / (indicatorSize + indicatorMarginPix));
		// In text mode the view starts empty and initPosition is not used, so the text appears
		// only after the first selectIndicator call.
		boolean showPageOfText = itemCount > maxIndicatorsPossible;

		if (showPageOfText) {
			initTextView(context);
		} else {
			initIndicators(context, initPosition);
		}
		requestLayout();
		invalidate();
	}

	private void initTextView(Context context) {
		indicatorTextView = new TextView(context);
		indicatorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.details_media_items_indicator_font_size));
		indicatorTextView.setGravity(Gravity.CENTER);
		indicatorTextView.setTextColor(getResources().getColor(R.color.appv3_article_media_indicator_text_color));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addView(indicatorTextView, params);
	}

	private void initIndicators(Context context, int initPosition) {
		Resources res = getResources();
		for (int i = 0; i < itemCount; i++) {
			// Each dot gets its own params, so only the last one has no right margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;

			IndicatorCircleView indicatorView = new IndicatorCircleView(context);
			// initialize only stores the colors, so the setSelected call just below is what first
			// puts one of them on the paint.
			indicatorView.initialize(res.getColor(R.color.appv3_article_media_indicator_unselected_color), res.getColor(R.color.appv3_article_media_indicator_selected_color));
			indicatorView.setSelected(i == initPosition);

			if (i < itemCount - 1) {
				params.rightMargin = indicatorMarginPix;
			}
			addView(indicatorView, params);
		}
	}


	public void selectIndicator(int pos) {

		// Only positions at or past itemCount are rejected here; the text is one-based, so pos 0
		// with 5 pages shows "1 of 5".
		if (pos >= itemCount) {
			throw new IndexOutOfBoundsException("ViewPager Indicator");
		}

		if (indicatorTextView != null) {
			indicatorTextView.setText(String.format("%d of %d", pos + 1, itemCount));
		} else {
			handleIndicatorSelection(pos);
		}
	}

	private void handleIndicatorSelection(int pos) {

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			// The cast holds because in dot mode initIndicators adds only IndicatorCircleView
			// children.
			IndicatorCircleView indicatorView = (IndicatorCircleView) getChildAt(i);
			indicatorView.setSelected(i == pos);
		}
	}


	private class IndicatorCircleView extends View {
		private int selectedColor = 0;
		private int unselectedColor = 0xffffff;

		private static final int SELECTED_SIZE = 10;
		private static final int UNSELECTED_SIZE = 8;

		private int selectedSize;
		private int unselectedSize;
		int radius;
		int center;
		Paint paint;

		public IndicatorCircleView(Context context) {
			super(context);
			initSizes(context);
			initView(false);
		}

		public IndicatorCircleView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initSizes(context);
			initView(false);
		}

		public void initialize(int unselected, int selected) {
			unselectedColor = unselected;
			selectedColor = selected;
		}

		private void initSizes(Context context) {
			selectedSize = VerveUtils.pixFromDip(SELECTED_SIZE, context);
			unselectedSize = VerveUtils.pixFromDip(UNSELECTED_SIZE, context);
			// Half the selected size, so both the larger and the smaller circle are centered in
			// the square that onMeasure reports.
			center = selectedSize / 2;
		}

		@Override
		public void setSelected(boolean selected) {
			// Does not call super, so the View's own selected state is left unchanged; only the
			// size and color of the circle are switched.
			initView(selected);
		}

		private void initView(boolean isSelected) {
			if (paint == null) {
				paint = new Paint();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setAntiAlias(true);
			}

			if (isSelected) {
				// radius holds a diameter that onDraw halves; e.g. selectedSize 20 px draws radius
				// 10 filling the 20 px square, while unselectedSize 16 draws radius 8 around the
				// same center.
				radius = selectedSize;
				paint.setColor(selectedColor);
			} else {
				radius = unselectedSize;
				paint.setColor(unselectedColor);
			}
			requestLayout();
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawCircle(center, center, radius / 2, paint);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Both states measure at the selected size, so switching selection resizes the circle
			// without moving its neighbours.
			setMeasuredDimension(selectedSize, selectedSize);
		}
	}
}
