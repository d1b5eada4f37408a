package com.renrovel.cast.View;

import android.content.Context;
import android.util.AttributeSet;

import com.renrovel.offline.views.UITravelWidgets.UIGuidanceWidget;

import objc.HWGo.Offline.jni.GuidanceModule;

/**
 * The guidance widget as the dashboard summary lays it out: bound to the navigator's guidance module.
 */
public class HCUIGuidanceWidgetOtherLayout extends UIGuidanceWidget {
    public HCUIGuidanceWidgetOtherLayout(Context context) {
        super(context);
    }

    public HCUIGuidanceWidgetOtherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindGuidanceModule(GuidanceModule module) {
        setModule(module);
    }
}
