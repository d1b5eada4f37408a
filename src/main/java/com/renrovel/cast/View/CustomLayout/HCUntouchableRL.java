/*
 * A RelativeLayout that consumes every touch reaching its own onTouchEvent, so touches its
 * children leave unhandled stop here instead of reaching views behind it.
 */
package com.renrovel.cast.View.CustomLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class HCUntouchableRL extends RelativeLayout {
    public HCUntouchableRL(Context context) {
        super(context);
    }

    public HCUntouchableRL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HCUntouchableRL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HCUntouchableRL(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true without calling super, so RelativeLayout's own click and long-press
        // handling never runs.
        return true;
    }
}
