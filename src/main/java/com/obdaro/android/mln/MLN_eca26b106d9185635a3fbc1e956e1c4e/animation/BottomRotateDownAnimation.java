/*
 * Outgoing animation AnimRelativeLayout runs on its second child: the tilt is -getDegrees()*t, so
 * at t 0.5 it is half of -getDegrees(), with a camera shift of -centerY*t before and after the X
 * rotation.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.animation;

import android.graphics.Matrix;
import android.view.animation.Transformation;

public class BottomRotateDownAnimation extends BaseAnimation {
	
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    	super.applyTransformation(interpolatedTime, t);

        // Dividing radians by PI leaves interpolatedTime, so the angle is linear in time.
        final double radians = Math.PI * (interpolatedTime);
        float degrees = (float) (-getDegrees() * radians / Math.PI);
        final Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0, -centerY * interpolatedTime, 0);
        camera.rotateX(degrees);
        camera.translate(0, -centerY * interpolatedTime, 0);
        camera.getMatrix(matrix);
        camera.restore();
        // Moves the transform's pivot from the view origin to (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
