/*
 * Settings row choosing between imperial and metric distance units, stored as an integer code in
 * the property record passed under "property". A click both writes the code to the record and
 * makes it the current system in UIGeo, so the change takes effect at once rather than only being
 * stored.
 */
package com.renrovel.cast.View.Settings.holders;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.Button;

import com.renrovel.cast.android.R;

import java.util.Map;

import objc.HWGeoCore.jni.HWGeo;
import objc.HWGeoCore.jni.UIGeo;
import objc.HWProperty.jni.HWPropertyRecord;

public class MeasureTypeHolder extends SettingHolder
{

    private Button mphButton;
    private Button kmhButton;
    private HWPropertyRecord propertyRecord;


    public MeasureTypeHolder(View view)
    {
        super(view);
    }

    @Override
    public void bind(Map params)
    {
        propertyRecord = (HWPropertyRecord) params.get("property");

        mphButton = (Button) itemView.findViewById(R.id.mph_button);
        kmhButton = (Button) itemView.findViewById(R.id.kmh_button);

        mphButton.setOnClickListener(view -> {
            kmhButton.setSelected(false);
            mphButton.setSelected(true);
            propertyRecord.setIntValue(HWGeo.HWGeoDistanceSystemImperialWithFoots);
            UIGeo.setCurrentDistanceSystem(HWGeo.HWGeoDistanceSystemImperialWithFoots);
        });

        kmhButton.setOnClickListener(view -> {
            kmhButton.setSelected(true);
            mphButton.setSelected(false);
            propertyRecord.setIntValue(HWGeo.HWGeoDistanceSystemMetrical);
            UIGeo.setCurrentDistanceSystem(HWGeo.HWGeoDistanceSystemMetrical);
        });

        // Only the metric code selects km/h. Any other stored value, including the
        // imperial-with-feet code, selects mph, so a record holding an unknown number shows mph
        // without the record being changed.
        if (propertyRecord.getIntValue() == HWGeo.HWGeoDistanceSystemMetrical)
        {
            kmhButton.setSelected(true);
        }
        else
        {
            mphButton.setSelected(true);
        }
    }

    @LayoutRes
    public static int getLayoutId()
    {
        return R.layout.holder_measure_type_layout;
    }
}
