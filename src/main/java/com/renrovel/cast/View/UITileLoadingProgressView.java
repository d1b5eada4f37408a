/*
 * Draws a horizontal progress bar: a grey rectangle across the whole canvas with a green rectangle
 * over it whose width is the canvas width times progress. onDraw calls invalidate at its end, so
 * the view redraws continuously and picks up setProgress without a separate invalidate.
 */
package com.renrovel.cast.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class UITileLoadingProgressView extends View {
    /**
     * A fraction of the width; for example 0.5 on a 400 px canvas fills 200 px.
     */
    private float progress = 0.0f;

    public UITileLoadingProgressView(Context context) {
        super(context);
    }

    public UITileLoadingProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UITileLoadingProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UITileLoadingProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(135,135,135));

        canvas.drawRect(0.0f,0.0f, canvas.getWidth(), canvas.getHeight(), paint);

        paint.setColor(Color.rgb(50, 248, 135));
        canvas.drawRect(0.0f,0.0f, canvas.getWidth()*progress, canvas.getHeight(), paint);
        // Requests another draw at once, which keeps the bar redrawing every frame.
        invalidate();
    }

    /**
     * Only stores the value; the continuous redraw from onDraw shows it on the next frame.
     */
    public void setProgress(float progress)
    {
        this.progress = progress;
    }
}
