/*
 * Shows the current street name from a FreeRideNavigatorModule and hides the whole widget when
 * there is none. setModule registers for changes to the module's street-name key and refreshes
 * once. clearData removes that registration before the base class clears. Because updateStreet
 * writes to streetLabel directly, initViews must have run before any refresh.
 */
package com.renrovel.offline.views.UITravelWidgets;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrovel.cast.android.R;
import com.renrovel.offline.views.UIWidget;

import objc.HWCore.jni.HWObserverHelper;
import objc.HWGo.Offline.jni.FreeRideNavigatorModule;

public class UIStreetWidget extends UIWidget<FreeRideNavigatorModule> {
    private TextView streetLabel;

    public UIStreetWidget(@NonNull Context context) {
        super(context);
    }

    public UIStreetWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UIStreetWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIStreetWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int get_layoutId() {
        return R.layout.widget_street;
    }

    @Override
    protected void initViews() {
        streetLabel = findViewById(R.id.street_label);
    }

    @Override
    public void setModule(FreeRideNavigatorModule data) {
        super.setModule(data);

        // Each street-name change calls updateStreet, which reads the name again from the stored
        // module.
        HWObserverHelper.getInstance().startNotify
        (
          this,
          FreeRideNavigatorModule.ObservingKeyStreetName,
          data,

          () -> updateStreet()
        );
        // Refresh right away so the label shows the current street without waiting for a change.
        updateStreet();
    }

    @Override
    public void clearData() {
        // Removes the registration keyed by this widget so later street changes no longer reach
        // it.
        HWObserverHelper.getInstance().stopNotify(this);
        super.clearData();
    }

    private void updateStreet() {
        String streetName = data.getStreetName();
        // Null and empty names are treated alike: the widget is hidden.
        if (streetName != null && streetName.length() > 0) {
            setVisibility(VISIBLE);
            streetLabel.setText(streetName);
        }
        else {
            // INVISIBLE keeps the widget's layout space, and the label keeps the previous name
            // until a non-empty one arrives.
            setVisibility(INVISIBLE);
        }
    }
}
