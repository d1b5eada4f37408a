package com.renrovel.cast.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button; used in layouts and handled through plain Button members.
 */
public class HWButton extends Button {
    public HWButton(Context context) {
        super(context);
    }

    public HWButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
