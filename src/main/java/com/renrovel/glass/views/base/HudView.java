/*
 * A base Android view for HUD screens that wraps the platform Canvas in one reused HudCanvas and
 * hands drawing to the subclass's onDrawScene. onDraw begins the HudCanvas, paints the background
 * unless it is transparent, calls onDrawScene and ends the canvas. animateTo moves an
 * AnimatedValue with one linear ValueAnimator per value and queues only the latest request while
 * that value is animating. Touch input is mapped to local coordinates with canvas.toLocal and
 * bound to the nearest TouchTarget that a subclass returns from findTargets. Moves are reported
 * through onTargetMoved with the grab offset kept, and a cancel returns the target to where it
 * started.
 */
package com.renrovel.glass.views.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.renrovel.glass.core.utils.ListFactory;
import com.renrovel.glass.core.utils.MathUtils;
import com.renrovel.glass.views.hud.ColorPalette;
import com.renrovel.glass.views.hud.HudCanvas;
import com.renrovel.glass.views.hud.HudTextStyles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HudView extends View {
    private HudCanvas canvas = new HudCanvas();
    /**
     * Becomes true at the first onDraw and is never reset here. animateTo reads it to choose
     * between snapping a value and animating it.
     */
    private boolean drawing = false;

    protected final HudTextStyles renderer;
    protected final ColorPalette theme;

    public HudView(Context context) {
        super(context);

        renderer = new HudTextStyles(context);
        theme = renderer.palette;

        // The palette's black is the default background, so a subclass that sets nothing still
        // paints an opaque background each frame.
        backgroundColor = theme.black;
    }

    // Draw

    private int backgroundColor;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Only stores the color and does not call super, so the View's own background is left alone
     * and this color is painted in onDraw. No invalidate is requested, so the change shows on the
     * next redraw.
     */
    @Override
    public void setBackgroundColor(int value) {
        backgroundColor = value;
    }

    @Override
    protected void onDraw(Canvas nativeCanvas) {
        super.onDraw(nativeCanvas);
        drawing = true;

        // begin must come before any drawing and end after it. The same HudCanvas instance serves
        // every frame.
        canvas.begin(nativeCanvas);

        // With Color.TRANSPARENT the fill is skipped, so whatever lies behind the view shows
        // through.
        if (backgroundColor != Color.TRANSPARENT)
            canvas.fillBackground(backgroundColor);

        onDrawScene(canvas);

        canvas.end();
    }

    protected abstract void onDrawScene(HudCanvas canvas);

    // Animation

    public static class AnimatedValue {
        public float value = 0f;
        /**
         * targetValue is the last destination that was accepted, while value is what gets drawn.
         * pendingValue holds the newest request that arrived during a running animation.
         */
        public float targetValue = 0f;
        public Float pendingValue = null;
        public boolean animating = false;
        /**
         * The span of values that counts as a full range when timing an animation. Duration is
         * 2·|change|/scale seconds, clamped to 0.1–1 s.
         */
        public final float scale;

        public AnimatedValue() {
            this.value = 0f;
            scale = 1f;
        }

        public AnimatedValue(float value) {
            this.value = value;
            scale = 1f;
        }

        public AnimatedValue(float value, float scale) {
            this.value = value;
            this.scale = scale;
        }
    }

    /**
     * Maps each animating value to its running animator. An entry is removed when the animation
     * ends or the view is detached.
     */
    private Map<AnimatedValue, ValueAnimator> animators = new HashMap<AnimatedValue, ValueAnimator>();

    protected void animateTo(final AnimatedValue targetValue, float value) {
        // Before the first frame nothing is on screen to animate, so the value jumps straight to
        // the target and a draw is requested.
        if (drawing == false) {
            targetValue.targetValue = value;
            targetValue.value = value;
            invalidate();
            return;
        }

        // Requests made during an animation overwrite one another, and only the last is replayed
        // once the current animation ends.
        if (targetValue.animating) {
            targetValue.pendingValue = value;
            return;
        }

        targetValue.pendingValue = null;
        targetValue.targetValue = value;

        float oldValue = targetValue.value;
        float newValue = value;

        // Example with scale 80: a change of 20 gives 2·20/80 = 0.5 s; a change of 2 gives 0.05,
        // which is raised to 0.1 s; a change of 60 gives 1.5, which is capped at 1 s.
        float duration = MathUtils.clamp(2f * Math.abs(newValue - oldValue) / targetValue.scale, 0.1f, 1f);

        ValueAnimator animator = ValueAnimator.ofFloat(oldValue, newValue);
        animator.setDuration((long) (duration * 1e3f));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Each frame writes the interpolated value and invalidates, so onDrawScene always
                // reads the current value.
                targetValue.value = (Float) animator.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Routed back to the view so that the map entry is cleared and any queued value is
                // started.
                HudView.this.onAnimationEnded(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animators.put(targetValue, animator);
        targetValue.animating = true;
        animator.start();
    }

    /**
     * Finds the finished animator by identity. The loop breaks right after the remove, so
     * iteration does not go on over the changed map. animating is cleared first so that the
     * replayed animateTo starts a new animator instead of queueing again.
     */
    private void onAnimationEnded(Animator animation) {
        for (Map.Entry<AnimatedValue, ValueAnimator> entry : animators.entrySet()) {
            if (entry.getValue() == animation) {
                AnimatedValue animatedValue = entry.getKey();
                animatedValue.animating = false;
                animators.remove(animatedValue);

                if (animatedValue.pendingValue != null)
                    animateTo(animatedValue, animatedValue.pendingValue);
                break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Copies the animators and clears the map before cancelling. cancel fires onAnimationEnd,
        // which then finds no entry and starts no pending value after detach.
        List<ValueAnimator> animatorList = new ArrayList<ValueAnimator>(this.animators.values());
        for (AnimatedValue animatedValue : animators.keySet())
            animatedValue.animating = false;
        animators.clear();

        for (ValueAnimator animator : animatorList)
            animator.cancel();
    }

    // Touch

    public static class TouchTarget {
        public final int id;
        /**
         * Given in the same local coordinates that canvas.toLocal produces, because distances to
         * touch points are measured against it.
         */
        public final PointF position;

        public TouchTarget(int id, PointF position) {
            this.id = id;
            this.position = position;
        }
    }

    /**
     * One finger holding one target. offset is target minus finger, so adding it to later finger
     * positions moves the target by the finger's motion without jumping. Example: target (100,0)
     * touched at (90,5) gives offset (10,-5); the finger at (95,5) reports (105,0).
     */
    private static class TouchPointer {
        public final TouchTarget target;
        public final int pointerId;
        public final PointF origin;
        public final PointF offset;

        public TouchPointer(TouchTarget target, int pointerId, PointF pointer) {
            this.target = target;
            this.pointerId = pointerId;
            // Keeps a reference to the target's own PointF. A cancel reports this as the restore
            // position.
            this.origin = target.position;
            this.offset = new PointF(origin.x - pointer.x, origin.y - pointer.y);
        }
    }

    private List<TouchPointer> pointers = new ArrayList<TouchPointer>();

    /**
     * Linear search. It returns null for a pointer that grabbed no target.
     */
    private TouchPointer findPointer(int pointerId) {
        for (TouchPointer pointer : pointers) {
            if (pointer.pointerId == pointerId)
                return pointer;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean changed = false;

        for (int i = 0; i < event.getPointerCount(); i++) {
            int pointerId = event.getPointerId(i);
            float viewX = event.getX(i);
            float viewY = event.getY(i);
            PointF p = canvas.toLocal(viewX, viewY);
            // A null local point abandons the whole event as not handled, including any pointers
            // that were not yet processed.
            if (p == null) return false;

            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // A press with no target in range is not tracked, so its later move and up events
                // are ignored.
                TouchTarget target = findNearestTarget(p);

                if (target != null) {
                    TouchPointer pointer = new TouchPointer(target, pointerId, p);
                    pointers.add(pointer);

                    changed = true;
                }

            } else if (action == MotionEvent.ACTION_MOVE) {
                TouchPointer pointer = findPointer(pointerId);

                if (pointer != null) {
                    PointF pp = new PointF(p.x + pointer.offset.x, p.y + pointer.offset.y);
                    onTargetMoved(pointer.target, pp);

                    changed = true;
                }

            } else if (action == MotionEvent.ACTION_UP) {
                TouchPointer pointer = findPointer(pointerId);

                if (pointer != null) {
                    PointF pp = new PointF(p.x + pointer.offset.x, p.y + pointer.offset.y);
                    onTargetMoved(pointer.target, pp);
                    pointers.remove(pointer);

                    changed = true;
                }

            } else if (action == MotionEvent.ACTION_CANCEL) {
                TouchPointer pointer = findPointer(pointerId);

                if (pointer != null) {
                    // A cancel reports the target's starting position instead of the finger, which
                    // undoes the drag.
                    PointF pp = pointer.origin;
                    onTargetMoved(pointer.target, pp);
                    pointers.remove(pointer);

                    changed = true;
                }
            }
        }

        // The event is consumed only if some tracked target was affected; otherwise the default
        // View handling decides.
        return changed ? true : super.onTouchEvent(event);
    }

    /**
     * Sorts the candidates by straight-line distance to p and returns the first. It returns null
     * when findTargets gives null or an empty list. The difference is cast to int, so candidates
     * less than one unit apart in distance compare as equal.
     */
    protected TouchTarget findNearestTarget(final PointF p) {
        TouchTarget closestTarget = null;

        List<TouchTarget> targets = findTargets(p);

        if (targets != null && targets.size() != 0) {
            Collections.sort(targets, new Comparator() {
                public int compareDistance(TouchTarget target1, TouchTarget target2) {
                    double distance1 = Math.hypot(target1.position.x - p.x, target1.position.y - p.y);
                    double distance2 = Math.hypot(target2.position.x - p.x, target2.position.y - p.y);
                    return (int) (distance1 - distance2);
                }

                @Override
                public int compare(Object x, Object y) {
                    return compareDistance((TouchTarget) x, (TouchTarget) y);
                }
            });

            closestTarget = targets.get(0);
        }

        return closestTarget;
    }

    /**
     * Default hook that adds no targets. Subclasses override it to offer draggable points near p.
     */
    protected List<TouchTarget> findTargets(PointF p) {
        return ListFactory.newList();
    }

    /**
     * Receives the offset-adjusted local position on move and up, and the origin on cancel. The
     * default does nothing.
     */
    protected void onTargetMoved(TouchTarget target, PointF position) {
    }
}
