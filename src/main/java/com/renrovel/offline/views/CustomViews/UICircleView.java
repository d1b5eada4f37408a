package com.renrovel.offline.views.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dial gauge drawn in canvas pixels; all sizes are fixed on the first draw from the canvas size,
 * so later size changes are not picked up.
 */
public class UICircleView extends View {

    private float radius;
    private float strokeWidth;
    private int centerX, centerY;
    private int width, height;
    private float pointerLength, degree;
    private float dotRadius;
    private double radiansPerDegree;
    private float arcOffset;
    private Paint ringPaint, dotPaint, needlePaint, progressPaint, textPaint;
    private boolean firstDraw = true;
    private Canvas canvas;
    private boolean clockwise;
    private int displayValue;
    private boolean clearRequested;

    public UICircleView(Context context) {
        super(context, null);
        initDefaults();
    }

    public UICircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initDefaults();
    }

    public UICircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    private void initDefaults(){
        clockwise = false;
        degree = 90;
        displayValue = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Kept so clearCanvas and the draw helpers can reach the current canvas; it is only valid
        // during and after a draw.
        this.canvas = canvas;
        // Paints and geometry are created lazily because the canvas size is only known here; every
        // draw helper depends on them.
        if (firstDraw){
            firstDraw = false;
            initFromCanvas(canvas);
        }
        if (clearRequested){
            clearRequested = false;
            return;
        }
        drawDial();
        drawPointer();
        drawValueText();
    }

    /**
     * Sets dial and pointer degree, resetting the display value to 0
     * @param degree in degrees
     * @param clockWise direction of progress
     */
    public void setDegree(float degree, boolean clockWise){
        setDegree(degree, clockWise, 0);
    }

    /**
     * Sets dial and pointer degree
     * @param degree in degrees
     * @param clockWise direction of progress
     * @param displayValue value shown as text in the center
     */
    public void setDegree(float degree, boolean clockWise, int displayValue){
        this.clockwise = clockWise;

        //abs degree is for drawing arc
        degree = Math.abs(degree);

        if (clockwise){
            // Shifts into canvas angles, where 90 points straight down; for example input 30
            // clockwise gives 120.
            degree += 90;
            this.degree = degree;
        }else{
            degree += 90;
            // Mirrors around the vertical axis; for example input 30 counter-clockwise gives 180 -
            // 120 = 60.
            this.degree = 180 - degree;
        }
        this.displayValue = displayValue;

        invalidate();
    }

    /**
     * Clears the last drawn canvas
     */
    public void clearCanvas(){
        // The next draw pass skips the dial, so the view is left empty until it is drawn again.
        clearRequested = true;
        invalidate();
    }

    /**
     * shows textual display value
     */
    private void drawValueText(){
        canvas.save();
        Rect rBounds = new Rect();
        float textWidth = textPaint.measureText(String.valueOf(displayValue));
        float textHeight = getTextHalfHeight();
        // Baseline is pushed down by half the glyph height so the digits sit vertically centred on
        // the view centre.
        canvas.drawText(String.valueOf(displayValue), centerX - 0.5f*textWidth, centerY + textHeight, textPaint);
        canvas.restore();
    }

    /**
     * Uses the real bounds of the current digits rather than font metrics, so the centring follows
     * the text being drawn.
     */
    private float getTextHalfHeight(){
        Rect r = new Rect();
        textPaint.getTextBounds(String.valueOf(displayValue), 0, String.valueOf(displayValue).length(), r);
        return 0.5f * r.height();
    }

    /**
     * Draws ring, lines & dots to the canvas
     */
    private void drawDial(){
        RectF oval = new RectF();
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        //draw under-progress ring
        canvas.drawArc(oval, 90, degree - 90, false, ringPaint);

        //draw progress ring
        arcOffset = clockwise ? strokeWidth : -strokeWidth;
        // The full turn is taken away so the progress arc covers the part of the circle outside
        // the under-progress ring.
        float sweep = clockwise ? 360 : -360;

        // For example clockwise with degree 120: 120 - 90 - 360 = -330, plus 2 * strokeWidth to
        // leave a gap at each joint.
        sweep = degree - 90 - sweep;
        sweep += 2 * arcOffset;

        //more then 4 degrees needed to render, reversed because of reverse arc angle
        if ((clockwise ? -sweep : sweep) > 4){
            // The start is shifted by the stroke width to match the gap added to the sweep.
            canvas.drawArc(oval, 90-arcOffset, sweep, false, progressPaint);
        }

        //draw edge of ring from center
        canvas.drawLine(centerX, centerY + pointerLength*0.8f, centerX, centerY + radius, ringPaint);
        //draw dial radius
        canvas.drawLine(getPointX(radius), getPointY(radius), getPointX(pointerLength), getPointY(pointerLength), ringPaint);

        //draw joints
        canvas.drawCircle(centerX, centerY + radius, dotRadius, dotPaint);
        // This joint sits at 0.8 of pointerLength straight below the centre, matching the start of
        // the edge line.
        canvas.drawCircle(centerX, centerY + pointerLength*0.8f, dotRadius, dotPaint);
        canvas.drawCircle(getPointX(radius), getPointY(radius), dotRadius, dotPaint);
    }

    /**
     * Draws dynamic pointer with rotation to the canvas
     */
    private void drawPointer(){
        Path needle = new Path();

        // The triangle is built around the origin and scaled by 0.6 so it can be offset and
        // rotated around its own centre.
        needle.moveTo(0, (float) (-0.12*height)*0.6f);
        needle.lineTo((float) (-0.18*width) *0.6f, (float) (0.12*height)*0.6f);
        needle.lineTo((float) (0.18*width)*0.6f, (float) (0.12*height)*0.6f);
        needle.close();

        float pointerX = getPointX(pointerLength);
        float pointerY = getPointY(pointerLength);

        needle.offset(pointerX, pointerY);

        canvas.save();
        // Adds 90 so the triangle, which points up at rest, lines up with the dial radius at the
        // current degree.
        canvas.rotate(degree + 90, pointerX, pointerY);
        canvas.drawPath(needle, needlePaint);
        canvas.restore();
    }

    /**
     * Compute x position based on degree and radius
     */
    private float getPointX(float radius){
        // Uses the stored degree, so results change only after setDegree and are measured from the
        // centre.
        return (float) Math.cos(radiansPerDegree * degree) * radius + centerX;
    }

    /**
     * Compute y position based on degree and radius
     */
    private float getPointY(float radius){
        return (float) Math.sin(radiansPerDegree * degree) * radius + centerY;
    }

    /**
     * Inits all required data from first canvas request
     * @param canvas
     */
    protected void initFromCanvas(Canvas canvas){
        width = canvas.getWidth();
        height = canvas.getHeight();

        centerX = canvas.getWidth() / 2;
        centerY = canvas.getHeight() / 2;
        radiansPerDegree = Math.PI / 180;
        // Works out to 0.4 of the width; for example width 200 and centerX 100 give 180 - 100 =
        // 80.
        pointerLength = width * 0.9f - centerX;
        radius = (float) (width * 0.2);
        strokeWidth = 0.08f * height;
        dotRadius = 0.5f * strokeWidth;


        ringPaint = new Paint();
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        // The same effect is reused by needlePaint to round the needle corners.
        CornerPathEffect corEffect = new CornerPathEffect(0.5f);
        progressPaint.setPathEffect(corEffect);
        progressPaint.setStrokeWidth(strokeWidth*0.2f);

        needlePaint = new Paint();
        needlePaint.setColor(Color.WHITE);
        needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        needlePaint.setAntiAlias(true);
        needlePaint.setStrokeWidth(0.03f * height);
        needlePaint.setPathEffect(corEffect);

        dotPaint = new Paint();
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStrokeWidth(strokeWidth);
        dotPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // 16 scaled by screen density, so text size follows dp and not the view size.
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);
    }

}
