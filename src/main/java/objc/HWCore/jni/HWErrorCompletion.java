/*
 * Callback type that receives an HWError through onCall.
 */
package objc.HWCore.jni;

import objc.jnisupport.jni.JNIObject;

public interface HWErrorCompletion extends JNIObject.JNIObjectCallback<HWError> {
    void onCall(HWError value);
}
