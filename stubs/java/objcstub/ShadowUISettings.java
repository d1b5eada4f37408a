// Stand-in for the native core library: answers objc.HWGo.UIModels.jni.UISettings's natives under Robolectric:
// the names of the map offset modes and distance systems, and a byte count as text.
package objcstub;

import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.HWGeo;
import objc.HWGo.UIModels.jni.UISettings;

@Implements(UISettings.class)
public class ShadowUISettings {
    @Implementation
    protected static String getMapOffsetModeName(int mapOffsetMode) {
        return mapOffsetMode == HWGeo.HWGeoMapOffsetOn ? "On" : mapOffsetMode == HWGeo.HWGeoMapOffsetOff ? "Off" : "Auto";
    }

    @Implementation
    protected static String getDistanceMetricSystemName(int distanceSystem) {
        return distanceSystem == HWGeo.HWGeoDistanceSystemImperialWithFoots ? "Miles and feet"
                : distanceSystem == HWGeo.HWGeoDistanceSystemImperialWithYards ? "Miles and yards" : "Kilometers and meters";
    }

    @Implementation
    protected static String getDataSizeTextForSizeInBytes(long sizeInBytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = sizeInBytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? sizeInBytes + " B" : String.format(Locale.US, "%.1f %s", size, units[unit]);
    }
}
