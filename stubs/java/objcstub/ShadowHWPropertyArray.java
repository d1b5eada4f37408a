// Stand-in for the native core library: answers objc.HWProperty.jni.HWPropertyArray's natives under
// Robolectric: records by type, in the order they were added.
package objcstub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWProperty.jni.HWPropertyArray;

@Implements(HWPropertyArray.class)
public class ShadowHWPropertyArray extends ShadowJNIObject {
    /** The array's state: record handles by type. */
    public static Map<String, Long> records(long arrayPtr) { return Core.get(arrayPtr); }

    public static long make() { return Core.put(new LinkedHashMap<String, Long>()); }

    @Implementation protected static long init() { return make(); }

    private Map<String, Long> map() { return state(); }

    private ShadowHWPropertyRecord.State record(String type) {
        Long ptr = map().get(type);
        return ptr == null ? null : Core.get(ptr);
    }

    private void set(String type, String value) { ShadowHWPropertyRecord.set(propertyAtType(type), value); }

    @Implementation public int getCount() { return map().size(); }

    @Implementation
    protected long propertyAtType(String type) { return record(ptr(), type); }

    /** The record of a type in an array handle, made empty when missing. */
    static long record(long arrayPtr, String type) {
        Map<String, Long> map = records(arrayPtr);
        Long ptr = map.get(type);
        if (ptr == null) map.put(type, ptr = ShadowHWPropertyRecord.make(type, null));
        return ptr;
    }

    static void set(long arrayPtr, String type, String value) { ShadowHWPropertyRecord.set(record(arrayPtr, type), value); }

    /** A property's value in an array handle, or null. */
    static String get(long arrayPtr, String type) {
        Long ptr = records(arrayPtr).get(type);
        return ptr == null ? null : Core.<ShadowHWPropertyRecord.State>get(ptr).value;
    }

    @Implementation
    protected long propertyAtIndex(int index) { return new ArrayList<>(map().values()).get(index); }

    @Implementation
    protected void removeProperty(long ptr) { map().values().remove(ptr); }

    @Implementation
    protected long getDateTimeForTypePtr(String type) {
        ShadowHWPropertyRecord.State r = record(type);
        return r == null || r.value == null || r.value.isEmpty() ? 0 : Core.put(r.asDouble());
    }

    @Implementation public boolean getBoolForType(String type) { ShadowHWPropertyRecord.State r = record(type); return r != null && r.asDouble() != 0; }
    @Implementation public double getDoubleForType(String type) { ShadowHWPropertyRecord.State r = record(type); return r == null ? 0 : r.asDouble(); }
    @Implementation public int getIntegerForType(String type) { ShadowHWPropertyRecord.State r = record(type); return r == null ? 0 : r.asInt(); }
    @Implementation public String getStringForType(String type) { ShadowHWPropertyRecord.State r = record(type); return r == null ? null : r.value; }

    @Implementation
    protected void setDateTimeValueForType(long ptr, String type) {
        Double seconds = Core.get(ptr);
        set(type, seconds == null ? null : String.valueOf(seconds));
    }

    @Implementation public void setValueForType(boolean value, String type) { set(type, value ? "1" : "0"); }
    @Implementation public void setValueForType(double value, String type) { set(type, String.valueOf(value)); }
    @Implementation public void setValueForType(int value, String type) { set(type, String.valueOf(value)); }
    @Implementation public void setValueForType(String value, String type) { set(type, value); }

    @Implementation
    protected void setObject(long ptr) { map().put(Core.<ShadowHWPropertyRecord.State>get(ptr).type, ptr); }

    @Implementation
    protected void setPropertyArray(long ptr) { map().putAll(records(ptr)); }

    @Implementation public void remove(String type) { map().remove(type); }
    @Implementation public void removeAll() { map().clear(); }
    @Implementation public boolean isHaveProperty(String type) { return map().containsKey(type); }
    @Implementation public boolean isHaveNotEmptyProperty(String type) { ShadowHWPropertyRecord.State r = record(type); return r != null && r.value != null && !r.value.isEmpty(); }
}
