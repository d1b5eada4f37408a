// Stand-in for the native core library: answers objc.HWGo.Offline.jni.HWGeoVoiceUtil's natives under
// Robolectric: install reads the voice instruction configuration through readConfFileFromObjC and keeps it
// with its language.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.HWGeoVoiceUtil;

@Implements(HWGeoVoiceUtil.class)
public class ShadowHWGeoVoiceUtil {
    static long language;
    static String configuration;

    @Implementation
    protected static void install(long languagePtr) {
        language = languagePtr;
        configuration = (String) Core.fromObjC(HWGeoVoiceUtil.class, "readConfFileFromObjC", new Class<?>[0]);
    }
}
