/*
 * Digital speedometer tile that shows the current speed from the shared geo locator in km/h, using
 * a digital-style font. setDataContext subscribes to location changes, and each change calls
 * updateSpeed. onAttached builds the text view, and updates that arrive before it exists are
 * ignored.
 */
package com.renrovel.cast.View.Dashboard;

import com.renrovel.cast.Controllers.HCApplication;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrovel.cast.android.R;
import com.renrovel.offline.views.UITravelWidgets.Map.TravelFormatUtils;

import objc.HWCore.jni.HWDataContext;
import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.HWGeoLocator;

public class HCDashboardGreenSpeedometrView extends HCDashboardWidgetView {

    private TextView speedText;
    private Typeface digitalFont;
    private HWGeoLocator locator;

    public HCDashboardGreenSpeedometrView(Context context) {
        super(context);
    }

    public HCDashboardGreenSpeedometrView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttached() {
        super.onAttached();

        // Load font
        digitalFont = Typeface.createFromAsset(getContext().getAssets(), "digital_counter_7_italic.ttf");
        // Setup Drawing
        final View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.controller_hcdashboard_green_speedometer, null, false);
        this.speedText = ((TextView) contentView.findViewById(R.id.green_speedometer));
        // The font is loaded from assets on every onAttached call.
        this.speedText.setTypeface(digitalFont);
        // Starts at "0" until the first location arrives.
        this.speedText.setText("0");

        contentView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        addView(contentView);
    }

    @Override
    public void setDataContext(HWDataContext dataContext) {
        super.setDataContext(dataContext);
        this.locator = ((HWGeoLocator) HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoLocator"));

        // Update the speed
        HWObserverHelper.getInstance().startNotify(this, HWGeoLocator.ObservingKeyCurrentLocation, this.locator, () -> {
            // The location is read from the locator at notification time, not passed in by the
            // observer helper.
            updateSpeed(this.locator.getCurrentLocation());
        });
    }

    public void updateSpeed(Location currentLocation) {
        if (currentLocation != null) {
            // Converts m/s to km/h, truncates, and clamps to the range 0 to 999. For example, 13.9
            // m/s gives 50.04, shown as 50, and 300 m/s gives 1080, shown as 999.
            String formatedSpeed = TravelFormatUtils.formatSpeedValue(Math.min(Math.max(0,
                    (int) (3600.0f * currentLocation.getSpeed() / 1000.0f)), 999));

            // Update speed text
            if (this.speedText != null) {
                this.speedText.setText("".concat(formatedSpeed));
            }
        } else {
            if (this.speedText != null) {
                // With no current location the display falls back to "0".
                this.speedText.setText("0");
            }
        }
    }

    @Override
    public void setStatic() {
        super.setStatic();
    }

    @Override
    public void setDimanic() {
        // The guard keeps repeated calls from adding another content view.
        if (this.dynamic == false) {
            super.setDimanic();
            onAttached();
        }
    }

    @Override
    public int getStaticImage() {
        return R.drawable.green_speedo_view_static;
    }

    @Override
    public int getStaticTitle() {
        return R.string.dashboard_static_digital_speedometer_view_title;
    }
}
