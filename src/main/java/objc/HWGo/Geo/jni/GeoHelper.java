/*
 * Drives geo requests through one native helper built from a geocoder, router, traffic calculator
 * and user manager. It handles address lookup by location, address and POI search, route search,
 * and loading traffic or building data for a route. Each request method passes native pointers
 * plus a registered callback handle to the native side. Results come back through the completion
 * interfaces, and events arrive as int codes at the handler set with registerEventHandler. Address
 * and POI searches have their own cancel calls, and load and free are separate native calls.
 */
package objc.HWGo.Geo.jni;

import android.location.Location;

import java.util.List;

import objc.HWCore.jni.HWError;
import objc.HWCore.jni.HWErrorCompletion;
import objc.HWGeoCore.jni.HWLocation;
import objc.HWGeocoding.jni.HWGeoGeocoder;
import objc.HWGo.Models.jni.Address;
import objc.HWGo.Models.jni.Route;
import objc.HWGo.Models.jni.UserManager;
import objc.HWGo.Offline.jni.HWGeoTrafficCalculator;
import objc.HWRouting.jni.HWGeoRouter;
import objc.jnisupport.jni.JNIObject;

public class GeoHelper extends JNIObject {
    private native static long init(long aGeocoderHandle,
                                    long aRouterHandle,
                                    long aTrafficCalculatorHandle,
                                    long aUserManagerHandle,
                                    String aServiceType,
                                    int aProvider);

    public GeoHelper(HWGeoGeocoder aGeocoder,
                     HWGeoRouter aRouter,
                     HWGeoTrafficCalculator aTrafficCalculator,
                     UserManager aUserManager,
                     String aServiceType,
                     int aProvider) {
        // All four collaborators must be non-null, because their native pointers are read before
        // init runs.
        super(init(aGeocoder.getNativePtr(), aRouter.getNativePtr(), aTrafficCalculator.getNativePtr(), aUserManager.getNativePtr(), aServiceType, aProvider));
        // Registration happens in the constructor, so it is repeated for each GeoHelper created.
        // It pairs each completion type with the Address or Route class and the HWError class that
        // its results use.
        registerCallbackClass(GeoHelperFindAddressCompletion.class, Address.class, HWError.class);
        registerCallbackClass(GeoHelperFindAddressesCompletion.class, Address.class, HWError.class);
        registerCallbackClass(GeoHelperFindRoutesCompletion.class, Route.class, HWError.class);
    }

    private native void findAddress(long aLocationHandle, long aCompletionHandle);
    public void findAddressForLocation(Location aLocation, final GeoHelperFindAddressCompletion aHandler) {
        // A null location yields a null wrapper, which goes through getSafeNativePtr. The wrapper
        // is marked only after the native call returns.
        HWLocation l = HWLocation.fromLocation(aLocation);

        findAddress(getSafeNativePtr(l),registerCallback(aHandler));
        markAsFree(l);
    }


    private native void findAddresses(long aSearchHandle, long aCompletionHandle);
    public void findAddressesForSearch(GeoAddressSearch aSearch, GeoHelperFindAddressesCompletion aHandler) {
        // The search must be non-null, since its native pointer is read directly; the search
        // object is used as it is, without conversion.
        findAddresses(aSearch.getNativePtr(),registerCallback(aHandler));
    }

    public native void cancelFindAddressForSearch();

    private native void findPOI(long aSearchHandle, long aCompletionHandle);
    /**
     * POI results use the same address-list completion as address search, so each POI arrives as
     * an Address.
     */
    public void findPOIForSearch(GeoPOISearch aSearch, GeoHelperFindAddressesCompletion aHandler) {
        findPOI(aSearch.getNativePtr(),registerCallback(aHandler));
    }

    public native void cancelFindPOI();

    private native void findRoutes(long aSearchHandle, long aCompletionHandle);
    public void findRoutesForSearch(GeoRouteSearch aSearch, GeoHelperFindRoutesCompletion aHandler) {
        // The search must be non-null. Its start and finish can be given on GeoRouteSearch either
        // as addresses or as locations, with transit locations in between.
        findRoutes(aSearch.getNativePtr(), registerCallback(aHandler));
    }

    /**
     * The event fields come in start and end pairs covering touch, live and default geocoding,
     * default routing and re-routing. GeoHelperEventHandler receives events as ints in onCall.
     */
    public static int EventStartTouchGeocoding;
    public static int EventEndTouchGeocoding;
    public static int EventStartLiveGeocoding;
    public static int EventEndLiveGeocoding;
    public static int EventStartDefaultRouting;
    public static int EventEndDefaultRouting;
    public static int EventStartDefaultGeocoding;
    public static int EventEndDefaultGeocoding;
    public static int EventStartReRouting;
    public static int EventEndReRouting;

    private static native void configure();

    private native void setEventHandler(long anHandler);

    public void registerEventHandler(GeoHelperEventHandler aHandler) {
        // The handler goes through the same registerCallback path as the completions, and the
        // resulting handle is passed to the native side.
        setEventHandler(registerCallback(aHandler));
    }

    private native void loadTrafficDataToRoute(long aRouteHandle, long aCompletionHandle);

    public void loadTrafficData(Route aRoute, HWErrorCompletion aHandler) {
        // The route must be non-null. The completion is an HWErrorCompletion, so no data object is
        // passed back through it.
        loadTrafficDataToRoute(aRoute.getNativePtr(), registerCallback(aHandler));
    }

    private native void loadBuildingsDataToRoute(long aRouteHandle, long aCompletionHandle);

    public void loadBuildingsData(Route aRoute, HWErrorCompletion aHandler) {
        // Same pattern as loadTrafficData, with its own native call for building data.
        loadBuildingsDataToRoute(aRoute.getNativePtr(), registerCallback(aHandler));
    }

    public native void load();

    public native void free();

    static {
        // Runs configure once when the class is initialized, before any instance can be created.
        configure();
    }

    public interface GeoHelperFindRoutesCompletion extends JNIArrayWithObjectCallback<Route,HWError> {
        /*@
          * Обрабатывает найденные маршруты.
          *
          * @param aRoutes Массив маршрутов, найденных по запросу поиска маршрута.
          * @param anError Ошибка поиска маршрута.
          */
        void onCall(List<Route> aRoutes, HWError anError);
    };

    public interface GeoHelperFindAddressesCompletion extends JNIArrayWithObjectCallback<Address, HWError> {
        /*@
        * Обрабатывает найденные адреса.
        *
        * @param aCompletionHandle Массив адресов, найденных по запросу поиска адресов.
        * @param anHWError Ошибка поиска адреса.
        */
        void onCall(List<Address> aCompletionHandle, HWError anHWError);
    };
    public interface GeoHelperFindAddressCompletion extends JNIObjectWithObjectCallback<Address, HWError> {
        /*@
          * Обрабатывает найденный адрес.
          *
          * @param anAddress Адрес, найденный по локации.
          * @param anHWError Ошибка поиска адреса.
          */
        void onCall(Address anAddress, HWError anHWError);
    };
    /**
     * Unlike the three completion types, this interface is not passed to registerCallbackClass in
     * the constructor.
     */
    public interface GeoHelperEventHandler extends JNIIntCallback {
        /*@
          Обрабатывает событие
          @param anEvent Тип события компонента geoHelper.
        */
        @Override
        void onCall(int anEvent);
    }
}
