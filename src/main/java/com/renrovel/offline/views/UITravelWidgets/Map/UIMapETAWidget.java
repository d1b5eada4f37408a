/*
 * A landscape map widget that shows the estimated arrival time from a TripInfoGeoNavigationModule.
 * bindModule registers updateEta under the ETA key, calls it once so a time shows before any
 * notification, and sets a title read by resource key. Each update formats the module's date with
 * UIDateTime and leaves the description view empty. clearData removes this widget's observers
 * before the base cleanup.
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

import java.util.Date;

import objc.HWCore.jni.HWObserverHelper;
import objc.HWCore.jni.HWResources;
import objc.HWCore.jni.UIDateTime;
import objc.HWGo.Offline.jni.TripInfoGeoNavigationModule;

@SuppressWarnings("unused")
public class UIMapETAWidget extends UIWidget<TripInfoGeoNavigationModule> {

    private TextView titleView;
    private TextView descriptionView;
    private TextView valueView;

    public UIMapETAWidget(@NonNull Context context) {
        super(context);
    }

    public UIMapETAWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIMapETAWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int get_layoutId() {
        return R.layout.widget_travel_map_eta_landscape;
    }

    @Override
    protected void initViews() {
        // bindModule and updateEta use these views, so they must be found before a module is
        // bound.
        titleView       = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        valueView       = findViewById(R.id.value);
    }

    @Override
    public void bindModule(TripInfoGeoNavigationModule speedInfoModule) {
        // The base call runs before the observer is registered and before updateEta first reads
        // the inherited data field.
        super.bindModule(speedInfoModule);

        // Bind listeners
        HWObserverHelper.getInstance().startNotify(this, TripInfoGeoNavigationModule.ObservingKeyETA, speedInfoModule, this::updateEta);
        updateEta();

        String title = HWResources.getString("map_widget_eta");
        this.titleView.setText(title);
    }

    // -----------------------------------------------------------------------------------
    // region UI methods
    // -----------------------------------------------------------------------------------

    private void updateEta() {
        Date etaDate = data.getEta();

        // The time is formatted with the format constant that switches between 12-hour and 24-hour
        // output.
        String dateFormated = UIDateTime.formatDate(etaDate, UIDateTime.UIDTFormat_HHmm_12_or_24_hour_format);
        UIDateTime.formatDate(etaDate, UIDateTime.UIDTFormat_ddmmYYYY_smart);

        // The description view is cleared because the formatted time has no separate unit.
        this.descriptionView.setText("");
        valueView.setText(dateFormated);
    }

    // endregion


    @Override
    public void clearData() {
        // We need to remove all observers.
        HWObserverHelper.getInstance().stopNotify(this);
        // Observers go first, so updateEta is not registered while the base class clears its
        // state.
        super.clearData();
    }
}
