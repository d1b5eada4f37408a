// Stand-in for the native core library: answers objc.HWNavigation.jni.HWGeoManeuverTrackPart's natives under
// Robolectric: the maneuvers at the turns of the given track.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWNavigation.jni.HWGeoManeuverTrackPart;

@Implements(HWGeoManeuverTrackPart.class)
public class ShadowHWGeoManeuverTrackPart extends ShadowJNIObject {
    @Implementation
    protected static long init(long userAreaPtr) {
        return Core.put(Geo.turns(ShadowReferencedGeoTrack.points(userAreaPtr)).stream()
                .filter(t -> !t.finish()).mapToLong(ShadowHWGeoManeuver::of).toArray());
    }

    private long[] m() { return state(); }

    @Implementation protected long[] getManeuversPtr() { return m().clone(); }
    @Implementation public int getManeuversCount() { return m().length; }
    @Implementation protected long getManeuverPtr(int index) { return m()[index]; }
}
