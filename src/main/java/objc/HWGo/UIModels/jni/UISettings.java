/*
 * Lists the map offset modes and the distance systems as strings, and declares native lookups for
 * their display names and for byte-size text.
 */
package objc.HWGo.UIModels.jni;

import objc.HWGeoCore.jni.HWGeo;

public class UISettings {
    /**
     * The order is off, on, auto, and each value is an HWGeo constant turned into a string by
     * String.valueOf. It must be parsed back to int before it goes to getMapOffsetModeName.
     */
    public static String[] getMapOffsetModes() {
        return new String[]{String.valueOf(HWGeo.HWGeoMapOffsetOff), String.valueOf(HWGeo.HWGeoMapOffsetOn), String.valueOf(HWGeo.HWGeoMapOffsetAuto)};
    }
    public static String[] getDistanceSystems() {
        return new String[]{String.valueOf(HWGeo.HWGeoDistanceSystemMetrical), String.valueOf(HWGeo.HWGeoDistanceSystemImperialWithFoots), String.valueOf(HWGeo.HWGeoDistanceSystemImperialWithYards)};
    }

    public static native String getMapOffsetModeName(int mapOffsetMode);
    public static native String getDistanceMetricSystemName(int distanceSystem);
    public static native String getDataSizeTextForSizeInBytes(long sizeInBytes);
}
