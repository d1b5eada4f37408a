// Stand-in for the native core library: answers objc.HWGeoCore.jni.HWGeo's configure() under Robolectric
// (its other natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.HWGeo;

@Implements(HWGeo.class)
public class ShadowHWGeo {
    @Implementation protected static void configure() { Core.configure(HWGeo.class); }
}
