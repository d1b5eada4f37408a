/*
 * A landscape map widget that shows the time remaining to the trip's finish from a
 * TripInfoGeoNavigationModule. bindModule registers updateTimeToFinish under the finish-time key,
 * calls it once so a value shows before any notification, and sets a title read by resource key.
 * UIDateTime formats the duration with its hours-and-minutes format. clearData removes this
 * widget's observers and then runs the base cleanup.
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
public class UIMapTimeToFinishWidget extends UIWidget<TripInfoGeoNavigationModule> {

    private TextView titleView;
    private TextView descriptionView;
    private TextView valueView;

    public UIMapTimeToFinishWidget(@NonNull Context context) {
        super(context);
    }

    public UIMapTimeToFinishWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIMapTimeToFinishWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int get_layoutId() {
        return R.layout.widget_travel_map_time_to_finish_landscape;
    }

    @Override
    protected void initViews() {
        // bindModule and the update method use these views, so they must be found before a module
        // is bound.
        titleView       = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        valueView       = findViewById(R.id.value);
    }

    @Override
    public void bindModule(TripInfoGeoNavigationModule distanceInfoModule) {
        // The base call runs before the observer is registered and before the first update reads
        // the inherited data field.
        super.bindModule(distanceInfoModule);

        // Bind listeners
        HWObserverHelper.getInstance().startNotify(this, TripInfoGeoNavigationModule.ObservingKeyToFinishTime, distanceInfoModule, this::updateTimeToFinish);
        updateTimeToFinish();

        String title = HWResources.getString("map_widget_time_to_finish");
        this.titleView.setText(title);
    }

    // -----------------------------------------------------------------------------------
    // region UI methods
    // -----------------------------------------------------------------------------------

    private void updateTimeToFinish() {
        // The module's duration goes straight to UIDateTime, and its hours-and-minutes format
        // decides how the text looks.
        String value = UIDateTime.formatDuration(data.getTimeToFinish(), UIDateTime.UIDTFormat_hm_smart);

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
        // Observers are removed first, so updateTimeToFinish is not registered while the base
        // class clears its state.
        super.clearData();
    }
}
