package objc.HWGo.Geo.jni;

import objc.HWCore.jni.HWDataContext;
import objc.HWGeoCore.jni.DefaultLocationCorrector;
import objc.HWGeocoding.jni.HWGeoGeocoder;
import objc.HWGo.Models.jni.UserManager;
import objc.HWGo.Offline.jni.HWGeoTrafficCalculator;
import objc.HWGo.Offline.jni.HWOfflineGeocodingService;
import objc.HWGo.Offline.jni.HWOfflineRoutingService;
import objc.HWGo.Offline.jni.HWServerTrafficService;
import objc.HWLanguage.jni.HWLanguage;
import objc.HWLanguage.jni.HWLanguageHelper;
import objc.HWRouting.jni.HWGeoRouter;

/**
 * Builds the geo helper from its services as GeoServiceFactory.createGeoHelper does, for the tests that need it.
 */
public class Geos
{
    public static GeoHelper helper()
    {
        HWLanguage english = HWLanguage.getEnglishLanguage();
        HWLanguageHelper languages = new HWLanguageHelper(new HWLanguage[] {english}, new HWLanguage[] {english}, english);
        DefaultLocationCorrector corrector = new DefaultLocationCorrector();
        HWOfflineGeocodingService geocoding = new HWOfflineGeocodingService("app", "en_US");
        HWGeoGeocoder geocoder = new HWGeoGeocoder(geocoding, corrector, languages);
        HWGeoRouter router = new HWGeoRouter(new HWOfflineRoutingService("app", english, false, 3), geocoding, corrector, languages);
        HWGeoTrafficCalculator traffic = new HWGeoTrafficCalculator(new HWServerTrafficService("app", 3));
        return new GeoHelper(geocoder, router, traffic, new UserManager(new HWDataContext(true)), "app", 3);
    }
}
