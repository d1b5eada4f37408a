/*
 * Draws a turn arrow: a thick white stroke rising from a round hub at the bottom and ending in a
 * triangular arrowhead. setDegree stores a signed angle and invalidates. Each onDraw builds
 * startPoint and endPoint in drawDial, then drawPointer rotates the arrowhead at endPoint and
 * drawHub caps startPoint, so drawDial must run first. The magnitude picks a curve below 91
 * degrees, a curve that hooks back below 146, or a U-turn beyond that.
 */
package com.renrovel.offline.views.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws turn indication
 */
public class UITurnView extends View {

    private int width, height;
    private int centerX, centerY;
    private int hubRadius, strokeWidth;
    private float radiansPerDegree;
    /**
     * degree is signed and sets the bend side and arrow rotation; absDegree is its magnitude and
     * picks the shape branch.
     */
    private float degree,absDegree;
    private Point startPoint, endPoint;
    private Paint arcPaint, pointerPaint, hubPaint;
    private boolean firstDraw = true;
    /**
     * The canvas of the current onDraw pass, valid only while that pass runs; initPaints reads its
     * size from it.
     */
    private Canvas canvas;
    private boolean clearRequested;

    public UITurnView(Context context) {
        super(context);
        initState();
    }

    public UITurnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public UITurnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    private void initState(){
        degree = 0;
        absDegree = Math.abs(degree);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        if (firstDraw){
            firstDraw = false;
            initPaints();
        }
        if (clearRequested){
            clearRequested = false;
            return;
        }
        // drawDial sets degree to 180 in the U-turn branch to aim the arrowhead down; restoring it
        // keeps the caller's sign, which the next pass needs to pick the U-turn side.
        float requestedDegree = degree;
        drawDial();
        drawPointer();
        degree = requestedDegree;
        drawHub();
    }

    /**
     * Sets turn and pointer degree
     * @param degree in degrees, sign gives the turn direction
     */
    public void setDegree(float degree){
        this.degree = degree;
        absDegree = Math.abs(degree);
        invalidate();
    }

    /**
     * Clears the last drawn canvas
     */
    public void clearCanvas(){
        // The next draw pass skips the turn, so the view is left empty until it is drawn again.
        clearRequested = true;
        invalidate();
    }

    /**
     * Draws the turn path to the canvas
     */
    private void drawDial(){

        Path itsPath = new Path();
        endPoint = new Point();
        startPoint = new Point();

        if (absDegree < 91){

            // Positive angles move the start left of center, negative ones right: in a 200 x 200
            // view degree 90 gives dAbsX 100 - 25 = 75 and dAbsY 100 - 32.1, truncated to 67.
            int dAbsX = (int) (centerX - (degree/360f)*centerX);
            int dAbsY = (int) (centerY - (absDegree/280f)*centerY);

            Point controlPoint1 = new Point();
            Point controlPoint2 = new Point();

            // The end lies on a circle of radius 69 (for 200 px) around (centerX, dAbsY) at angle
            // degree - 90: degree 0 gives (100, 31) straight above, degree 90 gives (169, 67) to
            // the right.
            endPoint.set((int)getPointX(centerX, centerX-(width>>3)-(width>>5)), (int)getPointY(dAbsY, centerY-(height>>3)-(height>>5)));
            startPoint.set(dAbsX, height-(height>>4)-(height>>5));

            // Both control points sit at (dAbsX, dAbsY), so the stroke leaves the start vertically
            // and bends toward the end around that corner.
            controlPoint1.set(dAbsX, dAbsY);
            controlPoint2.set(dAbsX, dAbsY);

            // Cubic curve from start to end point
            itsPath.moveTo(startPoint.x, startPoint.y);
            itsPath.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, endPoint.x, endPoint.y);
            canvas.drawPath(itsPath, arcPaint);

        }else if (absDegree < 146){
            // alpha runs from 0 at 91 degrees toward 1 near 145, growing progressRad up to a
            // quarter of centerX; this raises the corner and lengthens the end radius so the
            // stroke hooks back further.
            float alpha = (absDegree - 91)/55f;
            float progressRad = ((centerX>>2) * alpha);

            int dAbsX = (int) (centerX - (degree/360f)*centerX);
            int dAbsY = (int) (centerY - (absDegree/280f)*centerY - progressRad);

            Point controlPoint1 = new Point();
            Point controlPoint2 = new Point();

            // prepare points
            endPoint.set((int)getPointX(dAbsX, centerX-(width>>5)+progressRad), (int)getPointY(dAbsY, centerY-(height>>5)+progressRad));
            startPoint.set(dAbsX, height-(height>>4)-(height>>5));

            controlPoint1.set(dAbsX, dAbsY);
            controlPoint2.set(dAbsX, dAbsY);

            // Cubic curve from start to end point
            itsPath.moveTo(startPoint.x, startPoint.y);
            itsPath.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, endPoint.x, endPoint.y);
            canvas.drawPath(itsPath, arcPaint);
        }else{

            // Condition to set direction
            int sign = degree > 0 ? 1 : -1;
            int curveWidth = (width>>2)-(width>>5);
            int curveVertXOffset = centerX-(centerX>>1)*sign;
            int curveHorizYOffset = (int)(height*0.6f);

            // prepare points
            startPoint.set(curveVertXOffset, height-(height>>4)-(height>>5));
            // In a 200 x 200 view with a positive angle: curveWidth 44, start (50, 182), end (138,
            // 120).
            endPoint.set((curveWidth<<1)*sign+curveVertXOffset, curveHorizYOffset);

            int left = startPoint.x > endPoint.x ? endPoint.x : startPoint.x;
            int right = startPoint.x > endPoint.x ? startPoint.x : endPoint.x;
            // bottom is passed as the oval's top edge and top as its bottom edge; sweeping 180
            // degrees from 180 draws the upper half, from the left end over the top to the right
            // end.
            int bottom = hubRadius + (hubRadius >> 2);
            int top = (curveWidth<<1)+bottom;

            // Semicircle
            itsPath.addArc(left, bottom, right, top, 180, 180);

            // Rest of stroke
            itsPath.moveTo(startPoint.x,startPoint.y);
            // Both stems meet the semicircle at top - curveWidth, the oval's vertical middle where
            // its ends lie: one rises from startPoint, the other descends to endPoint.
            itsPath.lineTo(startPoint.x, top-curveWidth);
            itsPath.moveTo((curveWidth<<1)*sign+curveVertXOffset, top-curveWidth);
            itsPath.lineTo((curveWidth<<1)*sign+curveVertXOffset, curveHorizYOffset);

            canvas.drawPath(itsPath, arcPaint);

            // Forces the arrow to point down at the end of the return stem; the caller's degree is
            // restored after the pointer is drawn.
            this.degree = 180f;
        }
    }

    /**
     * Draws dynamic pointer with rotation to the canvas
     */
    private void drawPointer(){
        Path needle = new Path();

        // Triangle pointing up with endPoint midway between apex and base, so rotating about
        // endPoint by degree turns it clockwise: 0 points up, 90 right, 180 down.
        needle.moveTo(0, (float) (-0.12 * height) * 1f);
        needle.lineTo((float) (-0.18 * width) * 1f, (float) (0.12 * height) * 1f);
        needle.lineTo((float) (0.18 * width) * 1f, (float) (0.12 * height) * 1f);
        needle.close();
        float pointerX = endPoint.x;
        float pointerY = endPoint.y;

        needle.offset(pointerX, pointerY);

        canvas.save();
        canvas.rotate(degree, pointerX, pointerY);
        canvas.drawPath(needle, pointerPaint);
        canvas.restore();
    }

    /**
     * Draws center hub
     */
    private void drawHub(){
        // The hub's diameter equals the stroke width, rounding off the start of the stroke.
        canvas.drawCircle(startPoint.x, startPoint.y, hubRadius, hubPaint);
    }

    /**
     * Compute x position based on degree and radius
     */
    private float getPointX(float x, float radius){
        // Subtracting 90 makes degree 0 point straight up on the y-down canvas, since sin(-90°) is
        // -1.
        return (float) Math.cos(radiansPerDegree * (degree - 90)) * radius + x;
    }

    /**
     * Compute y position based on degree and radius
     */
    private float getPointY(float y, float radius){
        return (float) Math.sin(radiansPerDegree * (degree - 90)) * radius + y;
    }

    /**
     * Inits all required data from first canvas request
     */
    protected void initPaints(){

        height = canvas.getHeight();
        width = canvas.getWidth();
        centerX = canvas.getWidth() >> 1;
        centerY = canvas.getHeight() >> 1;
        radiansPerDegree = (float)(Math.PI / 180);
        strokeWidth = (int) (height * 0.13f);
        hubRadius = strokeWidth>>1;

        arcPaint = new Paint();
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(strokeWidth);

        pointerPaint = new Paint();
        pointerPaint.setColor(Color.WHITE);
        pointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointerPaint.setAntiAlias(true);
        pointerPaint.setStrokeWidth(0.03f * height);
        CornerPathEffect corEffect = new CornerPathEffect(2f);
        pointerPaint.setPathEffect(corEffect);

        hubPaint = new Paint();
        hubPaint.setColor(Color.WHITE);
        hubPaint.setStyle(Paint.Style.FILL);
        hubPaint.setStrokeWidth(hubRadius);
        hubPaint.setAntiAlias(true);
    }
}
