/*
 * Lets the user pick one of six vehicle types for a string property record, shown as six images
 * where the chosen one keeps its own colours and the rest are tinted. Each click handler first
 * tints all six, then clears the tint on the clicked image and writes that image's key to the
 * record. bind does the same from the stored value, so the initial look matches the record.
 */
package com.renrovel.cast.View.Settings.holders;

import android.graphics.PorterDuff;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.renrovel.cast.android.R;

import java.util.Map;

import objc.HWProperty.jni.HWPropertyRecord;

public class VehicleTypeHolder extends SettingHolder {
    private HWPropertyRecord propertyRecord;
    private ImageView miniImage;
    private ImageView compactImage;
    private ImageView familyImage;
    private ImageView suvImage;
    private ImageView vanImage;
    private ImageView sportImage;

    /**
     * ARGB colour applied to every image that is not the current choice.
     */
    private int unselectedColor = 0xFFCCCCCC;

    @LayoutRes
    public static int getLayout() {
        return R.layout.holder_vehicle_type_layout;
    }

    public VehicleTypeHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Map args) {
        this.propertyRecord = (HWPropertyRecord)args.get("property");
        miniImage = (ImageView)itemView.findViewById(R.id.mini_imageView);
        compactImage = (ImageView)itemView.findViewById(R.id.compact_imageView);
        familyImage = (ImageView)itemView.findViewById(R.id.family_imageView);
        suvImage = (ImageView)itemView.findViewById(R.id.suv_imageView);
        vanImage = (ImageView)itemView.findViewById(R.id.van_imageView);
        sportImage = (ImageView)itemView.findViewById(R.id.sport_imageView);

        miniImage.setOnClickListener(v -> {
            // Resetting before clearing is what leaves exactly one image untinted; in the reverse
            // order the clicked image would be tinted again.
            resetColorFilters();
            miniImage.clearColorFilter();
            // These key strings must match the switch cases below exactly, or a stored choice will
            // not be highlighted when the row is bound again.
            propertyRecord.setStringValue("SettingKeyVehicleTypeMini");
        });
        compactImage.setOnClickListener(v -> {
            resetColorFilters();
            compactImage.clearColorFilter();
            propertyRecord.setStringValue("SettingKeyVehicleTypeCompact");
        });
        familyImage.setOnClickListener(v -> {
            resetColorFilters();
            familyImage.clearColorFilter();
            propertyRecord.setStringValue("SettingKeyVehicleTypeFamily");
        });
        suvImage.setOnClickListener(v -> {
            resetColorFilters();
            suvImage.clearColorFilter();
            propertyRecord.setStringValue("SettingKeyVehicleTypeSUV");
        });
        vanImage.setOnClickListener(v -> {
            resetColorFilters();
            vanImage.clearColorFilter();
            propertyRecord.setStringValue("SettingKeyVehicleTypeVAN");
        });
        sportImage.setOnClickListener(v -> {
            resetColorFilters();
            sportImage.clearColorFilter();
            propertyRecord.setStringValue("SettingKeyVehicleTypeSport");
        });

        // All images start tinted; at most one is cleared below.
        resetColorFilters();
        String vehicleType = propertyRecord.getStringValue();
        // A switch on a String throws NullPointerException when the value is null, so the record
        // must hold a string. A value matching no case leaves all six images tinted.
        switch (vehicleType) {
            case "SettingKeyVehicleTypeMini":
                miniImage.clearColorFilter();
                break;
            case "SettingKeyVehicleTypeCompact":
                compactImage.clearColorFilter();
                break;
            case "SettingKeyVehicleTypeFamily":
                familyImage.clearColorFilter();
                break;
            case "SettingKeyVehicleTypeSUV":
                suvImage.clearColorFilter();
                break;
            case "SettingKeyVehicleTypeVAN":
                vanImage.clearColorFilter();
                break;
            case "SettingKeyVehicleTypeSport":
                sportImage.clearColorFilter();
                break;
        }

        Log.d("TAG", "vehcile type = " + vehicleType);
    }

    private void resetColorFilters() {
        // SRC_IN keeps each image's alpha but replaces its colours with the tint, so unselected
        // icons appear as flat single-colour shapes.
        miniImage.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
        compactImage.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
        familyImage.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
        suvImage.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
        vanImage.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
        sportImage.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
    }
}
