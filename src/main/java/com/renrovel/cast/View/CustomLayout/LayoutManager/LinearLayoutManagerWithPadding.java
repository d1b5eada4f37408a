/*
 * A LinearLayoutManager whose left and right padding getters are overridden but return the
 * superclass values unchanged, so it lays out children exactly as LinearLayoutManager does.
 */
package com.renrovel.cast.View.CustomLayout.LayoutManager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class LinearLayoutManagerWithPadding extends LinearLayoutManager {
    public LinearLayoutManagerWithPadding(Context context) {
        super(context);
    }

    public LinearLayoutManagerWithPadding(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LinearLayoutManagerWithPadding(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The layout manager reads these getters when placing children, so any change to the returned
     * value moves children horizontally.
     */
    @Override
    public int getPaddingLeft() {
        return super.getPaddingLeft();
    }

    @Override
    public int getPaddingRight() {
        return super.getPaddingRight();
    }
}
