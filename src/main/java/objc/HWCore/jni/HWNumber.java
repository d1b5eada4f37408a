/*
 * Read-only wrapper over a native number, offering int, double and boolean views; it is only built
 * from an existing native pointer.
 */
package objc.HWCore.jni;

import objc.jnisupport.jni.JNIObject;

public class HWNumber extends JNIObject {
    public native  int getIntValue();
    public native  double getDoubleValue();
    public native  boolean getBooleanValue();

    protected HWNumber(long nativePtr) {
        super(nativePtr);
    }
}
