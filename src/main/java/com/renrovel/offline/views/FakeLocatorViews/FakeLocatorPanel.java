/*
 * Abstract LinearLayout base of the live, manual and real fake-locator panels. start hands a panel
 * the locator to act on, and stop ends that work, so a host can switch panels through this one
 * type.
 */
package com.renrovel.offline.views.FakeLocatorViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import objc.HWGeoCore.jni.HWGeoLocator;

public abstract class FakeLocatorPanel extends LinearLayout{

    public FakeLocatorPanel(Context context) {
        super(context);
    }

    public FakeLocatorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FakeLocatorPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void start(HWGeoLocator locator,Context context);

    public abstract void stop();
}
