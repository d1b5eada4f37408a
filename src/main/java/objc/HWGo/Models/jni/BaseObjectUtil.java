/*
 * Generic base for the per-model database helpers, typed by the CloudBaseObject subclass it
 * handles. Each operation pairs a private native method that takes only primitives with a public
 * or protected wrapper. The wrapper turns model objects into native pointers and callbacks into
 * registered handles, and results come back through the callback. The install methods attach the
 * database manager and a property helper. The load methods are protected, so each subclass chooses
 * which of them to expose.
 */
package objc.HWGo.Models.jni;

import java.util.List;

import objc.HWCloud.Models.jni.CloudBaseObject;
import objc.HWDatabase.jni.HWDBManager;
import objc.jnisupport.jni.JNIObject;

public abstract class BaseObjectUtil<T extends CloudBaseObject> extends JNIObject {

    protected BaseObjectUtil(long ptr) {
        super(ptr);
    }

    // DB

    private native void installDatabase(long db);

    public void installDatabase(HWDBManager db) {
        installDatabase(db.getNativePtr());
    }

    public native void uninstallDatabase();

    // BaseObjectPropertyUtil

    private native void installPropertyUtil(long addressPropertyUtil);

    public void installPropertyUtil(BaseObjectPropertyUtil propertyUtil) {
        installPropertyUtil(propertyUtil.getNativePtr());
    }

    // loadObjectsFromDB

    private native void loadObjectsFromDB(int filter, long callback);

    /**
     * The wrapper and the native method share a name, and overload resolution picks the native one
     * only because it is passed a long. The two signatures must stay distinct, or the wrapper
     * would call itself.
     */
    protected void loadObjectsFromDB(int filter, BaseObjectUtil.BaseObjectACallback<T> callback) {
        loadObjectsFromDB(filter, registerCallback(callback));
    }

    /**
     * List results use BaseObjectACallback and single results use BaseObjectCallback; subclasses
     * narrow both to their own model type.
     */
    public interface BaseObjectACallback<T extends CloudBaseObject> extends JNIArrayCallback<T> {}

    // loadObjectsWithPropertiesFromDB

    private native void loadObjectsWithPropertiesFromDB(int filter, long callback);

    protected void loadObjectsWithPropertiesFromDB(int filter, BaseObjectUtil.BaseObjectACallback<T> callback) {
        loadObjectsWithPropertiesFromDB(filter, registerCallback(callback));
    }

    // loadObjectWithPropertiesFromDB

    private native void loadObjectWithPropertiesFromDB(int filter, long callback);

    protected void loadObjectWithPropertiesFromDB(int filter, BaseObjectUtil.BaseObjectCallback<T> callback) {
        loadObjectWithPropertiesFromDB(filter, registerCallback(callback));
    }

    /**
     * The same single-object load, but keyed by a server ID string instead of an int filter.
     */
    private native void loadObjectWithPropertiesFromDB(java.lang.String serverID, long callback);

    protected void loadObjectWithPropertiesFromDB(java.lang.String serverID, BaseObjectUtil.BaseObjectCallback<T> callback) {
        loadObjectWithPropertiesFromDB(serverID, registerCallback(callback));
    }

    public interface BaseObjectCallback<T extends CloudBaseObject> extends JNIObjectCallback<T> {}

    // saveObjectWithPropertiesOnDB

    private native void saveObjectWithPropertiesOnDB(long object, int filter, long callback);

    public void saveObjectWithPropertiesOnDB(T object, int filter, JNIVoidCallback callback) {
        saveObjectWithPropertiesOnDB(object.getNativePtr(), filter, registerCallback(callback));
    }

    // saveObjectsWithPropertiesOnDB

    private native void saveObjectsWithPropertiesOnDB(long[] objects, int filter, long callback);

    public void saveObjectsWithPropertiesOnDB(List<T> objects, int filter, JNIVoidCallback callback) {
        saveObjectsWithPropertiesOnDB(convertToArray(objects), filter, registerCallback(callback));
    }

    // deleteFromDBObjects

    private native void deleteFromDBObjects(int filter, long callback);

    public void deleteFromDBObjects(int filter, JNIVoidCallback callback) {
        deleteFromDBObjects(filter, registerCallback(callback));
    }

    // deleteFromDBObjects without filter

    private native void deleteFromDBObjects(long callback);

    public void deleteFromDBObjects(JNIVoidCallback callback) {
        deleteFromDBObjects(registerCallback(callback));
    }

    // deleteFromDBObject

    private native void deleteFromDBObject(long object, long callback);

    public void deleteFromDBObject(T object, JNIVoidCallback callback) {
        // A null object throws NullPointerException from getNativePtr before any callback is
        // registered.
        deleteFromDBObject(object.getNativePtr(), registerCallback(callback));
    }


}
