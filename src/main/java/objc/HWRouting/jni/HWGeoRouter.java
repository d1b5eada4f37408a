/*
 * Asks native code for routes through a list of Android locations and reports them to a callback.
 * The constructor hands the native pointers of a routing service, geocoder, location corrector and
 * language helper to init. findRoutes flattens the locations into coordinate arrays and registers
 * the completion as a native callback handle. Class loading registers the callback signature and
 * runs configure.
 */
package objc.HWRouting.jni;

import android.location.Location;

import java.util.List;

import objc.HWCore.jni.HWError;
import objc.HWGeoCore.jni.HWGeoLocationCorrector;
import objc.HWGeocoding.jni.HWGeoGeocoder;
import objc.HWLanguage.jni.HWLanguageHelper;
import objc.jnisupport.jni.JNIInterface;
import objc.jnisupport.jni.JNIObject;

public class HWGeoRouter extends JNIObject {
    protected static native long init(long routeService, long geocoder, long locationCorrector, long languageHelper);

    public interface HWGeoRouterCompletion extends JNIArrayWithObjectCallback<HWGeoRoute, HWError> {
        @Override void onCall(List<HWGeoRoute> routes, HWError error);
    }

    public interface HWGeoRoutingService extends JNIInterface {}

    public HWGeoRouter(HWGeoRoutingService routingService, HWGeoGeocoder.HWGeoGeocodingService geocoder, HWGeoLocationCorrector locationCorrector, HWLanguageHelper languageHelper) {
        // Each argument is dereferenced through getNativePtr, so a null argument throws
        // NullPointerException before init runs.
        super(init(routingService.getNativePtr(), geocoder.getNativePtr(), locationCorrector.getNativePtr(), languageHelper.getNativePtr()));
    }

    protected HWGeoRouter(long nativePtr){
        super(nativePtr);
    }

    private native void findRoutesByLocations(double[] latitudes, double[] longitudes, long callback);

    /**
     * Index i of both arrays comes from the same location, so native code can pair them. For
     * example, two locations give two arrays of length 2. An empty list passes two zero-length
     * arrays.
     */
    public void findRoutes(List<Location> locations, HWGeoRouterCompletion completion) {
        double[] latitudes = new double[locations.size()];
        double[] longitudes = new double[locations.size()];
        for (int i = 0; i < locations.size(); i++) {
            latitudes[i] = locations.get(i).getLatitude();
            longitudes[i] = locations.get(i).getLongitude();
        }
        findRoutesByLocations(latitudes, longitudes, JNIObject.registerCallback(completion));
    }

    /**
     * No Java code assigns these error codes, so each stays 0 unless native code writes it.
     */
    public static int ErrorWrongLocations;
    public static int ErrorSmallDistanceBetweenLocations;
    public static int ErrorWrongRoute;
    public static int ErrorEmptyRoutes;
    public static int ErrorOverQueryLimit;
    public static int ErrorNotEnterAllNeedsData;

    private static native void configure();

    static {
        // Registers the completion interface with its element type HWGeoRoute and error type
        // HWError. This runs on class load, before any findRoutes call can register a callback.
        JNIObject.registerCallbackClass(HWGeoRouterCompletion.class, HWGeoRoute.class, HWError.class);
        configure();
    }
}
