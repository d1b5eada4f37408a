/*
 * A FakeLocatorButton whose selection cycles through four speed labels. Selecting it while already
 * selected advances an index from 0 to 3 and wraps back to 0. Selecting it from the deselected
 * state shows the current label without advancing, and deselecting shows a play glyph. The index
 * survives deselection, so a reset followed by reselection keeps the earlier speed. getCountSpeed
 * exposes the index to the live panel.
 */
package com.renrovel.offline.views.FakeLocatorViews;

import android.content.Context;
import android.util.AttributeSet;

import com.renrovel.cast.android.R;
import com.renrovel.offline.colors.ColorResources;

public class FakeLocatorLiveSpeedBtn extends FakeLocatorButton {

    /**
     * True after the last setSelected(true) and false after setSelected(false). It decides whether
     * a selection advances the speed or only shows it.
     */
    private boolean wasSelected = false;
    private int speedIndex;//could be 0,1,2,3

    public FakeLocatorLiveSpeedBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This is this class's own private applyColors. The one in FakeLocatorButton has already
        // run in super, so the colours are set again here and speedIndex starts at 0.
        applyColors();
    }

    public FakeLocatorLiveSpeedBtn(Context context) {
        this(context, null);
    }

    public FakeLocatorLiveSpeedBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            if (wasSelected) {
                // Example: at index 3 (X10), a repeat selection makes it 4, which wraps to 0 (X1).
                speedIndex ++; //cycle to the next speed
                if (speedIndex > 3) {
                    speedIndex = 0;
                }
            }

            setLiveSpeedText(speedIndex);
            wasSelected = true;

        } else {
            setText("\u25ba");
            wasSelected = false;
        }
    }

    private void applyColors() {
        //set initial speedIndex to 0;
        speedIndex = 0;
        //Apply Background Color From Palette
        setBackgroundColor(ColorResources.getColor(getContext(), R.color.fake_locator_button_color));

        //Apply Text Color From Palette
        setTextColor(ColorResources.getColorStateList(getContext(), R.color.fake_locator_button_selector));

    }

    public int getCountSpeed(){
        return speedIndex;
    }

    private void setLiveSpeedText(int c) {
        String text = "";
        // Maps 0 to X1, 1 to X3, 2 to X5 and 3 to X10; any other value falls to default and shows
        // X1.
        switch (c) {
            case 0:
            default:
                text = "X1";
                break;
            case 1:
                text = "X3";
                break;
            case 2:
                text = "X5";
                break;
            case 3:
                text = "X10";
                break;
        }
        setText(text);
    }

}
