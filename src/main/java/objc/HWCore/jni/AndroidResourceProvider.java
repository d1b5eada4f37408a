/*
 * Supplies localized strings from Android resources to native code. On first use it builds a
 * Resources object for the requested language and caches it, then looks up each key as a string
 * resource in the app package, returning the default when the key has no resource.
 */
package objc.HWCore.jni;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import objc.jnisupport.jni.JNIObject;

public class AndroidResourceProvider extends JNIObject implements HWResourceProvider {
    protected AndroidResourceProvider(long nativePtr) {
        super(nativePtr);
    }

    /**
     * Application context used to create the localized context and to get the package name.
     */
    private Context context;
    /**
     * Resources of the original context; their configuration is copied before the locale is
     * changed.
     */
    private Resources baseResources;

    public AndroidResourceProvider(Context context)
    {
        // Native init runs before the context fields are set, so the native side must not request
        // strings during construction.
        super(init());
        this.context = context;
        baseResources = context.getResources();
    }
    protected native static long init();
    /**
     * Example: key "title" with lang "en" finds the "title" string in the app package; an unknown
     * key logs an error and returns defaultValue. The table argument does not affect the lookup.
     */
    public String getLocalizedString(String key, String defaultValue, String table, String lang)
    {
        // The locale is resolved only on the first call; later calls reuse the cached resources
        // whatever lang they pass. lang must be non-null on that first call.
        if (resolvedResources == null) {
            Locale newLocale = new Locale(lang);
            // "zh-Hans" is mapped to language zh with country CN; other values are used as the
            // language code as given.
            if (lang.equals("zh-Hans")) {
                newLocale = new Locale("zh", "CN");
            }
            Configuration newConfiguration = new Configuration(baseResources.getConfiguration());
            newConfiguration.setLocale(newLocale);
            Context resolvedContext = context.createConfigurationContext(newConfiguration);
            resolvedResources = resolvedContext.getResources();
        }

        Context resolvedContext = context;
        String packageName = resolvedContext.getPackageName();
        // getIdentifier returns 0 when no string with this name exists, which leads to the error
        // branch below.
        int resId = resolvedResources.getIdentifier(key, "string", packageName);

        String newString = null;
        if (resId > 0) {
            newString = resolvedResources.getString(resId);
        } else {
            HWLog.Error("Can't find string resource with key '" + key + "'");
        }
        if (newString != null) {
            return newString;
        } else {
            return defaultValue;
        }
    }

    private String getStringResourceFromObjC(String key, String defaultValue, String table, String lang)
    {
        return getLocalizedString(key, defaultValue, table, lang);
    }

    /**
     * Cached localized resources, null until the first lookup.
     */
    private Resources resolvedResources;

}
