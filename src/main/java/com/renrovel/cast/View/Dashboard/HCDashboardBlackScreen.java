/*
 * Dashboard widget with no content of its own: onAttached only paints the core page background
 * colour, and the data-context, page-manager and static overrides just delegate to the superclass.
 * setDimanic reruns onAttached only while dynamic is false, and the static image and title getters
 * return the resources for this widget's static form.
 */
package com.renrovel.cast.View.Dashboard;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.android.R;

import objc.HWCore.jni.HWDataContext;

public class HCDashboardBlackScreen extends HCDashboardWidgetView {
    public HCDashboardBlackScreen(Context context) {
        super(context);
    }

    public HCDashboardBlackScreen(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttached(){
        super.onAttached();
        // The colour comes from the application's base context, not from this view's own context.
        this.setBackgroundColor(HCApplication.instance.getBaseContext().getResources().getColor(R.color.color_core_page_view));
    }

    @Override
    public void setDataContext(HWDataContext context){
        super.setDataContext(context);
    }

    @Override
    public void setPageManager(ControllerListener pageManager){
        super.setPageManager(pageManager);
    }

    @Override
    public void setStatic(){
        super.setStatic();
    }

    @Override
    public void setDimanic(){
        // Skips the superclass call and the repaint when the widget is already dynamic.
        if ( !this.dynamic){
            super.setDimanic();
            this.onAttached();
        }
    }

    @Override
    public int getStaticImage(){
        return R.drawable.notification_view_static;
    }

    @Override
    public int getStaticTitle(){
        return R.string.dashboard_static_notification_only_title;
    }
}
