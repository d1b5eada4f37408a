/*
 * Draws a vertical progress bar that fills outward from its middle toward both ends. The first
 * onDraw measures the canvas, derives the bar size and builds the paints. Every pass then draws
 * the gray track with round caps and a green segment reaching animatedOffset/2 on each side of the
 * center. setProgress starts a ValueAnimator whose update listener turns the animated 0..1 value
 * into a pixel offset and invalidates, so the fill grows or shrinks over 1.5 seconds.
 */
package com.renrovel.offline.views.CustomViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.renrovel.cast.android.R;
import com.renrovel.offline.colors.ColorResources;

public class UITurnProgressView extends View {

    /**
     * Canvas size, measured only once on the first draw pass; the bar geometry below is derived
     * from it.
     */
    private int viewWidth, viewHeight;
    private int centerX, centerY;
    private int barHeight, barWidth;
    private Paint trackPaint, progressPaint, endCapPaint, progressCapPaint;
    /**
     * progress is the last requested value, unclamped; animatedOffset is the currently drawn total
     * fill length in pixels, split evenly above and below the center.
     */
    private float progress, animatedOffset;
    private boolean firstDraw = true;
    private ValueAnimator progressAnimator;

    public UITurnProgressView(Context context) {
        this(context, null);
    }

    public UITurnProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UITurnProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetProgress();
    }

    private void resetProgress(){
        progress = 0;
    }

    /**
     * Inits paints for outline and fill
     */
    protected void initPaints(){

        trackPaint = new Paint();
        trackPaint.setColor(ColorResources.getColor(getContext(), R.color.colorGrayRouteWidget));
        trackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        trackPaint.setAntiAlias(true);
        // The line is stroked at twice barWidth, while each cap has radius barWidth/2 stroked at
        // barWidth, so a cap reaches about barWidth from its center and matches the line's
        // half-width; a 100 px wide view gives barWidth 45, a 90 px line and caps reaching 22 +
        // 22.5 = 44.5.
        trackPaint.setStrokeWidth(barWidth<<1);

        endCapPaint = new Paint();
        endCapPaint.setColor(ColorResources.getColor(getContext(), R.color.colorGrayRouteWidget));
        endCapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        endCapPaint.setAntiAlias(true);
        endCapPaint.setStrokeWidth(barWidth);

        progressPaint = new Paint();
        progressPaint.setColor(Color.GREEN);
        progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(barWidth<<1);

        progressCapPaint = new Paint();
        progressCapPaint.setColor(Color.GREEN);
        progressCapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        progressCapPaint.setAntiAlias(true);
        progressCapPaint.setStrokeWidth(barWidth);
    }

    /**
     * Converts progress to meaningful value
     * according to actual bar height
     */
    private float toPixelOffset(double progress, double scale){
        // Linear mapping: with barHeight 400, progress 0.5 and scale 1.0 give 200 px, drawn as 100
        // px above and 100 px below the center. Before the first draw barHeight is still 0, so
        // every value maps to 0.
        return (float) (((progress/scale) * (double)barHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (firstDraw){
            firstDraw = false;
            viewHeight = canvas.getHeight();
            viewWidth = canvas.getWidth();
            centerX = canvas.getWidth()>>1;
            centerY = canvas.getHeight()>>1;
            barHeight = (int) (viewHeight * 0.8f);
            barWidth = (int) ((viewWidth * 0.9f)/2);
            initPaints();
        }

        //draw background - offset outer base
        canvas.drawLine(centerX, centerY-(barHeight>>1), centerX, centerY+(barHeight>>1), trackPaint);

        //draw background end caps
        canvas.drawCircle(centerX, centerY-(barHeight>>1), barWidth>>1, endCapPaint);
        canvas.drawCircle(centerX, centerY+(barHeight>>1), barWidth>>1, endCapPaint);

        //draw progress, growing from the center by the animated pixel offset
        canvas.drawLine(centerX, centerY, centerX, centerY-(animatedOffset/2), progressPaint);
        canvas.drawLine(centerX, centerY, centerX, centerY+(animatedOffset/2), progressPaint);
        canvas.drawCircle(centerX, centerY-(animatedOffset/2), barWidth>>1, progressCapPaint);
        canvas.drawCircle(centerX, centerY+(animatedOffset/2), barWidth>>1, progressCapPaint);
    }

    /**
     * Sets progress in 0f to 1f range
     */
    public void setProgress(float nProgress){
        // Equal values are ignored and no animation restarts; since progress starts at 0,
        // setProgress(0) on a new view does nothing.
        if (progress != nProgress){
            float oldProgress = progress;
            progress = nProgress;
            // Removing the listener before cancelling stops the old animation from writing
            // animatedOffset again.
            if (progressAnimator != null && progressAnimator.isRunning()){
                progressAnimator.removeAllUpdateListeners();
                progressAnimator.cancel();
            }
            // The animation starts at the previous requested progress and ends at the new one
            // clamped to 0..1.
            progressAnimator = ValueAnimator.ofFloat(oldProgress,clamp(progress, 0, 1f));
            progressAnimator.setDuration(1500);
            progressAnimator.setTarget(this);
            progressAnimator.addUpdateListener(updateListener);
            progressAnimator.start();
        }
    }


    // Functional interfaces
    private ValueAnimator.AnimatorUpdateListener updateListener =  new ValueAnimator.AnimatorUpdateListener(){
        @Override
        public void onAnimationUpdate(ValueAnimator animation){
            animatedOffset = toPixelOffset((float)animation.getAnimatedValue(),1.0);
            invalidate();
        }
    };

    // Static functions
    private static float clamp(float val, float min, float max) {
        if (val < min) {
            return min;
        } else if (val > max) {
            return max;
        } else {
            return val;
        }
    }
}
