/*
 * Wraps a native error whose domain, numeric code and reason are read from native code.
 */
package objc.HWCore.jni;

import objc.jnisupport.jni.JNIObject;

public class HWError extends JNIObject {
    protected HWError(long nativePtr) {
        super(nativePtr);
    }

    /**
     * The error is created natively from the three values and this object holds its pointer.
     */
    public HWError(String domain, int code, String reason) {
        super(init(domain, code, reason));
    }

    public native String getDomain();

    public native int getCode();

    public native String getReason();

    public static native long init(String domain, int code, String reason);
}
