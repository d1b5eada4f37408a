// Stand-in for the native core library: answers objc.HWCore.jni.HWDictionary's natives under Robolectric.
package objcstub;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.HWDictionary;

@Implements(HWDictionary.class)
public class ShadowHWDictionary extends ShadowJNIObject {
    @Implementation
    protected static long init() { return Core.put(new HashMap<String, Object>()); }

    private Map<String, Object> map() { return state(); }

    @Implementation
    public boolean isEdited() { return true; }

    @Implementation
    public int getInt(String key) {
        Object v = map().get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    @Implementation
    public double getDouble(String key) {
        Object v = map().get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    @Implementation
    public String getString(String key) {
        Object v = map().get(key);
        return v instanceof String ? (String) v : null;
    }

    @Implementation
    protected long getDictionaryPtr(String key) {
        Object v = map().get(key);
        return v instanceof Long ? (Long) v : 0;
    }

    @Implementation
    protected void putInt(int value, String key) { map().put(key, value); }

    @Implementation
    protected void putDouble(double value, String key) { map().put(key, value); }

    @Implementation
    protected void putString(String key, String value) { map().put(key, value); }

    @Implementation
    protected void putArray(long[] pointers, String key) { map().put(key, pointers.clone()); }

    @Implementation
    protected void putDictionary(long pointer, String key) { map().put(key, pointer); }

    @Implementation
    protected void putObject(long nativePtr, String key) { map().put(key, nativePtr); }
}
