// Stand-in for the native core library: answers objc.HWGeoCore.jni.AutoLocationCorrector's natives under
// Robolectric (see ShadowBaseLocationCorrector).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.AutoLocationCorrector;

@Implements(AutoLocationCorrector.class)
public class ShadowAutoLocationCorrector extends ShadowBaseLocationCorrector {
    @Implementation protected static long init() { return Core.put(Mode.IN_CHINA); }
}
