// Stand-in for the native core library: answers objc.HWGeoCore.jni.ChiniseLocationCorrector's natives under
// Robolectric (see ShadowBaseLocationCorrector).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.ChiniseLocationCorrector;

@Implements(ChiniseLocationCorrector.class)
public class ShadowChiniseLocationCorrector extends ShadowBaseLocationCorrector {
    @Implementation protected static long init() { return Core.put(Mode.ALWAYS); }
    @Implementation protected static boolean isChineseLocation(double latitude, double longitude) { return inChina(latitude, longitude); }
}
