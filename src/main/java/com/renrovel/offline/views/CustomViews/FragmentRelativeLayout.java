/*
 * Lets a RelativeLayout be placed by fractions of the screen rather than pixels. The fraction
 * setters multiply by the screen width or height and the getters divide by it, so 0.5 on a
 * 1080-pixel-wide screen puts x at 540. The screen size is read from the owning Activity's display
 * once and cached.
 */
package com.renrovel.offline.views.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class FragmentRelativeLayout extends RelativeLayout {
    /**
     * -1 means not yet read; the first lookup stores the pixel size for the life of this view.
     */
    private int cachedScreenWidth = -1;
    private int cachedScreenHeight = -1;

    public FragmentRelativeLayout(Context context) {
        super(context);
    }

    public FragmentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getXFraction() {
        return this.getX() / getScreenWidth();
    }

    public void setXFraction(float xFraction) {
        final int screenWidth = getScreenWidth();
        // A width of 0 places the view at 0 instead of multiplying.
        this.setX((screenWidth > 0) ? (xFraction * screenWidth) : 0);
    }

    public float getYFraction() {
        final int screenHeight = getScreenHeight();
        return this.getY() / (screenHeight);
    }

    public void setYFraction(float yFraction) {
        final int screenHeight = getScreenHeight();
        this.setY((screenHeight > 0) ? (yFraction * screenHeight) : 0);
    }

    private int getScreenWidth() {
        if (cachedScreenWidth < 0) {
            // The context must be an Activity, or the cast below throws.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            cachedScreenWidth = displaymetrics.widthPixels;
        }
        return cachedScreenWidth;
    }

    private int getScreenHeight() {
        if (cachedScreenHeight < 0) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            cachedScreenHeight = displaymetrics.heightPixels;
        }
        return cachedScreenHeight;
    }
}
