// Stand-in for the native core library: answers objc.HWGo.Offline.jni.TripInfoGeoNavigationModule's natives
// under Robolectric: distance (m) and time travelled, speeds (km/h), and on a track the distance and time
// left, ETA and progress. Its data for saving is a dictionary that init restores from.
package objcstub;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.TripInfoGeoNavigationModule;

@Implements(TripInfoGeoNavigationModule.class)
public class ShadowTripInfoGeoNavigationModule extends ShadowHWGeoNavigatorModule {
    static final class State extends Module {
        double traveled, seconds, maxSpeed, start;
        double[] last;

        double avgSpeed() { return seconds > 0 ? traveled / seconds * 3.6 : 0; }

        /** Seconds to the finish at the average speed, or at the router's speed before there is one. */
        double toFinish() {
            double speed = avgSpeed() > 0 ? avgSpeed() / 3.6 : ShadowHWGeoRouter.SPEED;
            return nav == null ? 0 : nav.left() / speed;
        }

        @Override
        void moved(double[] fix) {
            if (start == 0) start = fix[6];
            if (last != null) {
                traveled += Geo.distance(last[0], last[1], fix[0], fix[1]);
                seconds += Math.max(0, fix[6] - last[6]);
            }
            last = fix;
            if (fix[4] * 3.6 > maxSpeed) {
                maxSpeed = fix[4] * 3.6;
                changed(TripInfoGeoNavigationModule.ObservingKeyMaxSpeed);
            }
            for (String key : new String[]{TripInfoGeoNavigationModule.ObservingKeyTraveledDistance, TripInfoGeoNavigationModule.ObservingKeyTraveledTime,
                    TripInfoGeoNavigationModule.ObservingKeyAvgSpeed, TripInfoGeoNavigationModule.ObservingKeyDistanceToFinish,
                    TripInfoGeoNavigationModule.ObservingKeyToFinishTime, TripInfoGeoNavigationModule.ObservingKeyETA})
                changed(key);
        }
    }

    private static final String[] SAVED = {"traveledDistance", "traveledTime", "maxSpeed", "startTime"};

    @Implementation protected static void configure() { Core.configure(TripInfoGeoNavigationModule.class); }

    @Implementation
    protected static long init(long savedData) {
        State s = new State();
        Map<String, Object> saved = Core.get(savedData);
        if (saved != null) {
            double[] values = new double[SAVED.length];
            for (int i = 0; i < SAVED.length; i++) values[i] = saved.get(SAVED[i]) instanceof Number ? ((Number) saved.get(SAVED[i])).doubleValue() : 0;
            s.traveled = values[0];
            s.seconds = values[1];
            s.maxSpeed = values[2];
            s.start = values[3];
        }
        return make(s);
    }

    private State s() { return state(); }

    private static long date(double seconds) { return Core.put(seconds); }

    @Implementation protected long getStartTraveledDateTimePtr() { return s().start == 0 ? 0 : date(s().start); }
    @Implementation protected long getTravaledTimePtr() { return date(s().seconds); }
    @Implementation protected long getToFinishTimePtr() { return date(s().toFinish()); }
    @Implementation protected long getETAPtr() { return date(System.currentTimeMillis() / 1000.0 + s().toFinish()); }

    @Implementation
    protected long getDataForSavingPtr() {
        Map<String, Object> saved = new HashMap<>();
        double[] values = {s().traveled, s().seconds, s().maxSpeed, s().start};
        for (int i = 0; i < SAVED.length; i++) saved.put(SAVED[i], values[i]);
        return Core.put(saved);
    }

    @Implementation public double getAvgSpeed() { return s().avgSpeed(); }
    @Implementation public double getMaxSpeed() { return s().maxSpeed; }
    @Implementation public double getTraveledDistance() { return s().traveled; }

    @Implementation
    public double getDistanceProgress() {
        ShadowHWGeoNavigator.Nav nav = s().nav;
        return nav == null || nav.points == null || nav.length == 0 ? 0 : nav.traveled / nav.length;
    }

    @Implementation public double getDistanceToFinish() { return s().nav == null ? 0 : s().nav.left(); }

    @Implementation
    public double getTimeProgress() {
        double total = s().seconds + s().toFinish();
        return total == 0 ? 0 : s().seconds / total;
    }
}
