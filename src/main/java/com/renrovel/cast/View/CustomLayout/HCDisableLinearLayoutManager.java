/*
 * A LinearLayoutManager whose scrolling can be locked: setScrollLocked stores the inverse in
 * scrollEnabled, and while locked both canScroll checks return false; otherwise they defer to
 * LinearLayoutManager, which still applies the orientation.
 */
package com.renrovel.cast.View.CustomLayout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class HCDisableLinearLayoutManager extends LinearLayoutManager {
    public HCDisableLinearLayoutManager(Context context) {
        super(context);
    }

    public HCDisableLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public HCDisableLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Starts unlocked, so a new manager scrolls like a normal LinearLayoutManager until
     * setScrollLocked(true) is called.
     */
    private boolean scrollEnabled = true;
    public void setScrollLocked(boolean locked){
        this.scrollEnabled = !locked;
    }

    @Override
    public boolean canScrollVertically(){
        // Example: with vertical orientation, locked gives false && true = false; unlocked gives
        // the superclass answer, true.
        return this.scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally(){
        return this.scrollEnabled && super.canScrollHorizontally();
    }
}
