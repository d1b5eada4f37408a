/*
 * Wraps a native task that fetches a user, and after it runs exposes the returned user through the
 * Java object registered for that native pointer.
 */
package objc.HWCloud.Tasks.jni;

import objc.HWCloud.Models.jni.CloudUser;
import objc.HWTask.jni.HWTask;
import objc.jnisupport.jni.JNIObject;

public class CloudUserGetTask extends HWTask {
    protected CloudUserGetTask(long nativePtr) {super(nativePtr);}

    public CloudUserGetTask(CloudUser user) {
        super(init(user.getNativePtr()));
    }

    public CloudUser getUser() {
        // Maps the native pointer of the returned user to its registered Java CloudUser rather
        // than building a new wrapper.
        return JNIObject.getRegisteredObject(getReturnedUserPtr(), CloudUser.class);
    }

    protected static native long init(long userNativePtr);
    private native long getReturnedUserPtr();
}
