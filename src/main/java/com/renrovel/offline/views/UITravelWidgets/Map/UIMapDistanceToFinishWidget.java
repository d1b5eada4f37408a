/*
 * A landscape map widget that shows the remaining distance to the trip's finish from a
 * TripInfoGeoNavigationModule. bindModule registers updateDistanceToFinish under the
 * distance-to-finish key, runs it once so a value shows before any notification, and sets a title
 * read by resource key. Each update passes the module's distance and the current distance system
 * to UIGeo for both the number and the unit. clearData removes this widget's observers before the
 * base cleanup.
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
public class UIMapDistanceToFinishWidget extends UIWidget<TripInfoGeoNavigationModule> {

    private TextView titleView;
    private TextView descriptionView;
    private TextView valueView;

    public UIMapDistanceToFinishWidget(@NonNull Context context) {
        super(context);
    }

    public UIMapDistanceToFinishWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIMapDistanceToFinishWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int get_layoutId() {
        return R.layout.widget_travel_map_distance_to_finish_landscape;
    }

    @Override
    protected void initViews() {
        // bindModule and the update method use these views, so they must exist before a module is
        // bound.
        titleView       = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        valueView       = findViewById(R.id.value);
    }

    @Override
    public void bindModule(TripInfoGeoNavigationModule distanceInfoModule) {
        // The base call comes before the observer is registered and before the first update reads
        // the inherited data field.
        super.bindModule(distanceInfoModule);

        // Bind listeners
        HWObserverHelper.getInstance().startNotify(this, TripInfoGeoNavigationModule.ObservingKeyDistanceToFinish, distanceInfoModule, this::updateDistanceToFinish);
        updateDistanceToFinish();

        String title = HWResources.getString("map_widget_distance_to_finish");
        this.titleView.setText(title);
    }

    // -----------------------------------------------------------------------------------
    // region UI methods
    // -----------------------------------------------------------------------------------

    private void updateDistanceToFinish() {
        double distanceKilometers = data.getDistanceToFinish();

        // The value is shown exactly as UIGeo returns it, with no NaN check as in the speed
        // widgets. Both calls get the same distance and distance system, so the number and unit
        // stay consistent.
        String value = UIGeo.getValueForDistance(distanceKilometers, UIGeo.getCurrentDistanceSystem());
        String units = UIGeo.getUnitsForDistance(distanceKilometers, UIGeo.getCurrentDistanceSystem());

        this.descriptionView.setText(units);
        valueView.setText(value);
    }

    // endregion


    @Override
    public void clearData() {
        // We need to remove all observers.
        HWObserverHelper.getInstance().stopNotify(this);
        // The owner given to stopNotify is the same object passed to startNotify, so this removes
        // the listener that bindModule added.
        super.clearData();
    }
}
