/*
 * Draws a speed gauge as two round-capped arcs on a circle of radius 150 px, centred in the canvas
 * and shifted 20 px down. A dark track sweeps 260 degrees from -220, and a white arc over it grows
 * with speed divided by maxSpeed. onDraw calls invalidate, so new values from setSpeed appear on
 * the next frame.
 */
package com.renrovel.cast.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class WidgetSpeedometer extends View
{
    private float speed = 0.0f;
    private float maxSpeed = 100.0f;
    private RectF arcBounds;

    public WidgetSpeedometer(Context context) {
        super(context);
    }

    public WidgetSpeedometer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetSpeedometer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WidgetSpeedometer(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only stores the values; the continuous redraw from onDraw shows them.
     */
    public void setSpeed(float speed, float maxSpeed)
    {
        this.speed = speed;
        this.maxSpeed = maxSpeed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float radius = 150;
        float verticalShift = 20;

        // A 300 px square around the canvas centre, where the centre comes from integer division,
        // so a 301 px wide canvas gives 150.
        arcBounds = new RectF((canvas.getWidth()/2)-radius, verticalShift + (canvas.getHeight()/2)-radius,
            (canvas.getWidth()/2)+radius, verticalShift + (canvas.getHeight()/2)+radius);

        Paint paint = new Paint();
        paint.setStrokeWidth(30);
        paint.setColor(Color.parseColor("#2E3134"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Starts at -220 degrees and ends at 40 degrees, leaving a 100-degree gap at the bottom.
        canvas.drawArc(arcBounds, -220,260, false, paint);

        paint.setColor(Color.WHITE);

        // The fraction of 257 degrees is truncated, and 3 is added when drawing: speed 50 of 100
        // gives 128 and draws 131, zero draws a 3-degree dot, and full speed fills all 260
        // degrees.
        int sweep = (int)((speed/maxSpeed)*257.0f);
        canvas.drawArc(arcBounds, -220,sweep + 3, false, paint);
        // Requests another draw at once, so speed changes appear on the next frame.
        invalidate();
    }
}
