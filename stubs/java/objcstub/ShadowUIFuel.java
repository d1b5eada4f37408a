// Stand-in for the native core library: answers objc.HWGo.UIModels.jni.UIFuel's natives under Robolectric:
// fuel units of a distance system, litres in the metric one and US gallons in the imperial ones.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.UIGeo;
import objc.HWGo.UIModels.jni.UIFuel;

@Implements(UIFuel.class)
public class ShadowUIFuel {
    static boolean metric(String distanceSystem) {
        try {
            return ShadowUIGeo.metric(Integer.parseInt(distanceSystem.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return ShadowUIGeo.metric(UIGeo.getCurrentDistanceSystem());
        }
    }

    static String consumptionUnits() { return ShadowUIGeo.metric(UIGeo.getCurrentDistanceSystem()) ? "L/100km" : "MPG"; }

    @Implementation protected static String getFuelPriceUnits(String distanceSystemString) { return metric(distanceSystemString) ? "per L" : "per gal"; }
    @Implementation protected static String getFuelConsumptionUnits() { return consumptionUnits(); }
}
