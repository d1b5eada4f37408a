/*
 * A call button drawn as a filled shape that spans from a curved left edge to the right border,
 * with two translucent copies drifting to the left. Touch handling tracks where the press started
 * and where it is now. onDraw bends and shifts the curve by that drag on each frame, and releasing
 * calls onAnswered and resets the drag.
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

public class IncomingCallDismissAnsweredView extends View
{
    private float startX;
    private float startY;
    private float currentX;
    private float currentY;

    private AnsweredListener listener;

    /**
     * The listener is notified through onAnswered on every release of a touch on this view.
     */
    public interface AnsweredListener
    {
        void onAnswered();
    }

    public enum ButtonState
    {
        ACCESS_BUTTON_STATE,
        DISSMISS_BUTTON_STATE
    }

    private int cycle = 90;
    private int phase = 0;
    boolean released = true;

    /**
     * Starting half a cycle apart keeps the two translucent copies at different shifts, 40 px
     * apart, as they drift.
     */
    private int offsetA = 45;
    private int offsetB = 0;


    public IncomingCallDismissAnsweredView(Context context)
    {
        super(context);
    }

    public IncomingCallDismissAnsweredView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public IncomingCallDismissAnsweredView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public IncomingCallDismissAnsweredView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDelegate(AnsweredListener listener)
    {
        this.listener = listener;
    }

    /**
     * Consumes every action so that the move and up events of the gesture arrive here. Release
     * calls the listener regardless of drag distance and zeroes the positions so the curve comes
     * to rest again.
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
                    listener.onAnswered();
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
            setColor(getResources().getColor(R.color.color_call_dismiss));
        }};

        Path clipPath = new Path();

        float draggingDeltaX = this.startX - this.currentX;
        float draggingDeltaY = this.startY - this.currentY;

        // Only leftward and upward drags count. Each moves the control point by an eighth of the
        // drag, and the flat edge moves by half that, so with width 600 an 80 px drag to the left
        // puts the edge at 85 instead of 90.
        float draggingFactorX = Math.max(0.0f, draggingDeltaX );

        float draggingFactorY = Math.max(0.0f, draggingDeltaY);

        float initialOffset = getWidth() * 0.15f - (draggingFactorX / 8.0f) / 2.0f;

        float riseFactor      = 40.0f * 2 / cycle;

        clipPath.moveTo(initialOffset, 0.0f);
        clipPath.lineTo(getWidth(),    0.0f);
        clipPath.lineTo(getWidth(),    (float) getHeight());
        clipPath.lineTo(initialOffset,  (float) getHeight());
        // The curve's control point sits at half height, so at rest the edge bulges to the left
        // around the middle.
        clipPath.quadTo(0.0f - draggingFactorX / 8.0f, (float) getHeight() / 2.0f - draggingFactorY / 8.0f, initialOffset, 0.0f);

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

        // Each counter wraps at cycle, which is 90 frames, and invalidate asks for another frame
        // so the copies keep drifting while the view is drawn.
        phase++;   phase %= cycle;
        offsetA++; offsetA %= cycle;
        offsetB++; offsetB %= cycle;


        invalidate();
    }
}
