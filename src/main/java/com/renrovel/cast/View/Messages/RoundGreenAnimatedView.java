/*
 * Draws a pulsing filled circle with an optional icon centred on it, redrawing itself every frame.
 * onMeasure decodes and scales the icon from a resource id read by the two-argument constructor.
 * onDraw paints rings whose number follows the wall clock, then the solid core and the icon, then
 * invalidates to schedule the next frame.
 */
package com.renrovel.cast.View.Messages;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.renrovel.cast.android.R;

/**
 * Зеленый анимированный кружк
 */
public class RoundGreenAnimatedView extends View {
    /**
     * 0 to 3: how many translucent outer rings the next onDraw paints.
     */
    private int pulseLevel = 0;
    private int bitmapResId;
    private int drawableResId;
    private Paint paint;
    private Bitmap iconBitmap;

    public RoundGreenAnimatedView(Context context) {
        super(context);

        initPaint();
    }

    /**
     * Only this constructor reads the styled attributes; the others leave both resource ids at 0,
     * so those views draw no icon.
     */
    public RoundGreenAnimatedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundGreenAnimatedView);

        // Indexes 0 and 1 are the first and second attributes of the RoundGreenAnimatedView
        // styleable; onMeasure prefers the bitmap id when both are set.
        this.bitmapResId = typedArray.getResourceId(0, 0);
        this.drawableResId = typedArray.getResourceId(1, 0);

        typedArray.recycle();

        initPaint();
    }

    public RoundGreenAnimatedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        this.paint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Log.d("TAG", "onMeasure: " + bitmapResId);

        // The icon is decoded again on every measure pass. With neither attribute set,
        // no icon is drawn.
        if (bitmapResId != 0) {
            bitmap = BitmapFactory.decodeResource(getResources(), bitmapResId, options);
        } else if (drawableResId != 0) {
            bitmap = drawableToBitmap(getContext(), drawableResId);
        }

        if (bitmap != null) {
            // The icon is 1/2.5 of the measured width, with its height scaled to keep the aspect
            // ratio. Example: a width of 250 gives 100, and a 48x64 source becomes 100x133 by
            // integer division.
            int scaledSize = (int) (this.getMeasuredWidth() / 2.5);

            iconBitmap = Bitmap.createScaledBitmap
                    (bitmap, scaledSize, scaledSize * bitmap.getHeight() / bitmap.getWidth(), true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(getResources().getColor(R.color.color_call_access));

        // Rings are painted before the core, which covers their centres: for a width of 200 their
        // radii are about 87, 93 and 100 at falling alpha, and the core has radius 80.
        if (pulseLevel >= 1) {
            paint.setAlpha(200);
            canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, (float) (this.getWidth() / 2.3), paint);
        }

        if (pulseLevel >= 2) {
            paint.setAlpha(145);
            canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, (float) (this.getWidth() / 2.15), paint);
        }

        if (pulseLevel >= 3) {
            paint.setAlpha(100);
            canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 2, paint);
        }

        paint.setAlpha(255);
        canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, (float) (this.getWidth() / 2.5), paint);

        // The level for the next frame comes from the current millisecond within the second; a
        // time ending in 567 gives level 2. A remainder of exactly 250, 500 or 750 matches no
        // earlier test and gives level 3.
        if ((System.currentTimeMillis() % 1000) < 250) {
            pulseLevel = 0;
        } else if ((System.currentTimeMillis() % 1000) > 250 & (System.currentTimeMillis() % 1000) < 500) {
            pulseLevel = 1;
        } else if ((System.currentTimeMillis() % 1000) > 500 & (System.currentTimeMillis() % 1000) < 750) {
            pulseLevel = 2;
        } else {
            pulseLevel = 3;
        }

        paint.setAlpha(255);

        if (iconBitmap != null) {
            canvas.drawBitmap(iconBitmap, (this.getWidth() - iconBitmap.getWidth()) / 2, (this.getHeight() - iconBitmap
                    .getHeight()) / 2, paint);
        }

        // Requests another draw straight away, so the pulse animates for as long as the view is
        // shown.
        this.invalidate();
    }

    /**
     * Renders the drawable at its intrinsic size; it must report a positive intrinsic width and
     * height for createBitmap to succeed.
     */
    private Bitmap drawableToBitmap(Context context, int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap
                .Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
