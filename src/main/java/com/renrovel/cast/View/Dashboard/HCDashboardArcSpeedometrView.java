/*
 * Dashboard widget that shows the current speed on an ArcSpeedoView. onAttached paints the page
 * background and adds a full-size, transparent speedo child. setDataContext fetches the shared geo
 * locator from the application data context and registers an observer that passes each new current
 * location to updateSpeed. updateSpeed converts metres per second to whole km/h, clamps the value
 * to 0–120 and sends it to the speedo, and skips a null location or a speedo that has not been
 * created yet. Detaching from the window stops the notifications registered for this view.
 */
package com.renrovel.cast.View.Dashboard;

import android.content.Context;
import android.location.Location;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.android.R;
import com.renrovel.glass.views.speedo.views.ArcSpeedoView;
import com.renrovel.offline.views.UITravelWidgets.Map.TravelFormatUtils;

import objc.HWCore.jni.HWDataContext;
import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.HWGeoLocator;

public class HCDashboardArcSpeedometrView extends HCDashboardWidgetView {

    /**
     * Created in onAttached and null until then, which is why updateSpeed checks it.
     */
    private ArcSpeedoView speedoView;
    /**
     * Looked up in setDataContext under CommonDataContextKeyGeoLocator in the application-wide
     * data context.
     */
    private HWGeoLocator geoLocator;



    public HCDashboardArcSpeedometrView(Context context) {
        super(context);
    }

    public HCDashboardArcSpeedometrView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPageManager(ControllerListener pageManager){
        super.setPageManager(pageManager);
    }

    @Override
    protected void onAttached(){
        super.onAttached();

        //Place Arc speedo layout
        this.setBackgroundColor(HCApplication.instance.getBaseContext().getResources().getColor(R.color.color_core_page_view));
        speedoView = new ArcSpeedoView(this.getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        speedoView.setLayoutParams(layoutParams);
        // Fully transparent, so the page background set above shows through behind the arc.
        speedoView.setBackgroundColor(0x00000000);
        this.addView(speedoView);
    }

    @Override
    public void setDataContext(HWDataContext context){
        super.setDataContext(context);

        //Get geoLocator
        this.geoLocator = (HWGeoLocator) HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoLocator");

        //Start observing location updates
        {
            // Registers this view for the current-location key; the callback reads the locator's
            // latest location instead of receiving it. Each setDataContext call registers again,
            // and stopNotify(this) in onDetachedFromWindow is the matching call.
            HWObserverHelper.getInstance().startNotify(this, HWGeoLocator.ObservingKeyCurrentLocation, this.geoLocator, () -> {
                this.updateSpeed(geoLocator.getCurrentLocation());
            });
        }
    }

    public void updateSpeed(Location location) {
        //Update text speed
        if (location != null){
            //Convert speed to KM/H according secs/hour
            int locationSpeed = (int)(location.getSpeed() * 3600 / 1000);
            // Example: 20 m/s * 3600 / 1000 = 72 km/h. The cast truncates, so 2.9 m/s gives 10.44,
            // which becomes 10.
            locationSpeed = Math.max(0, locationSpeed);
            // Caps the value at 120, so 40 m/s (144 km/h) is shown as 120.
            locationSpeed = Math.min(120, locationSpeed);
            String strSpeed = TravelFormatUtils.formatSpeedValue(locationSpeed);
            if (this.speedoView != null){
                // The formatted string is parsed back into an int, so formatSpeedValue must return
                // plain digits; otherwise Integer.valueOf throws NumberFormatException.
                this.speedoView.setSpeed(Integer.valueOf(strSpeed));
            }
        }

    }


    @Override
    public void setStatic(){
        super.setStatic();
    }

    @Override
    public void setDimanic(){
        // onAttached adds a new speedo child each time it runs, so it is rerun only when dynamic
        // is false.
        if ( !this.dynamic){
            super.setDimanic();
            this.onAttached();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the location callbacks so updateSpeed is no longer driven while the view is off
        // the window.
        HWObserverHelper.getInstance().stopNotify(this);
    }

    @Override
    public int getStaticImage(){
        return R.drawable.retro_speedo_static;
    }

    @Override
    public int getStaticTitle(){
        return R.string.dashboard_static_retro_speedometer_title;
    }
}
