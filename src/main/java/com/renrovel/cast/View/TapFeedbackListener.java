/*
 * Gives a view pressed-state feedback and tells taps apart from long presses. Each touch event
 * goes first to a GestureDetector and then to a switch on the action. A press dims the view to 0.6
 * alpha, and a release or cancel restores full alpha, each over 100 ms. The detector's long-press
 * callback sets a flag during the hold, so the release that follows skips onTap. That flag is then
 * cleared, so the next gesture starts fresh.
 */
package com.renrovel.cast.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TapFeedbackListener implements View.OnTouchListener {

    private GestureCallback callback;
    private GestureDetector gestureDetector;
    /**
     * Set by the detector during a hold and read on release; it only lives for one gesture.
     */
    private boolean longPressed = false;

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            // The detector fires this while the finger is still down, so the flag is already set
            // when ACTION_UP arrives and onTap is skipped.
            longPressed = true;
            callback.onLongPress();
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            return false;
        }
    };

    public TapFeedbackListener(Context context, GestureCallback callback) {
        this.callback = callback;
        this.gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The detector gets every event before the switch, including the down that arms its
        // long-press timer; its return value is not used.
        gestureDetector.onTouchEvent(motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animateAlpha(view, 1, 0.6f);
                // Returning true for the down claims the gesture, so this view keeps getting the
                // later up and cancel events.
                return true;
            case MotionEvent.ACTION_UP:
                animateAlpha(view, 0.6f, 1);
                if (!longPressed) {
                    callback.onTap();
                }
                longPressed = false;
            case MotionEvent.ACTION_CANCEL:
                longPressed = false;
                animateAlpha(view, 0.6f, 1);
                return true;
        }
        return true;
    }

    /**
     * Each call starts a new 100 ms animator that writes alpha on every update, for example 1 to
     * 0.6 on press and 0.6 to 1 on release.
     */
    private void animateAlpha(View view,float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(100);
        animator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            view.setAlpha(alpha);
        });
        animator.start();
    }

    public interface GestureCallback {
        void onTap();
        void onLongPress();
    }
}
