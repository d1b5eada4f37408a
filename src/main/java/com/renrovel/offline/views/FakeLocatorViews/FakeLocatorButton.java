/*
 * A Button that paints its background colour and its text colour state list from the app's colour
 * resources. The one- and two-argument constructors pass down to the three-argument one, so the
 * colours are set once, in that constructor, whichever constructor is used.
 */
package com.renrovel.offline.views.FakeLocatorViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.renrovel.cast.android.R;
import com.renrovel.offline.colors.ColorResources;

public class FakeLocatorButton extends Button {
    public FakeLocatorButton(Context context) {
        this(context, null);
    }

    public FakeLocatorButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FakeLocatorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColors();
    }

    /**
     * The text uses a colour state list, so its colour can change with the button's selected or
     * pressed state; the background is a single fixed colour.
     */
    private void applyColors() {
        //Apply Background Color From Palette
        setBackgroundColor(ColorResources.getColor(getContext(), R.color.fake_locator_button_color));

        //Apply Text Color From Palette
        setTextColor(ColorResources.getColorStateList(getContext(), R.color.fake_locator_button_selector));
      }
}
