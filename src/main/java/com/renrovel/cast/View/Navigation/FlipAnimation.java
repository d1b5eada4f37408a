/*
 * Rotates a view about its vertical center line over 300 ms and swaps two child views halfway, so
 * a row seems to turn over to a second side. swapViews exchanges the two sides and reverses the
 * turn, so the same object can be started again to flip back.
 */
package com.renrovel.cast.View.Navigation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private View frontView;
    private View backView;
    private boolean forward = true;

    private Camera camera;

    private float pivotX;
    private float pivotY;

    public FlipAnimation(View frontView, View backView) {
        this.frontView = frontView;
        this.backView = backView;
        setDuration(300);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    // reverses the direction so the next run flips back
    public void swapViews() {
        forward = false;
        View swap = backView;
        backView = frontView;
        frontView = swap;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = width / 2;
        pivotY = height / 2;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // This equals interpolatedTime * 180: 0.25 gives 45 degrees and 0.75 gives 135.
        float degrees = (float) (Math.PI * interpolatedTime * 180 / Math.PI);

        // halfway through, the views swap and the rotation continues from the other side
        if (interpolatedTime >= 0.5f) {
            // From the halfway point, 180 is subtracted, so 135 becomes -45 and the new side turns
            // from edge-on back to flat.
            degrees -= 180;
            frontView.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);
        }

        float rotateY = forward ? -degrees : degrees;
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(rotateY);
        camera.getMatrix(matrix);
        camera.restore();
        // Shifts the rotation center to the view's middle; width / 2 is integer division, so a
        // view 301 px wide pivots at 150.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }
}
