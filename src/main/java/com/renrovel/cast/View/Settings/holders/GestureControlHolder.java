/*
 * Settings row with an on/off pair for gesture control, backed by a single string-valued property
 * record. Each bind fetches the record from the "property" key and looks up both buttons. It then
 * wires clicks that select one button and write its matching key, and shows the stored key as the
 * initial selection.
 */
package com.renrovel.cast.View.Settings.holders;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.Button;

import com.renrovel.cast.android.R;

import java.util.Map;

import objc.HWProperty.jni.HWPropertyRecord;

public class GestureControlHolder extends SettingHolder
{

    private Button offButton;
    private Button onButton;
    private HWPropertyRecord propertyRecord;


    public GestureControlHolder(View itemView)
    {
        super(itemView);

    }

    @Override
    public void bind(Map params)
    {
        // The record is kept in a field that the click listeners read, so after the holder is
        // rebound for another row, clicks write to the newly bound record.
        propertyRecord = (HWPropertyRecord) params.get("property");

        offButton = (Button) itemView.findViewById(R.id.off_button);
        onButton = (Button) itemView.findViewById(R.id.on_button);

        offButton.setOnClickListener(view -> {
            onButton.setSelected(false);
            offButton.setSelected(true);
            propertyRecord.setStringValue("SettingsKeyGestureControlOff");
        });

        onButton.setOnClickListener(view -> {
            onButton.setSelected(true);
            offButton.setSelected(false);
            propertyRecord.setStringValue("SettingsKeyGestureControlOn");
        });

        // The initial state is read from the same string value that clicks write through
        // setStringValue. Any other value leaves both buttons unselected. A recycled
        // holder's selection is cleared first, so a previous selection cannot persist.
        onButton.setSelected(false);
        offButton.setSelected(false);
        // A switch on a String throws NullPointerException when the value is null, so the record
        // must hold a string before bind runs.
        switch (propertyRecord.getStringValue())
        {
            case "SettingsKeyGestureControlOn":
                onButton.setSelected(true);
                break;

            case "SettingsKeyGestureControlOff":
                offButton.setSelected(true);
                break;

            default:
                break;
        }
    }

    @LayoutRes
    public static int getLayoutId()
    {
        return R.layout.holder_gesture_control_layout;
    }
}
