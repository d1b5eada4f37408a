// Stand-in for the native core library: answers objc.HWGo.UIModels.jni.UIRoute's natives under Robolectric:
// a route's length, time, arrival, traffic and fuel cost as text (in the current distance system), and its
// colours (traffic index 0-10: green below 4, amber below 7, else red; none is grey).
package objcstub;

import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudRoute;
import objc.HWCore.jni.UIDateTime;
import objc.HWGeoCore.jni.UIGeo;
import objc.HWGo.UIModels.jni.UIRoute;
import objc.HWGo.UIModels.jni.UIStatistics;

@Implements(UIRoute.class)
public class ShadowUIRoute {
    static final String GREEN = "#43A047", AMBER = "#FFB300", RED = "#E53935", GREY = "#9E9E9E";

    private static String get(long routePtr, String type) {
        ShadowCloudBaseObject.State r = Core.get(routePtr);
        return r == null ? null : ShadowHWPropertyArray.get(r.properties, type);
    }

    private static double number(long routePtr, String type) {
        String v = get(routePtr, type);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static String duration(double seconds, int format) {
        long ptr = Core.put(seconds);
        try {
            return ShadowUIDateTime.getDescriptionForDuration(ptr, format);
        } finally {
            Core.free(ptr);
        }
    }

    @Implementation protected static String colorForBuildedRoute() { return "#1E88E5"; }
    @Implementation protected static String colorForSelectedRoute() { return "#0D47A1"; }

    @Implementation
    protected static String descriptionLine1ForRoute(long routePtr) {
        return distanceDescriptionForRoute(routePtr) + ", " + durationDescriptionForRoute(routePtr);
    }

    /** The addresses the route goes through, by title. */
    @Implementation
    protected static String descriptionLine2ForRoute(long routePtr) {
        ShadowCloudBaseObject.State r = Core.get(routePtr);
        StringBuilder out = new StringBuilder();
        for (long address : r.addresses) {
            String title = ShadowUIAddress.title(address);
            if (!title.isEmpty()) out.append(out.length() == 0 ? "" : " - ").append(title);
        }
        return out.toString();
    }

    @Implementation
    protected static String trafficDescriptionForRoute(long routePtr) {
        String index = get(routePtr, CloudRoute.RoutePropTypeTrafficIndex);
        return index == null || index.isEmpty() ? "No traffic data" : "Traffic " + Math.round(Double.parseDouble(index)) + "/10";
    }

    @Implementation
    protected static String trafficColorForRoute(long routePtr) {
        String index = get(routePtr, CloudRoute.RoutePropTypeTrafficIndex);
        if (index == null || index.isEmpty()) return GREY;
        double v = Double.parseDouble(index);
        return v < 4 ? GREEN : v < 7 ? AMBER : RED;
    }

    @Implementation
    protected static String distanceDescriptionForRoute(long routePtr) {
        return UIGeo.getValueAndUnitsForDistance(number(routePtr, CloudRoute.RoutePropTypeDistance), UIGeo.getCurrentDistanceSystem());
    }

    @Implementation
    protected static String durationDescriptionForRoute(long routePtr) {
        return duration(number(routePtr, CloudRoute.RoutePropTypeTime), UIDateTime.UIDTFormat_hm_autolenght_with_description);
    }

    @Implementation
    protected static String etaForRoute(long routePtr) {
        long ptr = Core.put(System.currentTimeMillis() / 1000.0 + number(routePtr, CloudRoute.RoutePropTypeTime));
        try {
            return ShadowUIDateTime.getDescriptionForDate(ptr, UIDateTime.UIDTFormat_HHmm_12_or_24_hour_format);
        } finally {
            Core.free(ptr);
        }
    }

    @Implementation
    protected static String fuelCostForRoute(long routePtr) {
        String currency = get(routePtr, CloudRoute.RoutePropTypeCurrency);
        String symbol = (String) Core.fromObjC(UIStatistics.class, "getCurrencySymbolFromObjC", new Class<?>[]{String.class}, currency);
        return String.format(Locale.US, "%.2f %s", number(routePtr, CloudRoute.RoutePropTypeFuelConvertedCost), symbol);
    }
}
