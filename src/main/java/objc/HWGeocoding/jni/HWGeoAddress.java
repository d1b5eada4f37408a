/*
 * Java handle for a native geocoded address, either created by init or wrapped from an existing
 * native handle.
 */
package objc.HWGeocoding.jni;

import objc.jnisupport.jni.JNIObject;

public class HWGeoAddress extends JNIObject {
    private native static long init();

    public HWGeoAddress() {
        super(init());
    }

    protected HWGeoAddress(long aHandle) {
        super(aHandle);
    }


}
