/*
 * A call-ending button drawn as a filled shape from the left border to a curved right edge,
 * mirroring the access view, with two translucent copies drifting to the right. Touch handling
 * records where the press started and where it is now. onDraw bends the curve outward by rightward
 * or downward drags on each frame, and releasing calls onCallEnded and resets the drag.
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

public class IncomingCallDismissView extends View
{
    private float startX;
    private float startY;
    private float currentX;
    private float currentY;

    private CallEndListener listener;

    private int cycle = 90;
    private int phase = 0;
    boolean released = true;

    /**
     * The offsets stay 45 frames apart, about 40 px with riseFactor 80/90, so the two copies
     * remain half a cycle apart.
     */
    private int offsetA = 45;
    private int offsetB = 0;


    public IncomingCallDismissView(Context context)
    {
        super(context);
    }

    public IncomingCallDismissView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public IncomingCallDismissView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public IncomingCallDismissView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDelegate(CallEndListener listener)
    {
        this.listener = listener;
    }

    /**
     * Always returns true so the rest of the gesture arrives here. Release calls onCallEnded
     * whatever the drag length, then zeroes the positions so the curve returns to rest.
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
                    listener.onCallEnded();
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

        // With a width of 600 the flat edge sits at x 360, and limitX, the right border, anchors
        // the curve's control point.
        float initialOffset = getWidth() - (getWidth() / 3.0f + 40.0f);
        float limitX          = (float) getWidth();
        float riseFactor      = 40.0f * 2 / cycle;

        Path clipPath = new Path();

        // The deltas are current minus start, the reverse of the access view, so only drags to the
        // right or downward count. An 80 px drag to the right pushes the control point 10 px past
        // the border.
        float draggingDeltaX = this.currentX - this.startX;
        float draggingDeltaY = this.currentY - this.startY;

        float draggingFactorX = Math.max(0.0f, draggingDeltaX / 8.0f);
        float draggingFactorY = Math.max(0.0f, draggingDeltaY / 8.0f);

        clipPath.moveTo(initialOffset, 0.0f);
        clipPath.lineTo(0.0f,0.0f);
        // The shape runs down to twice the view height, past the bottom edge.
        clipPath.lineTo(0.0f, (float) getHeight() * 2);
        clipPath.lineTo(initialOffset,  getHeight() * 2);
        clipPath.quadTo(limitX + draggingFactorX, (float) getHeight() + draggingFactorY, initialOffset, 0.0f);

        // A
        canvas.translate(offsetA * riseFactor, 0.0f);
        // Each copy is shifted right by its offset times riseFactor, and the canvas is moved back
        // before the next copy is drawn.
        paint.setAlpha(100);
        canvas.drawPath(clipPath, paint);
        canvas.translate(-(offsetA * riseFactor), 0.0f);

        // B
        canvas.translate(offsetB * riseFactor, 0.0f);
        paint.setAlpha(100);
        canvas.drawPath(clipPath, paint);
        canvas.translate(-(offsetB * riseFactor), 0.0f);

        // Solid
        paint.setAlpha(255);
        canvas.drawPath(clipPath, paint);

        // The counters wrap at 90 frames, and invalidate requests another frame, so the drift
        // keeps running.
        phase++;   phase %= cycle;
        offsetA++; offsetA %= cycle;
        offsetB++; offsetB %= cycle;


        invalidate();
    }


}
