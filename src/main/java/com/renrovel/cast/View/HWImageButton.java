package com.renrovel.cast.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The app's image button; used in layouts and handled through plain ImageButton members.
 */
public class HWImageButton extends ImageButton {
    public HWImageButton(Context context) {
        super(context);
    }

    public HWImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
