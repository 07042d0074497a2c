/*
 * Extends the platform MediaController with a closed-caption toggle and a small "E" label, both
 * created hidden by each constructor and added as children whenever an anchor view is set. Touch
 * down, up and cancel events are reported to an optional listener before normal dispatch. Caption
 * toggles go to an optional listener as on or off calls. On tablets running below API 18, each
 * show call is followed by a reflective adjustment of the controller window's width and position
 * to fit the anchor. Callers control the two extra views through setCCButtonVisibility,
 * setCCButtonOn and showExoPlayerLable.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ToggleButton;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveUtils;

import java.lang.reflect.Field;

class VideoPlayerMediaController extends MediaController {

    /**
     * Caption toggle and label; they are package-visible so code in this package can reach them
     * directly.
     */
    ToggleButton ccButton;
    Button button;

    private TouchListener touchListener;
    private OnCCButtonChangeListener ccButtonChangeListener;

    public VideoPlayerMediaController(Context context) {
        super(context);
        initCCButton();
        initExoPlayerLabel();
    }

    public VideoPlayerMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCCButton();
        initExoPlayerLabel();
    }

    public VideoPlayerMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
        initCCButton();
        initExoPlayerLabel();
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public void setOnCCButtonChangeListener(OnCCButtonChangeListener listener) {
        ccButtonChangeListener = listener;
    }

    /**
     * The listener sees down, up and cancel before the controller handles the event; other actions
     * such as moves are not reported. The result is always the one super returns.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (touchListener != null) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchListener.onActionDown();
                    break;
                case MotionEvent.ACTION_UP:
                    touchListener.onActionUp();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchListener.onActionCancel();
                    break;
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * The extra views are added after super sets up the anchor, so in this FrameLayout they are
     * drawn above the controller's own content.
     */
    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        addView(ccButton);
        addView(button);
    }

    @SuppressLint("RtlHardcoded")
    private void initCCButton() {
        ccButton = new ToggleButton(getContext());
        ccButton.setButtonDrawable(R.drawable.btn_video_toggle_cc);
        ccButton.setBackgroundColor(Color.TRANSPARENT);
        ccButton.setText("");
        ccButton.setTextOn("");
        ccButton.setTextOff("");
        ccButton.setChecked(false);
        ccButton.setVisibility(View.GONE);
        int dip6 = VerveUtils.pixFromDip(6, getContext());
        int dip14 = VerveUtils.pixFromDip(14, getContext());
        int dip32 = VerveUtils.pixFromDip(32, getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dip32, dip32, Gravity.TOP | Gravity.RIGHT);
        params.setMargins(0, dip14, dip6, 0);
        ccButton.setLayoutParams(params);
        // The listener fires on any change of checked state, so setCCButtonOn(true) on an
        // unchecked button also calls onCCOn. Setting the same state again calls nothing.
        ccButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ccButtonChangeListener != null) {
                    if (isChecked) ccButtonChangeListener.onCCOn();
                    else ccButtonChangeListener.onCCOff();
                }
            }
        });
    }

    public void setCCButtonOn(boolean isOn) {
        ccButton.setChecked(isOn);
    }

    public void setCCButtonVisibility(int visibility) {
        ccButton.setVisibility(visibility);
    }

    @SuppressLint("RtlHardcoded")
    public void initExoPlayerLabel() {
        button = new Button(getContext());
        button.setText("E");
        button.setTextSize(6);
        button.setTextColor(0x60ffffff);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setClickable(false);

        LayoutParams params;
        int dip16 = VerveUtils.pixFromDip(16, getContext());
        int dip32 = VerveUtils.pixFromDip(32, getContext());
        params = new FrameLayout.LayoutParams(dip16, dip32, Gravity.TOP | Gravity.LEFT);
        params.setMargins(0, 0, 0, 0);
        button.setPadding(0,0,0,0);
        button.setLayoutParams(params);
        button.setVisibility(View.GONE);
    }

    public void showExoPlayerLable(boolean show) {
        button.setVisibility(show? VISIBLE : GONE);
    }

    /**
     * Runs the platform layout first so fixPosition can override the window position it produced.
     */
    @Override
    public void show(int timeout) {
        super.show(timeout);
        fixPosition();
    }

    /**
     * Reads the controller's private anchor, decor, layout params and window manager fields by
     * reflection. If any field is missing or a step fails, the error is logged and the window
     * keeps the position super gave it.
     */
    private void fixPosition() {
        boolean isLandscape = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && VerveUtils.isTablet()) {
            try {

                //<editor-fold desc="Retrieving MediaController private fields">
                Field fieldAnchor = MediaController.class.getDeclaredField("mAnchor");
                fieldAnchor.setAccessible(true);
                View mAnchor = (View) fieldAnchor.get(this);
                Field fieldDecor = MediaController.class.getDeclaredField("mDecor");
                fieldDecor.setAccessible(true);
                View mDecor = (View) fieldDecor.get(this);
                Field fieldDecorLayParams = MediaController.class.getDeclaredField("mDecorLayoutParams");
                fieldDecorLayParams.setAccessible(true);
                WindowManager.LayoutParams mDecorLayoutParams = (WindowManager.LayoutParams) fieldDecorLayParams.get(this);
                Field fieldWindowManager = MediaController.class.getDeclaredField("mWindowManager");
                fieldWindowManager.setAccessible(true);
                WindowManager mWindowManager = (WindowManager) fieldWindowManager.get(this);
                //</editor-fold>

                int[] anchorPos = new int[2];
                mAnchor.getLocationOnScreen(anchorPos);
                // Measuring with AT_MOST bounds the decor to the anchor's size, so its measured
                // height fits inside the anchor.
                mDecor.measure(MeasureSpec.makeMeasureSpec(mAnchor.getWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(mAnchor.getHeight(), MeasureSpec.AT_MOST));
                android.view.WindowManager.LayoutParams p = mDecorLayoutParams;
                p.width = mAnchor.getWidth();
                // Landscape shifts the window left by half the display width minus half the anchor
                // width, then right by 40 dp. Example: display 1280 px and anchor 800 px give
                // -(640 - 400) = -240 px, plus 40 dp in pixels.
                if ( isLandscape) {
                    p.x = -((getResources().getDisplayMetrics().widthPixels / 2) - (mAnchor.getWidth() / 2)) +
                            VerveUtils.pixFromDip(40, getContext());
                }
                // Aligns the bottom of the controls with the bottom of the anchor: an anchor top
                // of 100, anchor height 450 and decor height 80 give y = 470.
                p.y = anchorPos[1] + mAnchor.getHeight() -
                        mDecor.getMeasuredHeight();

                mWindowManager.updateViewLayout(mDecor, mDecorLayoutParams);
            } catch (Exception e) {
                Logger.logDebug("VideoPlayerMediaController::fixPosition - " + e.getMessage());
            }
        }
    }

    /**
     * Receives caption toggle changes, whether they come from a tap or from setCCButtonOn.
     */
    interface OnCCButtonChangeListener {
        void onCCOn();
        void onCCOff();
    }

    /**
     * Receives the raw touch actions the controller dispatches.
     */
    interface TouchListener {
        void onActionDown();
        void onActionUp();
        void onActionCancel();
    }
}
