/*
 * Logging helpers: Info, Debug and Error go to the native current log, the format helpers and
 * error dumpers write to Android Log under tag "HW", and the current native log can be read or
 * replaced.
 */
package objc.HWCore.jni;

import android.util.Log;

import objc.jnisupport.jni.JNIObject;

public class HWLog extends JNIObject {

    protected native static long init(long loggerNativePtr);
    protected native static long currentLog();
    protected native static void installCurrentLog(long nativePtr);

    public HWLog(HWLogger logger)
    {
        super(init(logger.getNativePtr()));
    }

    protected HWLog(long nativePtr)
    {
        super(nativePtr);
    }

    /**
     * Maps the native current-log pointer to its registered Java wrapper.
     */
    public static HWLog getCurrent() {
        return getRegisteredObject(currentLog(), HWLog.class);
    }

    public static void setCurrent(HWLog log) {
        installCurrentLog(log.getNativePtr());
    }

    public static native void Info(String message);
    public static native void Debug(String message);
    public static native void Error(String message);

    /**
     * Only this formatter sends its message through the native log; the others use Android Log
     * directly.
     */
    public static void logInfo(String format, Object... args) {
        Info(String.format(format, args));
    }

    /**
     * Goes straight to Android Log at debug level, not through the native Debug.
     */
    public static void logDebug(String format, Object... args) {
        String message = String.format(format, args);
        Log.d("HW", message);
    }

    public static void logErrorMessage(String format, Object... args) {
        String message = String.format(format, args);
        Log.e("HW", message);
    }

    public static void logHWError(HWError error) {
        if (error != null) {
            Log.e("HW", "Detect error with domain: " + error.getDomain() + " code: " + error.getCode() + " reason: " + error.getReason());
        }
    }

    public static void logError(Error error) {
        if (error != null) {
            Log.e("HW", "Detect error:" + error.toString());
        }
    }

    /**
     * Writes the class name, message and full stack trace into one error entry; null is ignored.
     */
    public static void logException(Exception exception) {
        if (exception != null) {
            Log.e("HW", "Detect java exception with type: " + exception.getClass().getName() + " reason: " + exception.toString() + "\nstacktrace:\n" + Log.getStackTraceString(exception));
        }
    }
}
