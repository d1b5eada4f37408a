/*
 * Maps settings keys and option keys to display text. getSettingTitle returns a key's title,
 * getSettingValueLabel returns the text for one stored option value, and getSettingValueOptions
 * returns the option keys a setting can take. For each fixed list, every option key returned has a
 * matching label case. Distance units go through HWResources and UISettings, and every other text
 * is a fixed English string. Unknown keys or values give an empty string or an empty array, and a
 * null key throws because equals is called on it.
 */
package com.renrovel.cast.View;

import objc.HWCore.jni.HWResources;
import objc.HWGo.UIModels.jni.UISettings;

public class SettingsStrings {

    public static String getSettingTitle(String propertyKey) {
        // Starts empty, so an unrecognised key yields "". SettingsKeyContactsAutoOrder has a title
        // here but no labels or options in the methods below.
        String result = "";
        if (propertyKey.equals("SettingsKeyGeoDistanceUnits")){
            result = HWResources.getString("settings_units_label");
        }
        else if (propertyKey.equals("SettingKeyVehicleType")){
            result = "Vehicle type";
        }
        else if (propertyKey.equals("SettingsKeyEngineType")){
            result = "Engine type";
        }
        else if (propertyKey.equals("SettingsKeyFuelEconomy")){
            result = "Fuel economy";
        }
        else if (propertyKey.equals("SettingsKeyFuelCost")){
            result = "Fuel cost";
        }
        else if (propertyKey.equals("SettingsKeyGestureControl")){
            result = "Gesture control";
        }
        else if (propertyKey.equals("SettingsKeyContactsAutoOrder")){
            result = "Set favorites order automatically";
        }

        return result;
    }

    public static String getSettingValueLabel(String propertyKey, String propertyValue){
        String result = "";
        if (propertyKey.equals("SettingsKeyGeoDistanceUnits")){
            // The value must be a decimal integer string, such as "1", which is passed on as 1;
            // otherwise Integer.valueOf throws NumberFormatException.
            result = UISettings.getDistanceMetricSystemName(Integer.valueOf(propertyValue));
        }
        else if (propertyKey.equals("SettingKeyVehicleType")){
            // A switch on a null String throws NullPointerException, and an unmatched value leaves
            // the result empty.
            switch (propertyValue) {
                case "SettingKeyVehicleTypeMini":
                    result = "Mini";
                    break;
                case "SettingKeyVehicleTypeCompact":
                    result = "Compact";
                    break;
                case "SettingKeyVehicleTypeFamily":
                    result = "Family";
                    break;
                case "SettingKeyVehicleTypeSUV":
                    result = "SUV";
                    break;
                case "SettingKeyVehicleTypeVAN":
                    result = "VAN";
                    break;
                case "SettingKeyVehicleTypeSport":
                    result = "Sport";
                    break;
            }
        }
        else if (propertyKey.equals("SettingsKeyEngineType")){
            // Only the gasoline, diesel and hybrid values have labels; any other engine value
            // yields "".
            switch (propertyValue) {
                case "SettingsKeyEngineTypeGasoline":
                    result = "Gasoline";
                    break;
                case "SettingsKeyEngineTypeDiesel":
                    result = "Diesel";
                    break;
                case "SettingsKeyEngineTypeHybrid":
                    result = "Hybrid";
                    break;
            }
        }
        else if (propertyKey.equals("SettingsKeyFuelEconomy")){
            switch (propertyValue) {
                case "SettingsKeyFuelEconomyAuto":
                    result = "Calculate automatically";
                    break;
                case "SettingsKeyFuelEconomyManual":
                    result = "Adjust manually";
                    break;
            }
        }
        else if (propertyKey.equals("SettingsKeyFuelCost")){
            switch (propertyValue) {
                case "SettingsKeyFuelCostAuto":
                    result = "Calculate automatically";
                    break;
                case "SettingsKeyFuelCostManual":
                    result = "Adjust manually";
                    break;
            }
        }
        else if (propertyKey.equals("SettingsKeyGestureControl")){
            switch (propertyValue) {
                case "SettingsKeyGestureControlOn":
                    result = "On";
                    break;
                case "SettingsKeyGestureControlOff":
                    result = "Off";
                    break;
            }
        }
        return result;
    }

    public static String[] getSettingValueOptions(String propertyKey) {
        // Starts as an empty array, so an unknown key gives zero options rather than null.
        String[] result = {};
        if (propertyKey.equals("SettingsKeyGeoDistanceUnits")){
            // getSettingValueLabel parses stored values for this key with Integer.valueOf, so
            // those values must be numeric strings.
            result = UISettings.getDistanceSystems();
        }
        else if (propertyKey.equals("SettingKeyVehicleType")){
            // Options are returned in this order, and each one has a matching case in
            // getSettingValueLabel.
            result = new String[] {
                    "SettingKeyVehicleTypeMini",
                    "SettingKeyVehicleTypeCompact",
                    "SettingKeyVehicleTypeFamily",
                    "SettingKeyVehicleTypeSUV",
                    "SettingKeyVehicleTypeVAN",
                    "SettingKeyVehicleTypeSport"
            };
        }
        else if (propertyKey.equals("SettingsKeyEngineType")){
            result = new String[] {
                    "SettingsKeyEngineTypeGasoline",
                    "SettingsKeyEngineTypeDiesel",
                    "SettingsKeyEngineTypeHybrid",
            };
        }
        else if (propertyKey.equals("SettingsKeyFuelEconomy")){
            result = new String[] {
                    "SettingsKeyFuelEconomyAuto",
                    "SettingsKeyFuelEconomyManual"
            };
        }
        else if (propertyKey.equals("SettingsKeyFuelCost")){
            result = new String[] {
                    "SettingsKeyFuelCostAuto",
                    "SettingsKeyFuelCostManual"
            };
        }
        else if (propertyKey.equals("SettingsKeyGestureControl")){
            result = new String[] {
                    "SettingsKeyGestureControlOn",
                    "SettingsKeyGestureControlOff"
            };
        }
        return result;
    }
}
