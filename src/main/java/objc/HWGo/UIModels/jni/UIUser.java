/*
 * Formats user profile values, such as level, mileage, fuel consumption and fuel price, by passing
 * the user's native pointer to native formatters. It also declares native name lookups for engine
 * type, vehicle type and distance unit strings.
 */
package objc.HWGo.UIModels.jni;

import objc.HWGo.Models.jni.User;

public class UIUser {
    public static String getLevelDescription(User user) {
        String levelText = levelDescriptionForUser(user.getNativePtr());
        return levelText.toUpperCase();
    }

    public static String getMilesCountDescription(User user) {
        return milesCountDescriptionForUser(user.getNativePtr());
    }

    public static String getFuelConsumption(User user) {
        return getFuelConsumptionForUser(user.getNativePtr());
    }

    public static String getFuelPrice(User user) {
        return getFuelPriceForUser(user.getNativePtr());
    }

    public static native String getEngineTypeName(String str);
    public static native String getVehicleTypeName(String str);
    public static native String getDistanceUnitsName(String str);
    private native static String levelDescriptionForUser(long userPtr);
    private native static String milesCountDescriptionForUser(long userPtr);
    private native static String getFuelConsumptionForUser(long userPtr);
    private native static String getFuelPriceForUser(long userPtr);
    public static native String getRoutesCountDescription(int routesCount);
}
