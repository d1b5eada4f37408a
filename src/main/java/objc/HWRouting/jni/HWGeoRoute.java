/*
 * Java handle for a native route; the no-argument constructor allocates one through init.
 */
package objc.HWRouting.jni;

import objc.jnisupport.jni.JNIObject;

public class HWGeoRoute extends JNIObject {
    protected static native long init();

    public HWGeoRoute() {super(init());}

    protected HWGeoRoute(long nativePtr) {super(nativePtr);}
}
