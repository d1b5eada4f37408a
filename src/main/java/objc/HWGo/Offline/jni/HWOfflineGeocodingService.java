/*
 * Offline geocoding service for HWGeoGeocoder, backed by a native object created from a documents
 * path and a caches path. The protected constructor wraps an existing pointer.
 */
package objc.HWGo.Offline.jni;

import objc.HWGeocoding.jni.HWGeoGeocoder;
import objc.jnisupport.jni.JNIObject;

public class HWOfflineGeocodingService extends JNIObject implements  HWGeoGeocoder.HWGeoGeocodingService
{

    public HWOfflineGeocodingService(String documents, String caches)
    {
        super(init(documents, caches));
    }

    protected HWOfflineGeocodingService(long ptr)
    {
        super(ptr);
    }

    /* Native constructor */

    protected static native long init(String documents, String caches);
}
