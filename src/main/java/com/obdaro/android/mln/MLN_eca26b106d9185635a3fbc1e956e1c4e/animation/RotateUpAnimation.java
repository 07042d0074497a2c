/*
 * Outgoing animation AnimRelativeLayout runs on its first child: as t goes from 0 to 1, the tilt
 * grows from 0 to getDegrees() and the camera shift grows from 0 to centerY.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.animation;

import android.graphics.Matrix;
import android.view.animation.Transformation;

public class RotateUpAnimation extends BaseAnimation {
	
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    	super.applyTransformation(interpolatedTime, t);

        // At t 0.25 the angle is a quarter of getDegrees() and the shift is a quarter of centerY.
        final double radians = Math.PI * (interpolatedTime);
        float degrees = (float) (getDegrees() * radians / Math.PI);
        final Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0, centerY * interpolatedTime, 0);
        camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moves the rotation pivot from the view origin to (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
