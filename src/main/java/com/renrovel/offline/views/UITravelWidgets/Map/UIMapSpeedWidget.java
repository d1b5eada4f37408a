/*
 * A landscape map widget that shows the current speed from a SpeedInfoNavigatorModule. bindModule
 * registers updateSpeed under that module's speed key, calls it once so a value shows before any
 * notification, and sets a title read by resource key. UIGeo turns the speed into a number and a
 * unit for the current distance system. clearData removes this widget's observers before the base
 * cleanup.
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
import com.renrovel.offline.dialogs.SpeedInfoNavigatorModule;
import com.renrovel.offline.views.UIWidget;

import objc.HWCore.jni.HWObserverHelper;
import objc.HWCore.jni.HWResources;
import objc.HWGeoCore.jni.UIGeo;

@SuppressWarnings("unused")
public class UIMapSpeedWidget extends UIWidget<SpeedInfoNavigatorModule> {

    private TextView titleView;
    private TextView descriptionView;
    private TextView valueView;

    public UIMapSpeedWidget(@NonNull Context context) {
        super(context);
    }

    public UIMapSpeedWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UIMapSpeedWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int get_layoutId() {
        return R.layout.widget_travel_map_speed_landscape;
    }

    @Override
    protected void initViews() {
        // bindModule and updateSpeed use these views, so they must be found before a module is
        // bound.
        titleView       = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        valueView       = findViewById(R.id.value);
    }

    @Override
    public void bindModule(SpeedInfoNavigatorModule speedInfoModule) {
        // The base call runs before the observer is registered and before updateSpeed first reads
        // the inherited data field.
        super.bindModule(speedInfoModule);

        // Bind listeners
        HWObserverHelper.getInstance().startNotify(this, SpeedInfoNavigatorModule.SPEED_KEY, speedInfoModule, this::updateSpeed);
        updateSpeed();

        String title = HWResources.getString("map_widget_speed");
        this.titleView.setText(title);
    }

    // -----------------------------------------------------------------------------------
    // region UI methods
    // -----------------------------------------------------------------------------------

    private void updateSpeed() {
        // Speed
        double speedKilometerPerHour = data.getSpeed();
        // Value and unit are both computed from the same speed and distance system, even when the
        // speed is NaN.
        String value = UIGeo.getValueForSpeed(speedKilometerPerHour, UIGeo.getCurrentDistanceSystem());
        String units = UIGeo.getUnitsForSpeed(speedKilometerPerHour, UIGeo.getCurrentDistanceSystem());

        this.descriptionView.setText(units);
        // The unit view is made visible on every update, whatever visibility the layout gave it.
        this.descriptionView.setVisibility(View.VISIBLE);
        // A NaN speed shows as 0 next to the unit label, and the formatted value is not used.
        if (Double.isNaN(speedKilometerPerHour)) {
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
        // The owner given to stopNotify is the same object passed to startNotify, so the speed
        // listener stops before the base cleanup.
        super.clearData();
    }
}
