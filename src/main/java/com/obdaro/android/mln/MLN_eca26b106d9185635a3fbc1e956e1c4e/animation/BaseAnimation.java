/*
 * Shared setup for the flip animations: each run lasts 300 ms, keeps its final state, and gets a
 * new camera and the view's centre, which subclasses use to turn it by getDegrees().
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.animation;

import android.graphics.Camera;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Base of the title bar flip animations: a 90 degree turn about the view's centre, drawn with a
 * camera.
 */
public abstract class BaseAnimation extends Animation {

    private static final long DURATION = 300;

    protected Camera camera;
    protected float centerX;
    protected float centerY;

    public BaseAnimation() {
        setDuration(DURATION);
        // Fill-after keeps the last transformation once the animation ends.
        setFillAfter(true);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        // Centre of the animated view itself: a 200 by 80 view turns about (100, 40).
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
    }

    protected float getDegrees() {
        return 90;
    }
}
