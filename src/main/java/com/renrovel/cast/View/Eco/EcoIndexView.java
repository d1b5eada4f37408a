/*
 * Shows a row of eco-rating glyphs, one TextView per slot drawn in the icon font; setCurrentIndex
 * colours the first currentIndex slots green and the rest gray. The XML constructor reads count,
 * index and margin from attributes, builds the slots and then highlights them. The plain
 * constructor builds three slots with zero margin and applies no colouring.
 */
package com.renrovel.cast.View.Eco;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.android.R;

public class EcoIndexView extends LinearLayout
{
    private final static int      DEFAULT_COUNT = 3;
    private int                   currentIndex;
    private int                   count;
    private int                   margin;

    public EcoIndexView(Context context)
    {
        super(context);
        count = DEFAULT_COUNT;
        buildIcons();
    }

    public EcoIndexView(Context context,  @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EcoIndexView,0,0);
        // styleable indices: 2 = count, 0 = current index, 1 = icon margin
        count = a.getInteger(2, DEFAULT_COUNT);

        // This runs before buildIcons, while the view has no children, so it only stores the index
        // and range-checks it against count; the highlight call after buildIcons does the
        // colouring.
        setCurrentIndex(a.getInteger(0, 0));
        margin = (int) (a.getDimension(1, dpToPixels(5)));
        buildIcons();
        highlight(currentIndex);
    }

    /**
     * Each slot has weight 1 over a weight sum of count, so it gets 1/count of the row. Only slots
     * before the last get a right margin, so a count of 3 leaves exactly two gaps.
     */
    private void buildIcons()
    {
        setOrientation(HORIZONTAL);
        setWeightSum(count);

        for (int i = 0; i < count; i++ )
        {
            ImageView icon = new ImageView(getContext());
            TextView t = new TextView(getContext());
            // Scaled pixels, so the glyph size follows the user's font scale.
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
            t.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Renrovel.ttf"));


            LayoutParams params  = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);

            if ( i != count - 1)
                params.setMargins(0,0,margin, 0);

            t.setLayoutParams(params);


            t.setText(R.string.icon_eco);
            addView(t);
        }

    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex)
    {
        this.currentIndex = currentIndex;
        highlight(currentIndex);
    }

    /**
     * Slot i is green when i < current. With 3 slots, a value of 2 lights slots 0 and 1, 0 lights
     * none and 3 lights all; only values above count throw.
     */
    public void highlight(int current)
    {

        if (current > count)
            throw  new IndexOutOfBoundsException("max eco index = " + count);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView)
            {
                if ( i < current)
                {
                    ((TextView) child).setTextColor(Color.parseColor("#9BF379"));
                }
                else
                {
                    ((TextView) child).setTextColor(Color.GRAY);
                }
            }
        }
    }

    /**
     * Uses the application's display density, so the 5 dp default margin becomes 10 px at density
     * 2.0.
     */
    private int dpToPixels(float dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                HCApplication.instance.getBaseContext().getResources().getDisplayMetrics());
    }



}
