// Stand-in for the native core library: answers objc.HWGeoCore.jni.DefaultLocationCorrector's natives under
// Robolectric (see ShadowBaseLocationCorrector).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.DefaultLocationCorrector;

@Implements(DefaultLocationCorrector.class)
public class ShadowDefaultLocationCorrector extends ShadowBaseLocationCorrector {
    @Implementation protected static long init() { return Core.put(Mode.NEVER); }
}
