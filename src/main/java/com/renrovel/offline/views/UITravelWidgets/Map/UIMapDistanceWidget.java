/*
 * A landscape map widget that shows the distance travelled so far from a
 * TripInfoGeoNavigationModule. bindModule registers updateDistance under the travelled-distance
 * key, calls it once so a value shows before any notification, and sets a title read by resource
 * key. UIGeo turns the module's distance into a number and a unit for the current distance system.
 * clearData removes this widget's observers and then defers to the base class.
 */
package com.renrovel.offline.views.UITravelWidgets.Map;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.AttrRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renrovel.cast.android.R;
import com.renrovel.offline.views.UIWidget;

import objc.HWCore.jni.HWObserverHelper;
import objc.HWCore.jni.HWResources;
import objc.HWGeoCore.jni.UIGeo;
import objc.HWGo.Offline.jni.TripInfoGeoNavigationModule;

@SuppressWarnings("unused")
public class UIMapDistanceWidget extends UIWidget<TripInfoGeoNavigationModule> {

    private TextView titleView;
    private TextView descriptionView;
    private TextView valueView;

    public UIMapDistanceWidget(@NonNull Context context) {
        super(context);
    }

    public UIMapDistanceWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIMapDistanceWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int get_layoutId() {
        return R.layout.widget_travel_map_distance_landscape;
    }

    @Override
    protected void initViews() {
        // These views are used in bindModule and updateDistance, so they must be found before a
        // module is bound.
        titleView       = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        valueView       = findViewById(R.id.value);
    }

    @Override
    public void bindModule(TripInfoGeoNavigationModule speedInfoModule) {
        // The base call runs before the observer is registered and before updateDistance first
        // reads the inherited data field.
        super.bindModule(speedInfoModule);

        // Bind listeners
        HWObserverHelper.getInstance().startNotify(this, TripInfoGeoNavigationModule.ObservingKeyTraveledDistance, speedInfoModule, this::updateDistance);
        updateDistance();

        String title = HWResources.getString("map_widget_distance");
        this.titleView.setText(title);
    }

    // -----------------------------------------------------------------------------------
    // region UI methods
    // -----------------------------------------------------------------------------------

    private void updateDistance() {
        double distanceKilometers = data.getTraveledDistance();

        // Value and unit come from the same distance and distance system, so they match.
        String value = UIGeo.getValueForDistance(distanceKilometers, UIGeo.getCurrentDistanceSystem());
        String units = UIGeo.getUnitsForDistance(distanceKilometers, UIGeo.getCurrentDistanceSystem());

        this.descriptionView.setText(units);
        // The unit view is made visible on every update, whatever visibility the layout gave it.
        this.descriptionView.setVisibility(View.VISIBLE);
        valueView.setText(value);
    }

    // endregion


    @Override
    public void clearData() {
        // We need to remove all observers.
        HWObserverHelper.getInstance().stopNotify(this);
        // Observers are removed before the base cleanup, so updateDistance is not registered while
        // the base class clears its state.
        super.clearData();
    }
}
