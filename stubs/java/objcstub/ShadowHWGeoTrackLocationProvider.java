// Stand-in for the native core library: answers objc.HWGeoCore.jni.HWGeoTrackLocationProvider's natives under
// Robolectric: plays the installed track's points to its locator, one a second (two in 2x), on the main looper;
// with speed emulation off, at the fixed speed chosen (km/h; below 0, none: the track's own).
package objcstub;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.HWGeoTrackLocationProvider;

@Implements(HWGeoTrackLocationProvider.class)
public class ShadowHWGeoTrackLocationProvider extends ShadowJNIObject {
    /** A provider that plays a track. Modes: 0 pause, 1 play, 3 stop, 4 next, as both providers number them. */
    static class Player extends ShadowHWGeoLocator.Provider {
        static final int PAUSE = 0, PLAY = 1, STOP = 3, NEXT = 4;
        final String indexKey;
        long track;
        double[] points = new double[0];
        int index, mode = STOP;
        boolean overrideCourse, emulateSpeed;
        double emulationSpeed = -1;
        private long period = 1000;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable tick = this::tick;

        Player(String indexKey) { this.indexKey = indexKey; }

        void load(long trackPtr) {
            track = trackPtr;
            points = ShadowReferencedGeoTrack.points(trackPtr);
            setIndex(0);
        }

        int count() { return Geo.count(points); }

        void setIndex(int i) {
            index = Math.max(0, Math.min(i, count()));
            Core.changed(self, indexKey);
        }

        /** Hands the point at index to the locator and moves on. */
        void emit() {
            if (index >= count()) return;
            double[] fix = Geo.location(points, index);
            if (overrideCourse && index + 1 < count())
                fix[3] = Geo.bearing(fix[0], fix[1], points[index * 5 + 5], points[index * 5 + 6]);
            if (!emulateSpeed && emulationSpeed >= 0) fix[4] = emulationSpeed / 3.6;
            push(fix);
            setIndex(index + 1);
        }

        private void tick() {
            emit();
            if (index < count()) handler.postDelayed(tick, period);
            else mode = STOP;
        }

        void play(int mode, long period) {
            this.mode = mode;
            this.period = period;
            handler.removeCallbacks(tick);
            tick();
        }

        void pause() { mode = PAUSE; handler.removeCallbacks(tick); }

        void stop() { pause(); mode = STOP; setIndex(0); }

        void next() { pause(); mode = NEXT; emit(); }
    }

    private static long instance;

    @Implementation protected static void configure() { Core.configure(HWGeoTrackLocationProvider.class); }

    @Implementation
    protected static long init() {
        Player p = new Player(HWGeoTrackLocationProvider.ObservingKeyCurrentLocationIndex);
        p.self = Core.put(p);
        return p.self;
    }

    @Implementation
    protected static long getInstancePtr() {
        if (Core.get(instance) == null) instance = init();
        return instance;
    }

    private Player p() { return state(); }

    @Implementation protected void installTrack(long aHandle) { p().load(aHandle); }
    @Implementation public int getActiveTrackLocationsCurrentIndex() { return p().index; }
    @Implementation public void setCurrentLocationIndex(int aValue) { p().setIndex(aValue); }
    @Implementation public int getActiveTrackLocationsCount() { return p().count(); }
    @Implementation public boolean isOverrideCourse() { return p().overrideCourse; }
    @Implementation public void setEnableOverrideCourse(boolean aValue) { p().overrideCourse = aValue; }
    @Implementation public boolean isEmulateSpeed() { return p().emulateSpeed; }
    @Implementation public void setEnableEmulationSpeed(boolean aValue) { p().emulateSpeed = aValue; }
    @Implementation public double getEmulationSpeed() { return p().emulationSpeed; }
    @Implementation public void setEmulationSpeed(double aValue) { p().emulationSpeed = aValue; }
    @Implementation public void startEmulation() { p().play(Player.PLAY, 1000); }
    @Implementation public void pauseEmulation() { p().pause(); }
    @Implementation public void stopEmulation() { p().stop(); }
    @Implementation public void nextEmulation() { p().next(); }
    @Implementation public void start2xEmulation() { p().play(Player.PLAY, 500); }
    @Implementation public int getPlayMode() { return p().mode; }
}
