/*
 * Shows a brightness slider for a settings row and keeps it in step with one integer property
 * record. bind takes the record from the map under "Settings", sets the slider to its value and
 * registers this holder as the slider's listener. From then on, each slider change is written
 * straight back to the record.
 */
package com.renrovel.cast.View.Settings.holders;

import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.View;

import com.renrovel.cast.View.HCExternalScreenBrightnessSlider;
import com.renrovel.cast.android.R;

import java.util.Map;

import objc.HWProperty.jni.HWPropertyRecord;

public class BrightnessHolder extends SettingHolder implements HCExternalScreenBrightnessSlider.BrightnessChangeListener
{
    public BrightnessHolder(View view)
    {
        super(view);
    }

    private HCExternalScreenBrightnessSlider brightnessSlider;
    /**
     * Set in bind and written by onBrightnessChanged, so bind must run before the slider can
     * report a change.
     */
    private HWPropertyRecord brightnessRecord;

    @Override
    public void bind(Map map)
    {
        brightnessRecord = (HWPropertyRecord) map.get("Settings");
        int brightnessLevel = brightnessRecord.getIntValue();

        Log.d("TAG", "brightnessLevel from settings = "+ brightnessLevel);

        brightnessSlider = (HCExternalScreenBrightnessSlider) itemView.findViewById(R.id.seek_bar);
        brightnessSlider.setBrightness(brightnessLevel);
        brightnessSlider.setBrightnessChangeListener(this);
    }

    @LayoutRes
    static public int getLayoutResId() {

        return R.layout.holder_brightness_layout;
    }

    @Override
    public void onBrightnessChanged(final int brightness)
    {
        // Writes the new level into the same record bind read from. Nothing here clamps or
        // validates it, so the slider's range sets the allowed values.
        brightnessRecord.setIntValue(brightness);
    }
}
