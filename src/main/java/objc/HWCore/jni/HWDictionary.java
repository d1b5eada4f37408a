/*
 * Wraps a native dictionary. Each setter writes only while the native side reports isEdited as
 * true and is otherwise ignored. Booleans are stored as int 1 or 0, nested dictionaries and
 * objects by native pointer, and lists as arrays of native pointers.
 */
package objc.HWCore.jni;

import java.util.List;

import objc.jnisupport.jni.JNIInterface;
import objc.jnisupport.jni.JNIObject;

public class HWDictionary extends JNIObject {
    protected HWDictionary(long nativePtr) {
        super(nativePtr);
    }

    public HWDictionary()
    {
        super(init());
    }

    private native static long init();
    public native boolean isEdited();
    public native int getInt(String key);
    public native double getDouble(String key);
    public native String getString(String key);
    private native long getDictionaryPtr(String key);

    private native void putInt(int value, String key);
    private native void putDouble(double value, String key);
    /**
     * Unlike the other put methods, this one takes the key first and the value second; callers
     * must keep this order.
     */
    private native void putString(String key, String value);
    private native void putArray(long[] pointers, String key);
    private native void putDictionary(long pointer, String key);
    private native void putObject(long nativePtr, String key);

    /**
     * When isEdited is false the value is dropped and no error is reported.
     */
    public void setInt(int value, String key) {
        if (isEdited()) {
            putInt(value, key);
        }
    }
    /**
     * Stored as an int, so the value reads back through getInt as well.
     */
    public void setBoolean(boolean value, String key) {
        if (isEdited()) {
            if (value) {
                putInt(1, key);
            } else {
                putInt(0, key);
            }
        }
    }
    public void setDouble(double value, String key) {
        if (isEdited()) {
            putDouble(value, key);
        }
    }

    public void setString(String value, String key) {
        if (isEdited()) {
            putString(key, value);
        }
    }

    /**
     * dictionary must be non-null, because its native pointer is read.
     */
    public void setDictionary(HWDictionary dictionary, String key) {
        if (isEdited()) {
            putDictionary(dictionary.getNativePtr(), key);
        }
    }

    /**
     * Pointers keep the list order, so a list of three wrappers becomes a three-element long array
     * in the same order.
     */
    public void setArray(List<? extends JNIInterface> collection, String key) {
        if (isEdited()) {
            long[] pointers = new long[collection.size()];
            for (int i = 0; i < collection.size(); ++i) {
                pointers[i] = collection.get(i).getNativePtr();
            }
            putArray(pointers, key);
        }
    }

    public void setObject(JNIInterface object, String key) {
        if (isEdited()) {
            putObject(object.getNativePtr(), key);
        }
    }

    /**
     * Any non-zero int counts as true, not just 1.
     */
    public boolean getBoolean(String key) {
        int value = getInt(key);
        return value != 0;
    }

    /**
     * Returns the Java wrapper registered for the nested dictionary's native pointer.
     */
    public HWDictionary getDictionary(String key) {
        return JNIObject.getRegisteredObject(getDictionaryPtr(key), HWDictionary.class);
    }
}
