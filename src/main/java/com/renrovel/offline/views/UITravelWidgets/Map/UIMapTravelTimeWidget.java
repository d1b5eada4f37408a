/*
 * A landscape map widget that shows the time travelled so far from a TripInfoGeoNavigationModule.
 * bindModule registers updateTravelTime under the travelled-time key, calls it once so a value
 * shows before any notification, and sets a title read by resource key. UIDateTime formats the
 * duration with its hours-and-minutes format. clearData removes this widget's observers before the
 * base cleanup.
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
import objc.HWCore.jni.UIDateTime;
import objc.HWGo.Offline.jni.TripInfoGeoNavigationModule;

@SuppressWarnings("unused")
public class UIMapTravelTimeWidget extends UIWidget<TripInfoGeoNavigationModule> {

    private TextView titleView;
    private TextView descriptionView;
    private TextView valueView;

    public UIMapTravelTimeWidget(@NonNull Context context) {
        super(context);
    }

    public UIMapTravelTimeWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIMapTravelTimeWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int get_layoutId() {
        return R.layout.widget_travel_map_time_landscape;
    }

    @Override
    protected void initViews() {
        // bindModule and updateTravelTime use these views, so they must be found before a module
        // is bound.
        titleView       = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        valueView       = findViewById(R.id.value);
    }

    @Override
    public void bindModule(TripInfoGeoNavigationModule speedInfoModule) {
        // The base call runs before the observer is registered and before updateTravelTime first
        // reads the inherited data field.
        super.bindModule(speedInfoModule);

        // Bind listeners
        HWObserverHelper.getInstance().startNotify(this, TripInfoGeoNavigationModule.ObservingKeyTraveledTime, speedInfoModule, this::updateTravelTime);
        updateTravelTime();

        String title = HWResources.getString("map_widget_travel_time");
        this.titleView.setText(title);
    }

    // -----------------------------------------------------------------------------------
    // region UI methods
    // -----------------------------------------------------------------------------------

    private void updateTravelTime() {
        // The travelled duration is passed straight to UIDateTime, which decides the
        // hours-and-minutes text.
        String value = UIDateTime.formatDuration(data.getTraveledTime(), UIDateTime.UIDTFormat_hm_smart);

        // The unit text is empty because the duration string carries its own units, but the view
        // is still made visible.
        this.descriptionView.setText("");
        this.descriptionView.setVisibility(View.VISIBLE);
        valueView.setText(value);

    }

    // endregion


    @Override
    public void clearData() {
        // We need to remove all observers.
        HWObserverHelper.getInstance().stopNotify(this);
        // The owner given to stopNotify is the same object passed to startNotify, so the
        // travelled-time listener stops before the base cleanup.
        super.clearData();
    }
}
