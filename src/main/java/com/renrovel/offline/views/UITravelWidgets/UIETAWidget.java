/*
 * Shows the estimated arrival time of a TripInfoGeoNavigationModule as a clock time plus an
 * optional description in a second label. setModule registers for changes to the module's ETA key
 * and then refreshes once. clearData removes the registration. initViews must have found both
 * labels before any refresh runs, because updateEta writes to them directly.
 */
package com.renrovel.offline.views.UITravelWidgets;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrovel.cast.android.R;
import com.renrovel.offline.views.UIWidget;

import java.util.Date;

import objc.HWCore.jni.HWObserverHelper;
import objc.HWCore.jni.UIDateTime;
import objc.HWGo.Offline.jni.TripInfoGeoNavigationModule;

public class UIETAWidget extends UIWidget<TripInfoGeoNavigationModule> {
    private TextView timeLabel;
    private TextView descLabel;

    public UIETAWidget(@NonNull Context context) {
        super(context);
    }

    public UIETAWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UIETAWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int get_layoutId() {
        return R.layout.widget_eta;
    }

    @Override
    protected void initViews() {
        timeLabel = findViewById(R.id.timeLabel);
        descLabel = findViewById(R.id.descLabel);
    }

    @Override
    public void setModule(TripInfoGeoNavigationModule data) {
        super.setModule(data);

        // The registration is keyed by this widget, which lets clearData remove it with
        // stopNotify(this); each ETA change calls updateEta on the stored module.
        HWObserverHelper.getInstance().startNotify
        (
          this,
          TripInfoGeoNavigationModule.ObservingKeyETA,
          data,

          () -> updateEta()
        );
        // Refresh right away so the labels show the current ETA instead of waiting for the first
        // change notification.
        updateEta();
    }

    @Override
    public void clearData() {
        // Stop notifications before the base class clears, so no callback starts once clearing has
        // begun.
        HWObserverHelper.getInstance().stopNotify(this);
        super.clearData();
    }


    private void updateEta() {
        Date date = data.getEta();

        String time = UIDateTime.formatDate(date, UIDateTime.UIDTFormat_HHmm_12_or_24_hour_format_without_description);
        timeLabel.setText(time);

        String desc = UIDateTime.formatDate(date, UIDateTime.UIDTFormat_HHmm_12_or_24_hour_format_only_description);
        // Falls back to the plain "ETA" caption when there is no date or the description is null
        // or empty; otherwise the description is put in brackets, so a description of "PM" gives
        // "ETA (PM)".
        if (date == null || desc == null || desc.isEmpty()) {
            descLabel.setText("ETA");
        }
        else {
            descLabel.setText(String.format("ETA (%s)", desc));
        }
    }
}
