/*
 * Timer driven from native code: it stores delay, interval and repeat settings, starts an HWTimer
 * that calls native timerFired, and unregisters itself when a one-shot fires or the timer is
 * cancelled.
 */
package objc.HWCore.jni;

import objc.jnisupport.jni.JNIObject;

public class AndroidTimer extends JNIObject {

    /**
     * Defaults of a 1000 ms interval and no delay apply until makeFromObjC overwrites them.
     */
    private boolean repeats = false;
    private long intervalMillis = 1000;
    private long delayMillis = 0;
    private HWTimer timer = new HWTimer();

    protected AndroidTimer(long nativePtr) { super(nativePtr); };

    /**
     * The timer is created for the given native pointer; the new object is not returned or stored
     * here.
     */
    private static void makeFromObjC(double delay, double interval, boolean repeats, long nativePtr) {
        AndroidTimer timer = new AndroidTimer(nativePtr);
        // Seconds become whole milliseconds by truncation, for example 0.2505 s gives 250 ms.
        timer.delayMillis = (long) (delay * 1000);
        timer.intervalMillis = (long) (interval * 1000);
        timer.repeats = repeats;
    }

    private native void timerFired();

    private void startFromObjC() {
        if (timer != null) {
            // Repeating timers use both the initial delay and the interval; they stay registered
            // until cancelled.
            if (repeats) {
                timer.startRepeating(delayMillis, intervalMillis, (v) -> {
                    timerFired();
                });
            } else {
                // A one-shot waits intervalMillis, and unregisters only after timerFired so the
                // native callback still finds this object.
                timer.startOnce(intervalMillis, (v) -> {
                    timerFired();
                    JNIObject.unregisterObject(this);
                });
            }
        }
    }

    /**
     * Unregisters even when the timer field is null, so a cancel always releases the registration.
     */
    private void cancelFromObjC() {
        if (timer != null) {
            timer.cancel();
        }
        JNIObject.unregisterObject(this);
    }
}
