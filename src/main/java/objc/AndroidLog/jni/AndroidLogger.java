package objc.AndroidLog.jni;

import objc.HWCore.jni.HWLogger;
import objc.jnisupport.jni.JNIObject;

/**
 * Java handle for a native logger object, whose public constructor gets its pointer from native
 * init.
 */
public class AndroidLogger extends JNIObject implements HWLogger {

    public AndroidLogger() { super(init()); }
    protected AndroidLogger(long nativePointer) {
        super(nativePointer);
    }

    protected static native long init();
}
