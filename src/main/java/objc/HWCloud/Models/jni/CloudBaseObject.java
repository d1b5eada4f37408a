/*
 * Abstract base for cloud models whose data lives in a native object, addressed by the pointer
 * JNIObject holds. Server and local IDs, change flags and state transitions are all native calls
 * on that object.
 */
package objc.HWCloud.Models.jni;

import objc.HWProperty.jni.HWPropertyArray;
import objc.jnisupport.jni.JNIObject;

public abstract class CloudBaseObject extends JNIObject {

    protected native static long init();

    public native boolean isChanged();
    public native String getServerID();
    public native void setServerID(String serverID);
    public native String getServerParentID();
    public native void setServerParentID(String serverParentID);

    public native int getLocalID();
    public native void setLocalID(int localID);
    public native int getLocalParentID();
    public native void setLocalParentID(int localParentID);

    public native boolean isEmpty();
    public native boolean isConflicted();

    public native void markAsModified();
    public native void markAsDeleted();
    public native void markAsConflicted();
    public native void markAsResolved();

    public native void markAsUnchanged();
    public native void revert();

    public HWPropertyArray getPropertyArray() {
        // Fetches the native property array pointer and maps it to its registered Java
        // HWPropertyArray wrapper.
        return getRegisteredObject(getPropertiesPtr(), HWPropertyArray.class);
    }

    public HWPropertyArray getProperties() {
        return getPropertyArray();
    }

    private native long getPropertiesPtr();

    /**
     * Static init is hidden, not overridden, so this calls CloudBaseObject's own init, while
     * subclasses calling super(init()) use their own.
     */
    public CloudBaseObject() {
        super(init());
    }

    protected CloudBaseObject(long nativePointer) {
        super(nativePointer);
    }
}
