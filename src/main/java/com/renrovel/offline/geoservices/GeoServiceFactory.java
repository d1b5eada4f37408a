/*
 * Builds the geo services for the offline app from shared settings, the language helper, the user
 * manager and the map version. The location corrector comes from the map offset mode in the
 * settings, and the routing, geocoding and traffic services are keyed by the app ID stored there.
 * createRouter and createGeoHelper put these parts together, and every call returns newly built
 * objects.
 */
package com.renrovel.offline.geoservices;

import java.util.Locale;

import objc.HWGeoCore.jni.AutoLocationCorrector;
import objc.HWGeoCore.jni.BaseLocationCorrector;
import objc.HWGeoCore.jni.ChiniseLocationCorrector;
import objc.HWGeoCore.jni.DefaultLocationCorrector;
import objc.HWGeoCore.jni.HWGeoLocationCorrector;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGeocoding.jni.HWGeoGeocoder;
import objc.HWGo.Geo.jni.GeoHelper;
import objc.HWGo.Models.jni.UserManager;
import objc.HWGo.Offline.jni.HWGeoTrafficCalculator;
import objc.HWGo.Offline.jni.HWOfflineGeocodingService;
import objc.HWGo.Offline.jni.HWOfflineRoutingService;
import objc.HWGo.Offline.jni.HWServerTrafficService;
import objc.HWLanguage.jni.HWLanguage;
import objc.HWLanguage.jni.HWLanguageHelper;
import objc.HWRouting.jni.HWGeoRouter;
import objc.HWSettings.jni.HWSettings;

public class GeoServiceFactory
{
    public final static String commonDataContextKey = "CommonDataContextKeyGeoBuilder";

    /**
     * Values of the "SettingsKeyMapOffsetMode" setting that createLocationCorrector switches on.
     */
    public final static int MODE_DEFAULT = 0, MODE_CHINESE = 1, MODE_AUTO = 2;

    private HWGeoLocator locator;
    private HWSettings settings;
    private HWLanguageHelper languageHelper;
    private UserManager userManager;
    private int mapVersion;

    public GeoServiceFactory(HWGeoLocator locator, HWSettings settings, HWLanguageHelper languageHelper, int mapVersion, UserManager userManager)
    {
        this.locator = locator;
        this.settings = settings;
        this.languageHelper = languageHelper;
        this.mapVersion = mapVersion;
        this.userManager = userManager;
    }

    /**
     * Only 0 and 1 are matched directly, and any other stored value, including MODE_AUTO, gives
     * the auto corrector.
     */
    public HWGeoLocationCorrector createLocationCorrector()
    {
        BaseLocationCorrector locationCorrector;

        int mode = settings.getInt("SettingsKeyMapOffsetMode");

        switch (mode)
        {
            case MODE_DEFAULT:
                locationCorrector = new DefaultLocationCorrector();
                break;
            case MODE_CHINESE:
                locationCorrector = new ChiniseLocationCorrector();
                break;
            default:
                locationCorrector = new AutoLocationCorrector();
                break;
        }

        return locationCorrector;
    }

    /**
     * The carPlayFormat flag and the map version are passed to the offline routing service
     * together with the app language.
     */
    public HWGeoRouter.HWGeoRoutingService createRoutingService(boolean carPlayFormat)
    {
        String appID = settings.getString("SettingsKeyAppID");
        HWGeoRouter.HWGeoRoutingService routingService = new HWOfflineRoutingService(appID, languageHelper.getAppLanguage(), carPlayFormat, mapVersion);

        return routingService;
    }

    /**
     * Builds a language_country tag from the default locale at call time, e.g. en_US for US
     * English.
     */
    public HWGeoGeocoder.HWGeoGeocodingService createGeocodingService()
    {
        String appID = settings.getString("SettingsKeyAppID");

        Locale locale = Locale.getDefault();
        String userLanguageRegion = locale.getLanguage() + "_" + locale.getCountry();

        HWGeoGeocoder.HWGeoGeocodingService geocoder = new HWOfflineGeocodingService(appID, userLanguageRegion);
        return geocoder;
    }

    /**
     * Each router gets its own new corrector, geocoding service and routing service.
     */
    public HWGeoRouter createRouter(boolean carPlayFormat)
    {
        HWGeoLocationCorrector locationCorrector = createLocationCorrector();
        HWGeoGeocoder.HWGeoGeocodingService geocoder= createGeocodingService();
        HWGeoRouter.HWGeoRoutingService routingService = createRoutingService(carPlayFormat);

        HWGeoRouter router = new HWGeoRouter(routingService, geocoder, locationCorrector, languageHelper);

        return router;
    }

    public HWGeoTrafficCalculator createTrafficCalculator()
    {
        String appID = settings.getString("SettingsKeyAppID");
        // The traffic service takes the same app ID and map version as the routing service.
        HWServerTrafficService trafficService = new HWServerTrafficService(appID, mapVersion);

        HWGeoTrafficCalculator trafficCalculator = new HWGeoTrafficCalculator(trafficService);

        return trafficCalculator;
    }

    /**
     * One geocoding service and one corrector are shared by the geocoder and the router, and
     * routing uses the non-CarPlay format.
     */
    public GeoHelper createGeoHelper()
    {
        HWGeoLocationCorrector locationCorrector = createLocationCorrector();
        HWGeoGeocoder.HWGeoGeocodingService geocodingService = createGeocodingService();
        HWGeoGeocoder geocoder = new HWGeoGeocoder(geocodingService, locationCorrector, languageHelper);

        HWGeoRouter.HWGeoRoutingService routingService = createRoutingService(false);
        HWGeoRouter router = new HWGeoRouter(routingService, geocodingService, locationCorrector, languageHelper);
        HWGeoTrafficCalculator trafficCalculator = createTrafficCalculator();

        String appID = settings.getString("SettingsKeyAppID");
        GeoHelper helper = new GeoHelper(geocoder, router, trafficCalculator, userManager, appID, mapVersion);

        return helper;
    }
}
