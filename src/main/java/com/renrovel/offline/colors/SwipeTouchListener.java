/*
 * Turns fling gestures on a view into four direction callbacks that subclasses override; the base
 * versions do nothing. onTouch hands every event to a GestureDetector, whose listener picks the
 * dominant axis and then the sign of the movement.
 */
package com.renrovel.offline.colors;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new SwipeGestureDetector());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        // Swipe thresholds
        private static final int SWIPE_DISTANCE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event lets the GestureDetector go on to report a fling
            // for the same gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                // Distances are end minus start in pixels, so positive X means rightward and
                // positive Y downward, as screen Y grows down.
                float distanceY = e2.getY() - e1.getY();
                // The larger absolute distance picks the axis, with ties going to vertical. That
                // axis must move more than 100 pixels at more than 100 pixels per second. E.g. dx
                // = -150, dy = 40 at velocityX -800 gives onSwipeLeft, while dx = 80 gives
                // nothing.
                float distanceX = e2.getX() - e1.getX();

                // Which was greater?  Movement along Y or X?
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    // X movement greater, left or right swipe
                    if (Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_DISTANCE_THRESHOLD) {
                        // Which direction?
                        if (distanceX > 0)
                            onSwipeRight();
                        else
                            onSwipeLeft();
                    }
                }
                else {
                    // Y was greater, top or bottom swipe
                    if (Math.abs(distanceY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_DISTANCE_THRESHOLD) {
                        // Which direction?
                        if (distanceY > 0)
                            onSwipeDown();
                        else
                            onSwipeUp();
                    }
                }
                // True once the checks run, whether or not a swipe callback fired; only an
                // exception leaves the result false.
                result = true;
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
