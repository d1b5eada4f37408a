// Stand-in for the native core library: answers objc.HWCore.jni.HWResources's natives under Robolectric,
// reading strings through the installed provider's getStringResourceFromObjC.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.HWResources;

@Implements(HWResources.class)
public class ShadowHWResources {
    private static String language;
    private static String fallbackLanguage;
    private static long provider;

    @Implementation
    protected static void install(String resourcePath, String localizationKey, long providerPtr) {
        language = resourcePath;
        fallbackLanguage = localizationKey;
        provider = providerPtr;
    }

    @Implementation
    protected static String localizedString(String key, String comment) {
        Object peer = provider == 0 ? null : Core.peer(provider);
        if (peer == null) return key;
        Class<?>[] types = {String.class, String.class, String.class, String.class};
        String value = (String) Core.fromObjC(peer, "getStringResourceFromObjC", types, key, null, null, language);
        if (value == null && fallbackLanguage != null)
            value = (String) Core.fromObjC(peer, "getStringResourceFromObjC", types, key, key, null, fallbackLanguage);
        return value;
    }
}
