/*
 * Base for the property helpers: it holds a native pointer and attaches a database manager by
 * passing that manager's native pointer, or detaches it again with uninstallDatabase.
 */
package objc.HWGo.Models.jni;

import objc.HWDatabase.jni.HWDBManager;
import objc.jnisupport.jni.JNIObject;

public abstract class BaseObjectPropertyUtil extends JNIObject {

    protected BaseObjectPropertyUtil(long ptr) {
        super(ptr);
    }

    // DB

    private native void installDatabase(long db);

    public void installDatabase(HWDBManager db) {
        installDatabase(db.getNativePtr());
    }

    public native void uninstallDatabase();

}
