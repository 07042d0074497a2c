/*
 * Draws text from a StaticLayout instead of a TextView. Paint, line limits and font padding come
 * from XML attributes in the constructor. onMeasure builds the layout for the width it gets, and
 * onDraw paints it inside the padding. setText drops the layout and asks for a new measure pass.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;

/**
 * A light text view: the text is laid out once per width with a StaticLayout, cut to maxLines.
 */
public class StaticTextView extends View {

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final int maxLines;
    private final int minLines;
    private final boolean includeFontPadding;
    private CharSequence text = "";
    /**
     * Null until the first measure and after each setText; rebuilt on every onMeasure.
     */
    private StaticLayout layout;

    public StaticTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaticTextView);
        // Without android:textSize the size is 14sp in pixels for this screen.
        paint.setTextSize(a.getDimension(R.styleable.StaticTextView_android_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())));
        paint.setColor(a.getColor(R.styleable.StaticTextView_android_textColor, Color.BLACK));
        paint.setTypeface(Typeface.defaultFromStyle(a.getInt(R.styleable.StaticTextView_android_textStyle, Typeface.NORMAL)));
        // The default of Integer.MAX_VALUE means the text is never cut.
        maxLines = a.getInt(R.styleable.StaticTextView_android_maxLines, Integer.MAX_VALUE);
        // Sets only a minimum height; the text itself is not padded with lines.
        minLines = a.getInt(R.styleable.StaticTextView_android_minLines, 1);
        includeFontPadding = a.getBoolean(R.styleable.StaticTextView_android_includeFontPadding, true);
        CharSequence initial = a.getText(R.styleable.StaticTextView_android_text);
        a.recycle();
        if (initial != null) {
            text = initial;
        }
    }

    public void setText(CharSequence text) {
        this.text = text != null ? text : "";
        // Dropping the layout and calling requestLayout makes the next onMeasure lay out the new
        // text.
        layout = null;
        requestLayout();
        invalidate();
    }

    public CharSequence getText() {
        return text;
    }

    private StaticLayout makeLayout(int width) {
        CharSequence shown = text;
        StaticLayout full = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, includeFontPadding);
        if (full.getLineCount() > maxLines) {
            // End offset of the last allowed line: only text up to there is kept.
            int end = full.getLineEnd(maxLines - 1);
            // The kept text is shortened to fit width times maxLines with an end ellipsis: width
            // 100 and maxLines 2 give 200 px, laid out again into at most about two lines.
            shown = TextUtils.ellipsize(text.subSequence(0, end), paint, (float) width * maxLines, TextUtils.TruncateAt.END);
            return new StaticLayout(shown, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, includeFontPadding);
        }
        return full;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the spec minus side padding and is kept at 0 or more.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        layout = makeLayout(Math.max(width, 0));
        int lineHeight = Math.round(paint.getFontSpacing());
        // The height is at least minLines lines: a 40 px layout with 20 px lines and minLines 3
        // gives 60 px plus padding, then fitted to the spec by resolveSize.
        int height = Math.max(layout.getHeight(), lineHeight * minLines) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first measure there is no layout and nothing is drawn.
        if (layout != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
