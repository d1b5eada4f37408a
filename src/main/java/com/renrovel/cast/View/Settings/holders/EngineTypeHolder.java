/*
 * Shows three engine-type buttons that act as a single-choice group backed by one string property
 * record. Each button's click marks itself selected, clears the other two and stores its key
 * string. bind then selects the button matching the record's current value.
 */
package com.renrovel.cast.View.Settings.holders;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.Button;

import com.renrovel.cast.android.R;

import java.util.Map;

import objc.HWProperty.jni.HWPropertyRecord;

public class EngineTypeHolder extends SettingHolder
{
    public EngineTypeHolder(View view)
    {
        super(view);
    }

    private HWPropertyRecord engineTypeRecord;
    private Button hybridButton, dieselButton, gasolineButton;

    @Override
    public void bind(Map map)
    {
        engineTypeRecord = (HWPropertyRecord) map.get("property");

        // Setup Buttons
        hybridButton = (Button) itemView.findViewById(R.id.hybrid);
        dieselButton = (Button) itemView.findViewById(R.id.diesel);
        gasolineButton = (Button) itemView.findViewById(R.id.gasoline);

        // Each handler sets all three buttons, so at most one stays selected after any click.
        hybridButton.setOnClickListener(v ->
        {
            hybridButton.setSelected(true);
            dieselButton.setSelected(false);
            gasolineButton.setSelected(false);

            // These key strings are the same ones the switch below matches, so a stored choice is
            // reselected on the next bind.
            engineTypeRecord.setStringValue("SettingsKeyEngineTypeHybrid");
        });

        dieselButton.setOnClickListener(v ->
        {
            hybridButton.setSelected(false);
            dieselButton.setSelected(true);
            gasolineButton.setSelected(false);

            engineTypeRecord.setStringValue("SettingsKeyEngineTypeDiesel");
        });

        gasolineButton.setOnClickListener(v ->
        {
            hybridButton.setSelected(false);
            dieselButton.setSelected(false);
            gasolineButton.setSelected(true);

            engineTypeRecord.setStringValue("SettingsKeyEngineTypeGasoline");
        });

        // Select Engine Type
        switch (engineTypeRecord.getStringValue())
        {
            case "SettingsKeyEngineTypeHybrid":
            {
                hybridButton.setSelected(true);
            }
            break;

            case "SettingsKeyEngineTypeGasoline":
            {
                gasolineButton.setSelected(true);
            }
            break;

            case "SettingsKeyEngineTypeDiesel":
            {
                dieselButton.setSelected(true);
            }
            break;

            // A value matching none of the three keys selects no button here.
            default: break;
        }

    }

    @LayoutRes
    static public int getLayoutResId() {

        return R.layout.holder_engine_type_layout;
    }
}
