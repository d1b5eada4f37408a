package com.robohorse.pagerbullet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Replacement for the PagerBullet library (not served by Maven Central): a ViewPager with a row of
 * bullets under it, one a page, the current one in the active colour.
 */
public class PagerBullet extends FrameLayout {
    private final ViewPager viewPager;
    private final Bullets bullets;
    private int activeColor = Color.WHITE;
    private int inactiveColor = Color.GRAY;

    public PagerBullet(Context context) {
        this(context, null);
    }

    public PagerBullet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerBullet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bullets = new Bullets(context);
        int size = (int) (12 * getResources().getDisplayMetrics().density);
        addView(bullets, new LayoutParams(LayoutParams.MATCH_PARENT, size, Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bullets.invalidate();
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        invalidateBullets();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void invalidateBullets() {
        bullets.invalidate();
    }

    public void setIndicatorVisibility(boolean visible) {
        bullets.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setIndicatorTintColorScheme(int active, int inactive) {
        activeColor = active;
        inactiveColor = inactive;
        bullets.invalidate();
    }

    private class Bullets extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bullets(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            PagerAdapter adapter = viewPager.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            float r = getHeight() / 4f;
            float step = r * 3;
            float x = (getWidth() - step * (count - 1)) / 2;
            for (int i = 0; i < count; i++) {
                paint.setColor(i == viewPager.getCurrentItem() ? activeColor : inactiveColor);
                canvas.drawCircle(x + i * step, getHeight() / 2f, r, paint);
            }
        }
    }
}
