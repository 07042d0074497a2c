/*
 * Incoming animation AnimRelativeLayout runs on its second child: the tilt goes from -getDegrees()
 * at t 0 to flat at t 1. The shift -centerY+centerY*t shrinks to 0 and is applied before and after
 * the X rotation.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.animation;

import android.graphics.Matrix;
import android.view.animation.Transformation;

public class BottomRotateUpAnimation extends BaseAnimation {
	
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    	super.applyTransformation(interpolatedTime, t);

        final double radians = Math.PI * (1f - interpolatedTime);
        float degrees = (float) (-getDegrees() * radians / Math.PI);
        final Matrix matrix = t.getMatrix();
        camera.save();
        // At t 0.25 the shift is -0.75*centerY and the angle is -0.75*getDegrees().
        camera.translate(0, -centerY + centerY * interpolatedTime, 0);
        camera.rotateX(degrees);
        camera.translate(0, -centerY + centerY * interpolatedTime, 0);
        camera.getMatrix(matrix);
        camera.restore();
        // Moves the rotation pivot to the centre point.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
