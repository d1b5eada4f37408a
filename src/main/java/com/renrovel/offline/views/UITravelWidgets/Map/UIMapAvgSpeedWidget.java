/*
 * A landscape map widget that shows the trip's average speed from a TripInfoGeoNavigationModule.
 * bindModule registers updateAvgSpeed under the average-speed key, calls it once so a value shows
 * before any notification, then sets the title from a resource key. Each update reads the
 * inherited data field and lets UIGeo produce both the number and the unit for the current
 * distance system. clearData removes the observers owned by this widget before the base cleanup.
 */
package com.renrovel.offline.views.UITravelWidgets.Map;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.AttrRes;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrovel.cast.android.R;
import com.renrovel.offline.views.UIWidget;

import objc.HWCore.jni.HWObserverHelper;
import objc.HWCore.jni.HWResources;
import objc.HWGeoCore.jni.UIGeo;
import objc.HWGo.Offline.jni.TripInfoGeoNavigationModule;

@SuppressWarnings("unused")
public class UIMapAvgSpeedWidget extends UIWidget<TripInfoGeoNavigationModule> {

    private TextView titleView;
    private TextView descriptionView;
    private TextView valueView;

    public UIMapAvgSpeedWidget(@NonNull Context context) {
        super(context);
    }

    public UIMapAvgSpeedWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIMapAvgSpeedWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int get_layoutId() {
        return R.layout.widget_travel_map_avgspeed_landscape;
    }

    @Override
    protected void initViews() {
        // bindModule and updateAvgSpeed use these views, so they must be looked up before any
        // module is bound.
        titleView       = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        valueView       = findViewById(R.id.value);
    }

    @Override
    public void bindModule(TripInfoGeoNavigationModule speedInfoModule) {
        // The base call runs before the observer is registered and before the first update reads
        // data.
        super.bindModule(speedInfoModule);

        // Bind listeners
        HWObserverHelper.getInstance().startNotify(this, TripInfoGeoNavigationModule.ObservingKeyAvgSpeed, speedInfoModule, this::updateAvgSpeed);
        updateAvgSpeed();

        String title = HWResources.getString("map_widget_average_speed");
        this.titleView.setText(title);
    }

    // -----------------------------------------------------------------------------------
    // region UI methods
    // -----------------------------------------------------------------------------------

    private void updateAvgSpeed() {
        double avgSpeedKilometerPerHour = data.getAvgSpeed();
        String value = UIGeo.getValueForSpeed(avgSpeedKilometerPerHour, UIGeo.getCurrentDistanceSystem());
        String units = UIGeo.getUnitsForSpeed(avgSpeedKilometerPerHour, UIGeo.getCurrentDistanceSystem());

        this.descriptionView.setText(units);
        // A NaN speed shows as 0, while the unit label from UIGeo is still shown. The formatted
        // value is not used in that case.
        if (Double.isNaN(avgSpeedKilometerPerHour)) {
            valueView.setText("0");
        } else {
            valueView.setText(value);
        }
    }

    // endregion


    @Override
    public void clearData() {
        // We need to remove all observers.
        HWObserverHelper.getInstance().stopNotify(this);
        // Observers are removed first, so updateAvgSpeed is no longer registered when the base
        // class clears its state. The owner passed here is the same object given to startNotify.
        super.clearData();
    }
}
