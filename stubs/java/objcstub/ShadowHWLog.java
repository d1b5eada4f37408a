// Stand-in for the native core library: answers objc.HWCore.jni.HWLog's natives under Robolectric (to android.util.Log).
package objcstub;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.HWLog;

@Implements(HWLog.class)
public class ShadowHWLog extends ShadowJNIObject {
    private static long current;

    @Implementation
    protected static long init(long loggerNativePtr) { return Core.put(loggerNativePtr); }

    @Implementation
    protected static long currentLog() { return current; }

    @Implementation
    protected static void installCurrentLog(long nativePtr) { current = nativePtr; }

    @Implementation
    public static void Info(String message) { Log.i("HW", message); }

    @Implementation
    public static void Debug(String message) { Log.d("HW", message); }

    @Implementation
    public static void Error(String message) { Log.e("HW", message); }
}
