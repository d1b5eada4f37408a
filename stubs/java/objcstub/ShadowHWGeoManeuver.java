// Stand-in for the native core library: answers objc.HWNavigation.jni.HWGeoManeuver's natives under
// Robolectric: a maneuver made from a turn of a track (see Geo.turns).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWNavigation.jni.HWGeoManeuver;

@Implements(HWGeoManeuver.class)
public class ShadowHWGeoManeuver extends ShadowJNIObject {
    static final class State {
        int difficult, direction, duration, start, finish;
    }

    static long of(Geo.Turn turn) {
        State s = new State();
        double a = Math.abs(turn.angle);
        s.difficult = a < 45 ? HWGeoManeuver.HWGeoManeuverDifficultEasy : a < 80 ? HWGeoManeuver.HWGeoManeuverDifficultMedium
                : a < 100 ? HWGeoManeuver.HWGeoManeuverDifficultPerpendicular : a < 150 ? HWGeoManeuver.HWGeoManeuverDifficultSharp
                : HWGeoManeuver.HWGeoManeuverDifficultUTurn;
        s.direction = turn.angle < 0 ? HWGeoManeuver.HWGeoManeuverDirectionLeft : HWGeoManeuver.HWGeoManeuverDirectionRight;
        s.duration = HWGeoManeuver.HWGeoManeuverDurationShort;
        s.start = s.finish = turn.index;
        return Core.put(s);
    }

    @Implementation protected static void configure() { Core.configure(HWGeoManeuver.class); }

    private State s() { return state(); }

    @Implementation public int getDifficult() { return s().difficult; }
    @Implementation public int getDirection() { return s().direction; }
    @Implementation public int getDuration() { return s().duration; }
    @Implementation public int getStartIndex() { return s().start; }
    @Implementation public int getFinishIndex() { return s().finish; }
}
