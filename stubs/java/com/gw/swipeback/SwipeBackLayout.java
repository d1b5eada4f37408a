// Stand-in for SwipeBackLayout (com.gw.swipeback), the swipe-back library, which no registry serves:
// a layout whose first child the user drags from left to right to leave the screen.
package com.gw.swipeback;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.gw.swipeback.core.SwipeBackHelper;

public class SwipeBackLayout extends FrameLayout {

    public interface OnSwipeBackListener {
        /** fraction: how far the content has moved, 0 in place to 1 off the right edge. */
        void onViewPositionChanged(View view, float fraction, float threshold);

        void onViewSwipeFinished(View view, boolean isEnd);
    }

    /** A release past this fraction finishes the swipe, a release before it puts the content back. */
    private static final float THRESHOLD = 0.3f;

    private final ViewDragHelper dragHelper;
    private OnSwipeBackListener listener;
    /** 1: swipe from the left edge; 0: no swipe. */
    private int directionMode = 1;
    private float fraction;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    public void setDirectionMode(int directionMode) {
        this.directionMode = directionMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (directionMode == 0 || getChildCount() == 0) {
            return false;
        }
        // A list that can still scroll towards its start keeps the gesture.
        View scrollable = SwipeBackHelper.findScrollableChild(this);
        if (SwipeBackHelper.canScrollLeftAt(scrollable, ev.getRawX(), ev.getRawY(), false)) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (directionMode == 0) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return directionMode == 1 && child == getChildAt(0);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            fraction = getWidth() == 0 ? 0 : (float) left / getWidth();
            if (listener != null) {
                listener.onViewPositionChanged(changedView, fraction, THRESHOLD);
            }
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            dragHelper.settleCapturedViewAt(fraction >= THRESHOLD ? getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && listener != null && getChildCount() > 0) {
                listener.onViewSwipeFinished(getChildAt(0), fraction == 1);
            }
        }
    }
}
