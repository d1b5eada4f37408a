// Stand-in for the native core library: answers objc.HWGo.UIModels.jni.UIUser's natives under Robolectric: a
// user's level, miles and fuel settings as text, and readable names of the type values (the words of a value
// such as EngineTypeGasoline after its prefix).
package objcstub;

import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudUser;
import objc.HWGeoCore.jni.UIGeo;
import objc.HWGo.UIModels.jni.UIStatistics;
import objc.HWGo.UIModels.jni.UIUser;

@Implements(UIUser.class)
public class ShadowUIUser {
    /** "EngineTypeGasoline" gives "Gasoline", "VehicleTypeSportCar" gives "Sport car". */
    static String words(String value, String prefix) {
        if (value == null) return "";
        String v = value.startsWith(prefix) ? value.substring(prefix.length()) : value;
        String spaced = v.replaceAll("(?<=[a-z])(?=[A-Z])", " ").replace('_', ' ').trim().toLowerCase(Locale.US);
        return spaced.isEmpty() ? "" : Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
    }

    private static double number(long userPtr, String type) {
        ShadowCloudBaseObject.State u = Core.get(userPtr);
        String v = u == null ? null : ShadowHWPropertyArray.get(u.properties, type);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    @Implementation protected static String getEngineTypeName(String str) { return words(str, "EngineType"); }
    @Implementation protected static String getVehicleTypeName(String str) { return words(str, "VehicleType"); }
    @Implementation protected static String getDistanceUnitsName(String str) { return words(str, "DistanceUnits"); }

    /** The title of the miles level the user has reached, or the level's number. */
    @Implementation
    protected static String levelDescriptionForUser(long userPtr) {
        long level = ShadowUser.level(userPtr);
        if (level == 0) return "";
        ShadowCloudBaseObject.State l = Core.get(level);
        String title = ShadowHWPropertyArray.get(l.properties, "Title");
        return title != null && !title.isEmpty() ? title : "Level " + ShadowHWPropertyArray.get(l.properties, "Number");
    }

    @Implementation
    protected static String milesCountDescriptionForUser(long userPtr) {
        int miles = (int) number(userPtr, CloudUser.UserPropTypeMilesCount);
        return miles + " " + UIStatistics.getMilesForm(miles);
    }

    @Implementation
    protected static String getFuelConsumptionForUser(long userPtr) {
        return String.format(Locale.US, "%.1f %s", number(userPtr, CloudUser.UserPropTypeFuelConsumption), ShadowUIFuel.consumptionUnits());
    }

    @Implementation
    protected static String getFuelPriceForUser(long userPtr) {
        ShadowCloudBaseObject.State u = Core.get(userPtr);
        String currency = u == null ? null : ShadowHWPropertyArray.get(u.properties, CloudUser.UserPropTypeCurrency);
        String symbol = (String) Core.fromObjC(UIStatistics.class, "getCurrencySymbolFromObjC", new Class<?>[]{String.class}, currency);
        return String.format(Locale.US, "%.2f %s %s", number(userPtr, CloudUser.UserPropTypeFuelOriginalPrice), symbol,
                ShadowUIFuel.getFuelPriceUnits(String.valueOf(UIGeo.getCurrentDistanceSystem())));
    }

    @Implementation protected static String getRoutesCountDescription(int routesCount) { return routesCount + (routesCount == 1 ? " route" : " routes"); }
}
