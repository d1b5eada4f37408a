/*
 * Shows a boolean property record as an on/off button pair. A click selects that button, deselects
 * the other and writes the matching value to the record, and bind marks the button that matches
 * the stored value.
 */
package com.renrovel.cast.View.Settings.holders;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.Button;

import com.renrovel.cast.android.R;

import java.util.Map;

import objc.HWProperty.jni.HWPropertyRecord;

public class VoiceAssistHolder extends SettingHolder {
    private HWPropertyRecord propertyRecord;
    private Button voiceOnButton;
    private Button voiceOffButton;

    @LayoutRes
    public static int getLayout() {
        return R.layout.holder_voice_helper_layout;
    }

    public VoiceAssistHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Map args) {
        // The record must be in the map under "property" and is read below without a null check.
        // The click handlers use the field, so they act on whichever record the latest bind
        // stored.
        this.propertyRecord = (HWPropertyRecord)args.get("property");

        voiceOnButton = (Button)itemView.findViewById(R.id.voice_assist_on_btn);
        voiceOffButton = (Button)itemView.findViewById(R.id.voice_assist_off_btn);

        voiceOnButton.setOnClickListener(v -> {
            voiceOffButton.setSelected(false);
            voiceOnButton.setSelected(true);

            propertyRecord.setBooleanValue(true);
        });

        voiceOffButton.setOnClickListener(v -> {
            voiceOnButton.setSelected(false);
            voiceOffButton.setSelected(true);
            propertyRecord.setBooleanValue(false);
        });

        boolean isEnabled = propertyRecord.getBooleanValue();
        if (isEnabled) {
            voiceOnButton.setSelected(true);
        } else {
            voiceOffButton.setSelected(true);
        }
    }

}
