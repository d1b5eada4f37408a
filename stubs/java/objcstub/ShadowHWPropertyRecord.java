// Stand-in for the native core library: answers objc.HWProperty.jni.HWPropertyRecord's natives under
// Robolectric; a record keeps its value as its source string, and a change notifies its observers.
package objcstub;

import java.util.Objects;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWProperty.jni.HWPropertyRecord;

@Implements(HWPropertyRecord.class)
public class ShadowHWPropertyRecord extends ShadowJNIObject {
    public static final class State {
        public final String type;
        public String value;
        public int parentID, localID;
        /** Set by the record's owner (settings) to keep a change. */
        public Runnable onChange;
        public State(String type, String value) { this.type = type; this.value = value; }

        int asInt() { return (int) asDouble(); }

        double asDouble() {
            if (value == null || value.isEmpty()) return 0;
            if (value.equals("true")) return 1;
            try { return Double.parseDouble(value); } catch (NumberFormatException e) { return 0; }
        }
    }

    public static long make(String type, String value) { return Core.put(new State(type, value)); }

    @Implementation protected static void configure() { Core.configure(HWPropertyRecord.class); }
    @Implementation protected static long init(String type) { return make(type, null); }
    @Implementation protected static long init(String type, String value) { return make(type, value); }

    private State s() { return state(); }

    /** Sets a record's value; its owner keeps the change and its observers hear of it. */
    public static void set(long recordPtr, String value) {
        State s = Core.get(recordPtr);
        if (Objects.equals(s.value, value)) return;
        s.value = value;
        if (s.onChange != null) s.onChange.run();
        Core.changed(recordPtr, HWPropertyRecord.ObservingKeySourceValue);
    }

    private void set(String value) { set(ptr(), value); }

    @Implementation public int getParentID() { return s().parentID; }
    @Implementation public String getType() { return s().type; }
    @Implementation public double getDoubleValue() { return s().asDouble(); }
    @Implementation public int getIntValue() { return s().asInt(); }
    // A native string is never null: a record with no value reads "".
    @Implementation public String getStringValue() { return s().value == null ? "" : s().value; }
    @Implementation public boolean getBooleanValue() { return s().asDouble() != 0; }
    @Implementation public int getLocalID() { return s().localID; }
    @Implementation public void setParentID(int value) { s().parentID = value; }
    @Implementation public void setDoubleValue(double value) { set(String.valueOf(value)); }
    @Implementation public void setIntValue(int value) { set(String.valueOf(value)); }
    @Implementation public void setStringValue(String value) { set(value); }
    @Implementation public void setBooleanValue(boolean value) { set(value ? "1" : "0"); }
    @Implementation public void setLocalID(int value) { s().localID = value; }
    @Implementation public boolean isEmpty() { return s().value == null || s().value.isEmpty(); }
    @Implementation public String getSourceValue() { return s().value; }
    @Implementation public boolean isEqual(String obj) { return Objects.equals(s().value, obj); }
}
