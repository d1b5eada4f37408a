/*
 * Route model backed by a native object through CloudBaseObject. Class initialization runs native
 * configure once, and the public constructor takes its native object from this class's own init.
 */
package objc.HWCloud.Models.jni;

public class CloudRoute extends CloudBaseObject {

    /**
     * Route type and data-provider strings. They are never assigned in this Java code, so they are
     * null until set.
     */
    public static String RouteTypeLocal;
    public static String RouteTypeFavorite;

    public static String RouteDataProviderGraphhopper;
    public static String RouteDataProviderOSRM;

    protected native static void configure();
    protected native static long init();

    static {
        configure();
    }

    public CloudRoute() {
        super(init());
    }

    protected CloudRoute(long nativePointer) {
        // Wraps an existing native pointer without allocating a new native object.
        super(nativePointer);
    }

    /**
     * Property-type strings for route data, which are likewise not assigned in Java here.
     */
    public static String RoutePropTypeDataprovider;

    public static String  RoutePropTypeGuidances;
    public static String  RoutePropTypeBuildingsData;
    public static String  RoutePropTypeTrafficIndex;
    public static String  RoutePropTypeTrafficData;
    public static String  RoutePropTypeDistance;
    public static String  RoutePropTypeTime;
    public static String  RoutePropTypeFuelValue;
    public static String  RoutePropTypeCurrencyConvertion;
    public static String  RoutePropTypeCurrency;
    public static String  RoutePropTypeFuelOriginalCost;
    public static String  RoutePropTypeFuelConvertedCost;
    public static String  RoutePropTypeCoordinates;
    public static String  RoutePropTypeMapRegions;
    public static String  RoutePropTypeType;
    public static String  RoutePropTypePriority;
    public static String  RoutePropTypeETA;
    public static String  RoutePropTypeCreateDateTime;
    public static String  RoutePropTypeLat;
    public static String  RoutePropTypeLon;
    public static String  RoutePropTypeTitle;
    public static String  RoutePropTypeOriginalStartLocation;
    public static String  RoutePropTypeOriginalFinishLocation;
    public static String  RoutePropTypeOriginalTransiteLocations;
}
