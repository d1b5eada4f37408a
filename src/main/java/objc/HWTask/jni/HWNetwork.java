/*
 * Holds network error domain and codes in static fields and runs native configure on class load.
 */
package objc.HWTask.jni;

public class HWNetwork {
    public static String ErrorDomain;
    public static int ErrorServerInternal;
    public static int ErrorClientInternal;

    private static native void configure();
    static { configure(); }
}
