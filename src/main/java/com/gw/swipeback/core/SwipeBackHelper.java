/*
 * Static helpers for a swipe-back gesture: they test whether a scrollable view under a touch point
 * can still scroll in a given direction, find the first visible scrollable descendant of a layout,
 * and slide the previous activity's window as the swipe progresses. The previous activity comes
 * from ActivityTracker, so the offset methods do nothing unless that tracker is registered and at
 * least two activities are alive.
 */
package com.gw.swipeback.core;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public class SwipeBackHelper {


    /**
     * Direction -1 asks whether the content can still move toward its start. When the view is null
     * or the point falls outside it, the caller's defaultValue is returned and no scroll check is
     * made; the other three methods follow the same rule.
     */
    public static boolean canScrollLeftAt(View view, float x, float y, boolean defaultValue) {
        if (view == null || !isPointInView(view, x, y)) {
            return defaultValue;
        }
        return ViewCompat.canScrollHorizontally(view, -1);
    }

    public static boolean canScrollRightAt(View view, float x, float y, boolean defaultValue) {
        if (view == null || !isPointInView(view, x, y)) {
            return defaultValue;
        }
        return ViewCompat.canScrollHorizontally(view, 1);
    }

    public static boolean canScrollUpAt(View view, float x, float y, boolean defaultValue) {
        if (view == null || !isPointInView(view, x, y)) {
            return defaultValue;
        }
        return ViewCompat.canScrollVertically(view, -1);
    }

    public static boolean canScrollDownAt(View view, float x, float y, boolean defaultValue) {
        if (view == null || !isPointInView(view, x, y)) {
            return defaultValue;
        }
        return ViewCompat.canScrollVertically(view, 1);
    }

    /**
     * Searches depth-first in child order and skips non-visible children together with their
     * subtrees. A matching view is returned without looking inside it, so the scrollable children
     * of a ViewPager are never reached. Returns null when nothing matches.
     */
    public static View findScrollableChild(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                if (isScrollableView(child)) {
                    return child;
                } else if (child instanceof ViewGroup) {
                    View target = findScrollableChild((ViewGroup) child);
                    if (target != null) {
                        return target;
                    }
                }
            }
        }
        return null;
    }

    public static boolean isScrollableView(View view) {
        return view instanceof ScrollView
                || view instanceof HorizontalScrollView
                || view instanceof NestedScrollView
                || view instanceof AbsListView
                || view instanceof RecyclerView
                || view instanceof ViewPager
                || view instanceof WebView;
    }

    /**
     * The point must be in the same global coordinates that getGlobalVisibleRect reports, and it
     * is truncated to int before the test.
     */
    public static boolean isPointInView(View view, float x, float y) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains((int) x, (int) y);
    }

    public static void setDecorOffset(float offset) {
        Activity previousActivity = ActivityTracker.getInstance().getPreviousActivity();
        if (previousActivity != null && !previousActivity.isFinishing()) {
            View decorView = previousActivity.getWindow().getDecorView();
            // Slides the previous window left by up to a third of its width: for width 900, offset
            // 0 gives -300, offset 0.5 gives -150 and offset 1 gives 0. A finishing activity is
            // left untouched.
            ViewCompat.setTranslationX(decorView, -(decorView.getMeasuredWidth() / 3f) * (1 - offset));
        }
    }

    public static void resetDecorOffset() {
        Activity previousActivity = ActivityTracker.getInstance().getPreviousActivity();
        // Unlike setDecorOffset, this also clears the translation of an activity that is
        // finishing.
        if (previousActivity != null) {
            ViewCompat.setTranslationX(previousActivity.getWindow().getDecorView(), 0.0F);
        }
    }
}
