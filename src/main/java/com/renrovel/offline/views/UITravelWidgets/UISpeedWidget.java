/*
 * Shows the current speed from a SpeedInfoNavigatorModule as a value, a units label and an arc
 * filled in proportion to the speed. setModule registers for speed changes and refreshes once, but
 * only for a non-null module. clearData removes the registration before the base class clears.
 */
package com.renrovel.offline.views.UITravelWidgets;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrovel.cast.android.R;
import com.renrovel.offline.dialogs.SpeedInfoNavigatorModule;
import com.renrovel.offline.views.CustomViews.RouteSpeedProgressImage;
import com.renrovel.offline.views.UIWidget;

import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.UIGeo;

public class UISpeedWidget extends UIWidget<SpeedInfoNavigatorModule> {
    protected TextView titleLabel;
    protected TextView valueLabel;
    protected RouteSpeedProgressImage arcView;

    public UISpeedWidget(@NonNull Context context) {
        super(context);
    }

    public UISpeedWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UISpeedWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int get_layoutId() {
        return R.layout.widget_speed;
    }

    @Override
    protected void initViews() {
        titleLabel = findViewById(R.id.title);
        valueLabel = findViewById(R.id.value);
        arcView = findViewById(R.id.arc);
    }

    @Override
    public void setModule(SpeedInfoNavigatorModule data) {
        super.setModule(data);

        // A null module is still passed to the base class, but no observer is registered and the
        // labels keep whatever they last showed.
        if (data != null)
        {
            HWObserverHelper.getInstance().startNotify
            (
            this,
            SpeedInfoNavigatorModule.SPEED_KEY,
            data,

            () -> updateSpeed()
            );

            updateSpeed();
        }
    }

    @Override
    public void clearData() {
        // Called even when setModule got null and nothing was registered.
        HWObserverHelper.getInstance().stopNotify(this);
        super.clearData();
    }

    private void updateSpeed() {
        float speed = data.getSpeed();
        // A NaN speed is shown as zero, so the labels and the arc get a real number.
        if (Float.isNaN(speed)) {
            speed = 0.f;
        }

        // Eval progress
        double progress = (speed < 120) ? speed / 120.f:1.0;

        String speedVal = UIGeo.getValueForSpeed(speed, UIGeo.getCurrentDistanceSystem());
        String speedUnits = UIGeo.getUnitsForSpeed(speed, UIGeo.getCurrentDistanceSystem());

        valueLabel.setText(speedVal);
        // The title label carries the units, for example the units string for the current distance
        // system, not a fixed caption.
        titleLabel.setText(speedUnits);

        // The progress computed above is speed/120 capped at 1.0, so 60 fills half the arc and 150
        // fills it completely.
        arcView.setProgressAndUpdate(progress, R.color.color_hint_gray);
    }
}
