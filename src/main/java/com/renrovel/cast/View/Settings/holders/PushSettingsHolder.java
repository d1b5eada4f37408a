/*
 * Settings row with three choices for receiving push notifications (auto, on and off), kept as a
 * string key in the record given under "property". Bind marks the stored choice first and only
 * then wires the buttons. Each click selects its own button, deselects the other two and writes
 * its key.
 */
package com.renrovel.cast.View.Settings.holders;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.Button;

import com.renrovel.cast.android.R;

import java.util.Map;

import objc.HWProperty.jni.HWPropertyRecord;

public class PushSettingsHolder  extends SettingHolder
{
    private Button autoButton;
    private Button onButton;
    private Button offButton;
    private HWPropertyRecord propertyRecord;

    public PushSettingsHolder(View view)
    {
        super(view);
    }

    @Override
    public void bind(Map params)
    {
        propertyRecord = (HWPropertyRecord) params.get("property");
        onButton = (Button) itemView.findViewById(R.id.receive_on);
        offButton = (Button) itemView.findViewById(R.id.receive_off);
        autoButton = (Button) itemView.findViewById(R.id.receive_auto);

        // An unknown key selects no button and leaves the record unchanged; a null key makes the
        // switch throw NullPointerException. These strings must match the ones the click listeners
        // write.
        switch (propertyRecord.getStringValue())
        {
            case "SettingsKeyPushReceiveAuto":
                autoButton.setSelected(true);
                break;

            case "SettingsKeyPushReceiveOff":
                offButton.setSelected(true);
                break;

            case "SettingsKeyPushReceiveOn":
                onButton.setSelected(true);
                break;
            default:
                break;
        }

        // Each listener sets all three selected states, so exactly one button is marked after any
        // click, whatever was marked before.
        autoButton.setOnClickListener(view -> {
            autoButton.setSelected(true);
            offButton.setSelected(false);
            onButton.setSelected(false);
            propertyRecord.setStringValue("SettingsKeyPushReceiveAuto");
        });

        onButton.setOnClickListener(view -> {
            autoButton.setSelected(false);
            offButton.setSelected(false);
            onButton.setSelected(true);
            propertyRecord.setStringValue("SettingsKeyPushReceiveOn");
        });

        offButton.setOnClickListener(view -> {
            autoButton.setSelected(false);
            offButton.setSelected(true);
            onButton.setSelected(false);
            propertyRecord.setStringValue("SettingsKeyPushReceiveOff");
        });
    }

    @LayoutRes
    public static int getLayoutId()
    {
        return R.layout.holder_push_settings_layout;
    }
}
