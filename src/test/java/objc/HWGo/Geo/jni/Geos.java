package objc.HWGo.Geo.jni;

import com.renrovel.offline.geoservices.GeoServiceFactory;

import objc.HWCore.jni.HWDataContext;
import objc.HWDatabase.jni.HWDBManager;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGo.Models.jni.UserManager;
import objc.HWLanguage.jni.HWLanguage;
import objc.HWLanguage.jni.HWLanguageHelper;
import objc.HWSettings.jni.HWSettings;

/**
 * Builds the geo helper through GeoServiceFactory, as HCSplashController does, for the tests that need it.
 */
public class Geos
{
    public static GeoHelper helper(HWDBManager dbManager)
    {
        HWLanguage english = HWLanguage.getEnglishLanguage();
        HWLanguageHelper languages = new HWLanguageHelper(new HWLanguage[] {english}, new HWLanguage[] {english}, english);
        HWSettings settings = new HWSettings(1);
        settings.handleDatabase(dbManager);
        settings.reloadSettings(() -> {});
        return new GeoServiceFactory(new HWGeoLocator(), settings, languages, 3, new UserManager(new HWDataContext(true))).createGeoHelper();
    }
}
