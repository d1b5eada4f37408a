package objc.HWCore.jni;

import java.util.HashMap;
import java.util.Map;

/**
 * Static cache of localized strings; not synchronized, so concurrent callers share an unguarded
 * HashMap.
 */
public class HWResources {

    /**
     * Local cache of localized strings
     */
    private static Map<String, String> cache = new HashMap<String,String>();

    /**
     * Register resource
     */
    public static void registerResource(String mainBundle, String localizationKey, HWResourceProvider provider) {
        // Only the provider's native pointer is passed on.
        install(mainBundle, localizationKey, provider.getNativePtr());
    }

    /**
     * Returns the localized string for the key, caching it locally
     * @param key
     * @return value correspond to the key or null
     */
    public static String getString(String key) {
        String value = cache.get(key);
        if (value == null) {
            // Null results are not cached, so a missing key is requested from native code again on
            // every call.
            value = localizedString(key, "");
            if (value != null) {
                cache.put(key, value);
            }
        }
        return value;
    }

    private static native void install(String resourcePath, String localizationKey, long provider);

    private static native String localizedString(String key, String comment);
}
