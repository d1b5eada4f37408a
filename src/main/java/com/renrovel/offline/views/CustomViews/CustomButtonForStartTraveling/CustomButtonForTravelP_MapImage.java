/*
 * Map travel button with an image, whose icon text can be shown in one of two bundled fonts;
 * disabled labels use the dark grey. The constructor loads both fonts from the assets and then
 * obtains the styled attributes. onFinishInflate walks the attributes that were set, applying the
 * icon text, the font choice and the title, and then recycles the array.
 */
package com.renrovel.offline.views.CustomViews.CustomButtonForStartTraveling;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.renrovel.cast.android.R;

public class CustomButtonForTravelP_MapImage extends CustomButtonForTravelP {

    protected TypedArray styledAttributes;

    Typeface renrovelTypeface;
    Typeface fontAwesomeTypeface;

    public CustomButtonForTravelP_MapImage(Context context) {
        this(context, null);
    }

    public CustomButtonForTravelP_MapImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomButtonForTravelP_MapImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, R.layout.custom_button_travel_map_image, false);

        // Each instance loads both fonts when constructed, before the attributes are read, so the
        // font case can use either one.
        this.renrovelTypeface = Typeface.createFromAsset(context.getAssets(),"Renrovel.ttf");
        this.fontAwesomeTypeface = Typeface.createFromAsset(context.getAssets(),"FontAwesome.otf");

        readAttributes(attrs);

    }

    protected void readAttributes(AttributeSet attrs) {
        // Both style arguments are 0, so the defStyle passed to the constructor doesn't affect
        // which values are read.
        styledAttributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.CustomButtonForTravelP_MapImage, 0, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        applyAttributes();
    }

    private void applyAttributes() {

        for (int i = 0; i < styledAttributes.getIndexCount(); i++) {
            // Index 0 is the icon text, 1 the font choice and 2 the title. Example: with the icon
            // and font=true set, the indices are 0 then 1, so setIcon runs and then the Renrovel
            // font is applied.
            int attr = styledAttributes.getIndex(i);

            switch (attr) {
            case 0:
                setIcon(styledAttributes.getString(0));
                break;
            case 1:
                // True selects the Renrovel font, false the FontAwesome font; if the attribute is
                // absent, the icon keeps the layout's typeface.
                boolean n=styledAttributes.getBoolean(1, false);

                if(n){
                    setIconTypeface(renrovelTypeface);
                }else{
                    setIconTypeface(fontAwesomeTypeface);
                }

                break;
            case 2:
                setTitle(styledAttributes.getString(2));
                break;
            }
        }

        // After recycling, the field still refers to an array that must not be read again.
        styledAttributes.recycle();

    }
}
