/*
 * Close button for the map travel screen, built on the base class with its own layout and the
 * light disabled grey. The constructor obtains the styled attributes from the XML tag, and
 * onFinishInflate applies them once the children exist, then recycles the array. A button created
 * in code without inflation never reaches onFinishInflate, so its attributes go unapplied.
 */
package com.renrovel.offline.views.CustomViews.CustomButtonForStartTraveling;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.renrovel.cast.android.R;

public class CustomButtonForTravelP_MapClose extends CustomButtonForTravelP {

    protected TypedArray styledAttributes;

    public CustomButtonForTravelP_MapClose(Context context) {
        this(context, null);
    }

    public CustomButtonForTravelP_MapClose(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomButtonForTravelP_MapClose(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle,R.layout.custom_button_travel_map_close,true);

        readAttributes(attrs);
    }

    protected void readAttributes(AttributeSet attrs) {
        // Passes 0 for defStyleAttr and defStyleRes, so the constructor's defStyle plays no part
        // in this lookup.
        styledAttributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.CustomButtonForTravelP_MapClose, 0, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        applyAttributes();
    }

    private void applyAttributes() {

        // Visits only attributes that have a value; with only the title set, getIndexCount is 1
        // and getIndex(0) returns 1, so only setTitle runs.
        for (int i = 0; i < styledAttributes.getIndexCount(); i++) {
            int attr = styledAttributes.getIndex(i);

            switch (attr) {
            case 0:
                setIcon(styledAttributes.getString(0));
                break;

            case 1:
                setTitle(styledAttributes.getString(1));
                break;
            }
        }

        styledAttributes.recycle();

    }
}
