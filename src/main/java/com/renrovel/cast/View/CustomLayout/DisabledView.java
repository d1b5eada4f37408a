/*
 * A plain View that consumes every touch reaching its onTouchEvent by returning true, so those
 * touches stop here instead of going on to views behind it.
 */
package com.renrovel.cast.View.CustomLayout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DisabledView extends View {
    public DisabledView(Context context) {
        super(context);
    }

    public DisabledView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DisabledView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DisabledView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private boolean touchable = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true even for ACTION_DOWN makes this view the target of the rest of the
        // gesture, and View's click handling never runs because super is not called.
        return true;
    }
}
