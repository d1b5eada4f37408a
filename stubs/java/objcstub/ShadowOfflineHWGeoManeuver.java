// Stand-in for the native core library: answers objc.HWGo.Offline.jni.HWGeoManeuver's natives under
// Robolectric: a maneuver made from a turn of a route's track (see Geo.turns). Its type names its Java class.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.HWGeoManeuver;

@Implements(HWGeoManeuver.class)
public class ShadowOfflineHWGeoManeuver extends ShadowJNIObject {
    static final class State {
        String type = HWGeoManeuver.TypeStreetManeuver, streetName = "";
        int direction = HWGeoManeuver.DirectionUnknown, difficult = HWGeoManeuver.DifficultUnknown, duration = HWGeoManeuver.DurationUnknown;
        int exitNumber, transiteNumber;
        double angle, along;

        /** The Java class that stands for this maneuver, e.g. StreetManeuver for TypeStreetManeuver. */
        String objcClass() { return type.substring("Type".length()); }
    }

    /** The maneuver of a turn; a turn at the n-th asked-for transit point is a transit maneuver. */
    static State of(Geo.Turn turn, int transiteNumber) {
        State s = new State();
        s.along = turn.along;
        if (turn.finish()) {
            s.type = HWGeoManeuver.TypeFinishManeuver;
            return s;
        }
        double a = Math.abs(turn.angle);
        s.angle = turn.angle;
        s.type = transiteNumber > 0 ? HWGeoManeuver.TypeTransiteManeuver : HWGeoManeuver.TypeStreetManeuver;
        s.transiteNumber = transiteNumber;
        s.direction = transiteNumber > 0 ? HWGeoManeuver.DirectionTransite : a > 150 ? HWGeoManeuver.DirectionUTurn
                : turn.angle < 0 ? HWGeoManeuver.DirectionLeft : HWGeoManeuver.DirectionRight;
        s.difficult = a < 60 ? HWGeoManeuver.DifficultEasy : a < 120 ? HWGeoManeuver.DifficultNormal : HWGeoManeuver.DifficultHard;
        s.duration = HWGeoManeuver.DurationShort;
        return s;
    }

    @Implementation protected static void configure() { Core.configure(HWGeoManeuver.class); }
    @Implementation protected static long init() { return Core.put(new State()); }

    protected State s() { return state(); }

    @Implementation public String getType() { return s().type; }
    @Implementation public int getDirection() { return s().direction; }
    @Implementation public int getDifficult() { return s().difficult; }
    @Implementation public int getDuration() { return s().duration; }
}
