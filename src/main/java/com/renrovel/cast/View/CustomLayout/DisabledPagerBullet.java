/*
 * Extends PagerBullet so that touch handling is off by default: while touchEnabled is false, this
 * view neither intercepts nor consumes touches, and the PagerBullet handling runs only once the
 * flag is set to true.
 */
package com.renrovel.cast.View.CustomLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.robohorse.pagerbullet.PagerBullet;

public class DisabledPagerBullet extends PagerBullet {
    public DisabledPagerBullet(Context context) {
        super(context);
    }

    public DisabledPagerBullet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisabledPagerBullet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Public flag read on every touch event, so a change takes effect on the next event; it
     * defaults to false.
     */
    public boolean touchEnabled = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false hands the event back to the parent instead of handling it here.
        return touchEnabled ? super.onTouchEvent(event) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchEnabled ? super.onInterceptTouchEvent(event) : false;    }
}
