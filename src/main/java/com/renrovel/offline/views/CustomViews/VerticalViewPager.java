/*
 * Turns the horizontal ViewPager into a vertical one by swapping touch axes for the base class and
 * cancelling its horizontal page offset with a vertical translation. Pages more than one page away
 * from the current one are hidden, and overscroll effects are off.
 */
package com.renrovel.offline.views.CustomViews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalViewPager extends ViewPager {

    private class FadeSlideTransformer implements ViewPager.PageTransformer {
        /**
         * Within [-1, 1], translationX of -width·position cancels the pager's horizontal slide and
         * translationY of height·position moves the page vertically, so position 0.5 sits half a
         * page below.
         */
        @Override
        public void transformPage(View view, float position) {
            // Page scroll modifiers
            if (position < -1F) // [-Infinity,-1)
            {
                view.setAlpha(0);
            } else if (position <= 1F) // [-1,1]
            {
                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);      // Swipe Horizontally
                view.setTranslationY(view.getHeight() * position);      // Swipe Vertically
            } else
            { // (1,+Infinity]
                view.setAlpha(0);
            }
        }
    }

    public VerticalViewPager(Context context) {
        super(context);
        setupPager();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPager();
    }

    //region Lifecycle
    private void setupPager(){
        setPageTransformer(true, new FadeSlideTransformer());
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
    //endregion

    //region Touch
    private MotionEvent swapAxes(MotionEvent event) {
        // Rescales each axis to the other's length and changes the event in place; applying it
        // twice restores the original coordinates, which onInterceptTouchEvent relies on.
        float width = getWidth();
        float height = getHeight();

        float swappedX = (event.getY() / height) * width;
        float swappedY = (event.getX() / width) * height;

        event.setLocation(swappedX, swappedY);
        return event;
    }

    @Override

    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(event));
        swapAxes(event); // return touch coordinates to original reference frame for any child views

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapAxes(ev));
    }
    //endregion
}
