/*
 * Key-value store kept in a Java map, optionally backed by a native context. Values of every type
 * are stored in the map; only JNIInterface values are also forwarded by native pointer when a
 * native context exists. Removal clears both sides.
 */
package objc.HWCore.jni;

import java.util.HashMap;
import java.util.Map;

import objc.jnisupport.jni.JNIInterface;
import objc.jnisupport.jni.JNIObject;

@SuppressWarnings({"JniMissingFunction"})
public class HWDataContext extends JNIObject {

    private native void setObject(long objectPtr, String key);

    private native static long init();

    // Java-side values, set up by the public constructors only.
    protected Map<String, Object> values;

    // Creates a context with no native side, so only the Java map is used.
    public HWDataContext() {
        this(false);
    }

    // With create true a native context is made and its pointer kept; otherwise the pointer is 0
    // and native calls are skipped.
    public HWDataContext(boolean create) {
        super(create ? init() : 0);
        values = new HashMap<>();
    }

    protected  HWDataContext(long nativePtr)
    {
        super(nativePtr);
    }

    public Object get(String key) {
        return key != null ? values.get(key) : null;
    }

    // A missing key gives 0; a value of another type throws ClassCastException, because of the
    // cast.
    public int getInt(String key) {
        Integer obj = (Integer) get(key);
        return obj != null ? obj : 0;
    }

    public double getDouble(String key) {
        Double obj = (Double) get(key);
        return obj != null ? obj : 0.0;
    }

    public boolean getBoolean(String key) {
        Boolean obj = (Boolean) get(key);
        return obj != null ? obj : false;
    }

    public String getString(String key) {
        return (String) get(key);
    }

    private native void removeObjectForKey(String key);

    // A null key or value is not stored in the map, yet a JNIInterface value is still forwarded to
    // native code whenever the native pointer is non-zero.
    public void putObject(String key, Object object) {
        if (object != null && key != null) {
            values.put(key, object);
        }
        if (object instanceof JNIInterface && getNativePtr() != 0) {
            setObject(((JNIInterface)object).getNativePtr(), key);
        }
    }

    // Removes the key from the Java map and, when a native context exists, on the native side.
    public void remove(String key) {
        if (key != null) {
            values.remove(key);
        }
        if (getNativePtr() != 0) {
            removeObjectForKey(key);
        }
    }

    // The int is boxed to Integer, so getInt can read it back; putDouble and putBoolean work the
    // same way.
    public void putInt(String key, int i) {
        putObject(key, i);
    }

    public void putDouble(String key, double d) {
        putObject(key, d);
    }

    public void putBoolean(String key, boolean b) {
        putObject(key, b);
    }

    public void putString(String key, String s) { putObject(key, s); }

}
