/*
 * Incoming animation AnimRelativeLayout runs on its first child: the tilt falls from getDegrees()
 * to 0 while the camera shift falls from centerY to 0, with one translation before the X rotation.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.animation;

import android.graphics.Matrix;
import android.view.animation.Transformation;

public class RotateDownAnimation extends BaseAnimation {
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // Using 1 - t runs the timeline backwards; at t 0.5 the angle is getDegrees()/2 and the
        // shift is centerY/2.
        final double radians = Math.PI * (1f - interpolatedTime);
        float degrees = (float) (getDegrees() * radians / Math.PI);
        final Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0, centerY * (1f - interpolatedTime), 0);
        camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
