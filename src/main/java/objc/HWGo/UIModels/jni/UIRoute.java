/*
 * Formats route details for display: colours, two description lines, traffic, distance, duration,
 * ETA and fuel cost. Each text method hands the route's native pointer to a native formatter, and
 * each colour method parses a native colour string into an Android colour int.
 */
package objc.HWGo.UIModels.jni;

import android.graphics.Color;

import objc.HWGo.Models.jni.Route;

public class UIRoute {
    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB or a known colour name and throws
     * IllegalArgumentException for anything else, so the native string must take one of those
     * forms.
     */
    public static int getColorForBuildedRoute() {
        String color = colorForBuildedRoute();
        return Color.parseColor(color);
    }

    public static int getColorForSelectedRoute() {
        String color = colorForSelectedRoute();
        return Color.parseColor(color);
    }

    public static String getDescriptionLine1(Route route) {
        return descriptionLine1ForRoute(route.getNativePtr());
    }

    public static String getDescriptionLine2(Route route) {
        return descriptionLine2ForRoute(route.getNativePtr());
    }

    public static String trafficDescription(Route route) {
        return trafficDescriptionForRoute(route.getNativePtr());
    }

    /**
     * The traffic colour is parsed in the same way as the fixed route colours. Every method here
     * reads the route's pointer first, so the route must not be null.
     */
    public static int getColorForTraffic(Route route) {
        String color = trafficColorForRoute(route.getNativePtr());
        return Color.parseColor(color);
    }

    public static String distanceDescription(Route route) {
        return distanceDescriptionForRoute(route.getNativePtr());
    }

    public static String durationDescription(Route route) {
        return durationDescriptionForRoute(route.getNativePtr());
    }

    public static String ETADescription(Route route) {
        return etaForRoute(route.getNativePtr());
    }

    public static String fuelCostDescription(Route route) {
        return fuelCostForRoute(route.getNativePtr());
    }

    // JNI Methods
    private native static String colorForBuildedRoute();
    private native static String colorForSelectedRoute();
    private native static String descriptionLine1ForRoute(long routePtr);
    private native static String descriptionLine2ForRoute(long routePtr);
    private native static String trafficDescriptionForRoute(long routePtr);
    private native static String trafficColorForRoute(long routePtr);
    private native static String distanceDescriptionForRoute(long routePtr);
    private native static String durationDescriptionForRoute(long routePtr);
    private native static String etaForRoute(long routePtr);
    private native static String fuelCostForRoute(long routePtr);
}
