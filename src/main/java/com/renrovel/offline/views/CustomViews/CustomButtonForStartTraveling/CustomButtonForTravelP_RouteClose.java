/*
 * Close button for the route travel screen, using its own layout and the dark disabled grey. The
 * constructor obtains the styled attributes from the XML tag. onFinishInflate applies the icon
 * text and title for whichever attributes were set, then recycles the array. Without XML
 * inflation, onFinishInflate isn't called and the attributes stay unapplied.
 */
package com.renrovel.offline.views.CustomViews.CustomButtonForStartTraveling;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.renrovel.cast.android.R;

public class CustomButtonForTravelP_RouteClose extends CustomButtonForTravelP {
    protected TypedArray styledAttributes;

    public CustomButtonForTravelP_RouteClose(Context context) {
        this(context, null);
    }

    public CustomButtonForTravelP_RouteClose(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomButtonForTravelP_RouteClose(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle,R.layout.custom_button_travel_route_close,false);

        readAttributes(attrs);
    }

    protected void readAttributes(AttributeSet attrs) {
        // Passing 0 for both style arguments leaves the constructor's defStyle out of this lookup.
        styledAttributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.CustomButtonForTravelP_RouteClose, 0, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        applyAttributes();
    }

    private void applyAttributes() {

        for (int i = 0; i < styledAttributes.getIndexCount(); i++) {
            // getIndex maps the loop position to the styleable index: if only the title is given,
            // position 0 yields index 1, so only setTitle runs.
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

        // The array is released after the loop and must not be read afterwards.
        styledAttributes.recycle();

    }
}
