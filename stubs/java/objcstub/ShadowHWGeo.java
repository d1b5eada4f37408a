// Stand-in for the native core library: answers objc.HWGeoCore.jni.HWGeo's configure() under Robolectric
// and the distance between a turn's announcements: 100 m, or a tenth of a mile in the imperial systems.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.HWGeo;

@Implements(HWGeo.class)
public class ShadowHWGeo {
    @Implementation protected static void configure() { Core.configure(HWGeo.class); }

    @Implementation
    protected static double getDistanceBetweenTurnPartsForSystem(int distanceSystem) {
        return ShadowUIGeo.metric(distanceSystem) ? 100 : HWGeo.KILOMETERS_IN_MILE * 100;
    }
}
