// Stand-in for the native core library: answers objc.HWCore.jni.AndroidTimer's natives under Robolectric;
// start() and cancel() make and drive a timer through its FromObjC entry points, as native code would.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.AndroidTimer;

@Implements(AndroidTimer.class)
public class ShadowAndroidTimer extends ShadowJNIObject {
    /** Returns the timer's handle; the action runs on each fire. */
    public static long start(double delay, double interval, boolean repeats, Runnable action) {
        long ptr = Core.put(action);
        Core.fromObjC(AndroidTimer.class, "makeFromObjC", new Class<?>[]{double.class, double.class, boolean.class, long.class}, delay, interval, repeats, ptr);
        Core.fromObjC(Core.peer(ptr), "startFromObjC", new Class<?>[0]);
        return ptr;
    }

    public static void cancel(long ptr) {
        Object peer = Core.peer(ptr);
        if (peer != null) Core.fromObjC(peer, "cancelFromObjC", new Class<?>[0]);
    }

    @Implementation
    protected void timerFired() {
        Runnable action = state();
        if (action != null) action.run();
    }
}
