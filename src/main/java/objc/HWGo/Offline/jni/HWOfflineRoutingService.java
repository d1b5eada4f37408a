/*
 * Offline routing service for HWGeoRouter, backed by a native router built from a documents path,
 * a language, a fastest-route flag and a maximum route count.
 */
package objc.HWGo.Offline.jni;

import objc.HWLanguage.jni.HWLanguage;
import objc.HWRouting.jni.HWGeoRouter;
import objc.jnisupport.jni.JNIObject;

public class HWOfflineRoutingService extends JNIObject implements HWGeoRouter.HWGeoRoutingService
{
    public HWOfflineRoutingService(String docsPath, HWLanguage language, boolean fastest, int maxRoutes)
    {
        // language must not be null, because its native pointer is read here. Only that pointer is
        // passed to init.
        super(init(docsPath, language.getNativePtr(), fastest, maxRoutes));
    }

    protected HWOfflineRoutingService(long ptr)
    {
        super(ptr);
    }

    /* Native constructor */

    protected static native long init(String docsPath, long languagePtr, boolean fastest, int maxRoutes);
}
