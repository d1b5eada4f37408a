/*
 * Draws a gauge arc with a progress dot into a fresh bitmap and shows it as this ImageView's
 * image. setProgressAndUpdate animates from the last drawn value to the new one over one second.
 * Each animation frame redraws the whole bitmap through drawProgress, which sizes everything from
 * dimension resources and calls drawIndicator for the dots. drawIndicator draws with the bitmap
 * and sizes that drawProgress has just set, so it only works after them.
 */
package com.renrovel.offline.views.CustomViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.android.R;
import com.renrovel.offline.colors.ColorResources;

public class RouteSpeedProgressImage extends ImageView {
    Canvas canvas;
    Bitmap bitmap;
    Paint paint;
    /**
     * Set to the requested value, then overwritten by each animation frame, so the next animation
     * starts from wherever the last one reached.
     */
    double progress = 0.0;
    int colorResId = R.color.color_black;
    private ValueAnimator animator;
    int arcHeight;
    int arcWidth;
    float arcStrokeRadius;
    float arcStrokeWidth;
    int inactiveColor;

    private ValueAnimator.AnimatorUpdateListener updateListener = (animation) -> {
        progress = (float)animation.getAnimatedValue();
        drawProgress(this.getContext(), progress, colorResId);
    };

    public RouteSpeedProgressImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawProgress(context, progress, colorResId);
    }

    public RouteSpeedProgressImage(Context context) {
        this(context, null);
    }

    public void setProgressAndUpdate(double progress) {
        setProgressAndUpdate(progress, colorResId);
    }

    public void setProgressAndUpdate(double progress, int colorResId) {
        float beginValue = (float)this.progress;
        this.progress = progress;
        this.colorResId = colorResId;
        // A running animation is detached and cancelled so it can't redraw over the new one.
        if(animator != null && animator.isRunning()) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        // Only the end is clamped to 0..1, e.g. a request of 1.3 animates to 1.0; the start is the
        // last drawn value.
        animator = ValueAnimator.ofFloat(beginValue, clamp((float)this.progress, 0.0f, 1.0f));
        animator.setDuration(1000);
        animator.setTarget(this);
        animator.addUpdateListener(updateListener);
        animator.start();
    }

    private static float clamp(float value, float min, float max) {
        float result = value;
        if(value < min) {
            result = min;
        } else if(value > max) {
            result = max;
        }
        return result;
    }

    private void drawProgress(Context context, double progress, int colorResId) {
        // Values outside 0..1, and NaN, return early and leave the previous image in place.
        if(!(progress <= 1.0 && progress >= 0.0)) {
            return;
        }
        int defaultColor = ColorResources.getColor(getContext(), colorResId);
        arcStrokeRadius = HCApplication.instance.getBaseContext().getResources().getDimensionPixelSize(R.dimen.arc_stroke_radius);
        arcStrokeWidth = HCApplication.instance.getBaseContext().getResources().getDimensionPixelSize(R.dimen.arc_stroke_width_finish);
        arcHeight = HCApplication.instance.getBaseContext().getResources().getDimensionPixelSize(R.dimen.arc_height);
        arcWidth = HCApplication.instance.getBaseContext().getResources().getDimensionPixelSize(R.dimen.arc_width);
        inactiveColor = ColorResources.getColor(getContext(), R.color.colorGrayRouteWidget);
        // The arc is centred at half the width and 60% of the height, the same centre
        // drawIndicator computes.
        int centerX = (int)(arcWidth / 2f);
        float centerY = arcHeight * 0.6f;

        paint = new Paint();
        paint.setColor(inactiveColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(arcStrokeWidth);
        paint.setAntiAlias(true);

        bitmap = Bitmap.createBitmap(arcWidth, arcHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        RectF rect = new RectF();
        rect.set(centerX - arcStrokeRadius, centerY - arcStrokeRadius, centerX + arcStrokeRadius, centerY + arcStrokeRadius);

        // Canvas angles run clockwise from 3 o'clock, so starting at 140 and sweeping 260 degrees
        // goes from lower left over the top to 40 degrees at lower right, leaving a 100-degree gap
        // at the bottom.
        canvas.drawArc(rect, 140, 260, false, paint);
        // inactive indicator
        drawIndicator(0.0, inactiveColor);
        drawIndicator(1.0, inactiveColor);

        // At exactly 0 only the grey track and the two grey end dots are drawn.
        if(progress != 0) {
            // draw active indicator
            drawIndicator(0.0, defaultColor);
            // draw progress arc
            paint = new Paint();
            // A new stroke paint is needed because drawIndicator replaced the shared paint field
            // with a fill paint.
            paint.setColor(defaultColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(arcStrokeWidth);
            paint.setAntiAlias(true);

            // The sweep scales with progress: 0.5 gives 130 degrees, ending at 270, straight above
            // the centre.
            canvas.drawArc(rect, 140, 260.0f * (float)progress, false, paint);
            drawIndicator(progress, defaultColor);
        }

        setImageBitmap(bitmap);
    }

    private void drawIndicator(double progress, int defaultColor) {
        float penSize = arcStrokeWidth * 0.5f;

        paint = new Paint();
        paint.setColor(defaultColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(arcStrokeWidth);
        paint.setAntiAlias(true);

        canvas = new Canvas(bitmap);
        // The angle in degrees, 140 plus 260 times progress, is turned into radians by the factor
        // pi/180; progress 0 gives 140 degrees and 1 gives 400, the same point as 40.
        double angle = (140.0f + 260.0f * (float)progress) * 0.017453292519943295;
        float newPositionX = arcWidth * 0.5f + arcStrokeRadius * (float)Math.cos(angle);
        // Screen y grows downward, so a positive sine places the dot below the centre.
        float newPositionY = arcHeight * 0.6f + arcStrokeRadius * (float)Math.sin(angle);
        // The dot's radius is half the stroke width, so its diameter matches the arc's thickness.
        canvas.drawCircle(newPositionX, newPositionY, penSize, paint);
    }
}
