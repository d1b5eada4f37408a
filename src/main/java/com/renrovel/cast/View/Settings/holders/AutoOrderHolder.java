/*
 * Shows a boolean property record as a pair of on/off buttons. bind takes the record from the
 * argument map and wires both buttons. A click selects that button, deselects the other and writes
 * true or false back to the record. bind then marks the button that matches the stored value.
 */
package com.renrovel.cast.View.Settings.holders;

import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.renrovel.cast.android.R;

import java.util.Map;

import objc.HWProperty.jni.HWPropertyRecord;

public class AutoOrderHolder extends SettingHolder {
    private HWPropertyRecord propertyRecord;
    private Button onButton;
    private Button offButton;

    @LayoutRes
    public static int getLayout() {
        return R.layout.holder_contacts_order_layout;
    }

    public AutoOrderHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Map args) {
        // The map must hold the record under the key "property"; getBooleanValue below is called
        // on it without a null check.
        this.propertyRecord = (HWPropertyRecord)args.get("property");
        offButton = (Button)itemView.findViewById(R.id.off_button);
        onButton = (Button)itemView.findViewById(R.id.on_button);

        offButton.setOnClickListener(v -> {
            onButton.setSelected(false);
            offButton.setSelected(true);
            propertyRecord.setBooleanValue(false);
        });

        onButton.setOnClickListener(v -> {
            onButton.setSelected(true);
            offButton.setSelected(false);
            propertyRecord.setBooleanValue(true);
        });

        boolean autoOrder = propertyRecord.getBooleanValue();
        Log.d("TAG", "autoorder = " + autoOrder);
        if (autoOrder) {
            onButton.setSelected(true);
        } else {
            offButton.setSelected(true);
        }
    }
}
