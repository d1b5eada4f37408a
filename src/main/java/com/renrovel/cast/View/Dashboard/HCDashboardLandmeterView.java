/*
 * Shows device orientation from a shared orientation tracker on a LandmeterView. setDataContext
 * caches the tracker, and it must run before the view is attached to a window, because attach and
 * detach dereference it. Attaching calibrates the tracker, registers the listener and resumes
 * tracking; detaching pauses and unregisters. Each tracker event pushes the latest orientation to
 * the view.
 */
package com.renrovel.cast.View.Dashboard;

import com.renrovel.cast.Controllers.HCApplication;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renrovel.cast.android.R;
import com.renrovel.glass.common.usage.UsageTracker;
import com.renrovel.glass.common.orientation.OrientationTracker;
import com.renrovel.glass.views.speedo.views.LandmeterView;

import objc.HWCore.jni.HWDataContext;

public class HCDashboardLandmeterView extends HCDashboardWidgetView {

    private LandmeterView landmeterView;
    private OrientationTracker dataModel;

    public HCDashboardLandmeterView(Context context) {
        super(context);
    }

    public HCDashboardLandmeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttached() {
        RelativeLayout.LayoutParams contentViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        landmeterView = new LandmeterView(getContext());
        landmeterView.setLayoutParams(contentViewParams);
        // A non-clickable view does not consume clicks by default, so taps pass on to the parents.
        landmeterView.setClickable(false);
        addView(landmeterView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Calibration runs on every attach, before the listener starts receiving events.
        dataModel.calibrate();
        dataModel.addListener(orientationListener);
        dataModel.resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Tracking is paused before the listener is removed.
        dataModel.pause();
        dataModel.removeListener(orientationListener);
    }

    @Override
    public void setDataContext(HWDataContext dataContext) {
        super.setDataContext(dataContext);
        // Cache data model
        dataModel = (OrientationTracker) HCApplication.instance.getDataContext().get("Landmeter_CommonDataContextKey");
    }

    @Override
    public void setStatic() {
        super.setStatic();
    }

    @Override
    public void setDimanic() {
        // The guard keeps a second LandmeterView from being added on repeated calls.
        if (this.dynamic == false) {
            super.setDimanic();
            onAttached();
        }
    }

    UsageTracker.Listener orientationListener = new UsageTracker.Listener() {
        @Override
        public void onEvent() {
            // Events arrive only between attach and detach, when both landmeterView and dataModel
            // are set.
            landmeterView.setOrientation(dataModel.getOrientation());
        }
    };

    @Override
    public int getStaticImage() {
        return R.drawable.landmeter_view_static;
    }

    @Override
    public int getStaticTitle() {
        return R.string.dashboard_static_landmeter_title;
    }

}
