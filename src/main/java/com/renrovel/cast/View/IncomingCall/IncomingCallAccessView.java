/*
 * A call button drawn as a filled shape along the right side, with a curved left edge and two
 * translucent copies drifting to its left. Touch handling records where a press began and where it
 * is now. onDraw bends the curve by that drag on every frame, and releasing passes the current
 * ButtonState to the listener.
 */
package com.renrovel.cast.View.IncomingCall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrovel.cast.android.R;

public class IncomingCallAccessView extends View
{
    private float startX;
    private float startY;
    private float currentX;
    private float currentY;
    private IncomingCallListener listener;
    /**
     * cycle is the length in frames of one drift loop. offsetA and offsetB count frames within it,
     * and riseFactor turns those counts into pixel shifts.
     */
    private int cycle = 90;
    private int phase = 0;
    boolean released = true;

    private int offsetA = 60;
    private int offsetB = 15;

    private ButtonState state = ButtonState.ACCESS_BUTTON_STATE;

    public IncomingCallAccessView(Context context)
    {
        super(context);
    }

    public IncomingCallAccessView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public IncomingCallAccessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public IncomingCallAccessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public enum ButtonState
    {
        ACCESS_BUTTON_STATE,
        DISSMISS_BUTTON_STATE
    }

    public void setDelegate(IncomingCallListener listener)
    {
        this.listener = listener;
    }

    public void setState(ButtonState state)
    {
        this.state = state;
    }


    /**
     * Returns true for every action so the view receives the rest of the gesture. Release fires
     * the listener whatever the drag distance, then zeroes the positions so the curve returns to
     * rest on the next frame.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                currentX = event.getX();
                currentY = event.getY();
                released = false;
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();
                currentY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                released = true;
                float dx = event.getX() - startX;
                double dragFactor = dx;
                if (listener != null)
                {
                    listener.setAccessListener(state);


                }

                this.startX = 0;
                this.startY = 0;
                this.currentX = 0;
                this.currentY = 0;
                break;
            default:
                break;

            }
        return true;
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Paint paint = new Paint()
        {{
            setStyle(Style.FILL);
            setAntiAlias(true);
            setColor(getResources().getColor(R.color.color_call_access));
        }};

        // With a width of 600 the shape starts at x 240; riseFactor is 80/90, about 0.89 px of
        // shift per frame.
        float initialOffset = getWidth() / 3.0f + 40.0f;
        float riseFactor      = 40.0f * 2 / cycle;
        Path clipPath = new Path();

        float draggingDeltaX = this.startX - this.currentX;
        float draggingDeltaY = this.startY - this.currentY;

        // Only a drag to the left or upward moves the control point, by an eighth of the distance.
        // An 80 px drag to the left pulls the curve 10 px further left.
        float draggingFactorX = Math.max(0.0f, draggingDeltaX / 8.0f);
        float draggingFactorY = Math.max(0.0f, draggingDeltaY / 8.0f);

        // The path runs along the top to the right border, down to twice the view height, back to
        // the start column, then curves up to the start with its control point near x 0.
        clipPath.moveTo(initialOffset, 0.0f);
        clipPath.lineTo(getWidth(),    0.0f);
        clipPath.lineTo(getWidth(),     getHeight() * 2.0f);
        clipPath.lineTo(initialOffset,  getHeight() * 2.0f);
        clipPath.quadTo(0.0f - draggingFactorX, (float) getHeight() - draggingFactorY, initialOffset, 0.0f);

        // A
        canvas.translate(-offsetA * riseFactor, 0.0f);
        paint.setAlpha(100);
        canvas.drawPath(clipPath, paint);
        canvas.translate(offsetA * riseFactor, 0.0f);

        // B
        canvas.translate(-offsetB * riseFactor, 0.0f);
        paint.setAlpha(100);
        canvas.drawPath(clipPath, paint);
        canvas.translate(offsetB * riseFactor, 0.0f);

        // Solid
        paint.setAlpha(255);
        canvas.drawPath(clipPath, paint);

        // The counters wrap at cycle, so a copy slides out to about 79 px and then jumps back.
        // invalidate requests the next frame, which keeps the drift going.
        phase++;   phase %= cycle;
        offsetA++; offsetA %= cycle;
        offsetB++; offsetB %= cycle;


        invalidate();
    }
}
