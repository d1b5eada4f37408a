/*
 * Java handle for a native task that can be started, finished with an optional error, or
 * cancelled. It reports through an error completion that is registered as a native callback
 * handle.
 */
package objc.HWTask.jni;

import objc.HWCore.jni.HWError;
import objc.HWCore.jni.HWErrorCompletion;
import objc.jnisupport.jni.JNIObject;

public class HWTask extends JNIObject {
    public static final int ErrorCanceled = 505;

    protected static native long init();
    public HWTask() {super(init());}

    protected HWTask(long nativePtr) {super(nativePtr);}

    private native void setCompletion(long completion);
    public void setErrorCompletion(HWErrorCompletion completion) {
        // The completion is turned into a long handle before native code receives it.
        setCompletion(JNIObject.registerCallback(completion));
    }

    public native void start();
    public native void finish(long errorPtr);
    public void finishWithError(HWError error) {
        // A null error is sent as pointer 0.
        finish(error != null ? error.getNativePtr() : 0);
    }
    public native void cancel();
}
