/*
 * Wraps a native time value counted in seconds and converts it to and from java.util.Date, which
 * counts milliseconds.
 */
package objc.HWCore.jni;

import java.util.Date;

import objc.jnisupport.jni.JNIObject;

public class HWDateTime extends JNIObject {
    protected HWDateTime(long nativePtr)
    {
        super(nativePtr);
    }

    protected native static long init(double seconds);
    public HWDateTime() {
        // Long division keeps whole seconds only: 1500 ms since the epoch becomes 1 second.
        super(init(new Date().getTime() / 1000));
    }

    public HWDateTime(double seconds) {
        super(init(seconds));
    }

    public native double getSeconds();

    public static Date toDate(HWDateTime date) {
        // Seconds are scaled to milliseconds and truncated, so 1.5 s gives 1500 ms; null maps to
        // null.
        return date != null ? new Date((long) ((date.getSeconds() * 1000))) : null;
    }

    public static HWDateTime fromDate(Date date) {
        // Dividing by 1000.0 keeps fractions, so 1500 ms gives 1.5 seconds; null maps to null.
        return date != null ? new HWDateTime(date.getTime()/1000.0) : null;
    }
}
