// Stand-in for the native core library: answers objc.HWCloud.Models.jni.CloudBaseObject's natives under
// Robolectric: ids, change flags with revert, and the object's own property array.
package objcstub;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudBaseObject;
import objc.HWProperty.jni.HWPropertyArray;

@Implements(CloudBaseObject.class)
public class ShadowCloudBaseObject extends ShadowJNIObject {
    public static final class State {
        public String serverID, serverParentID;
        public int localID, localParentID;
        boolean changed, deleted, conflicted;
        public final long properties = ShadowHWPropertyArray.make();
        /** A route's addresses. */
        public long[] addresses = new long[0];
        /** A route's track (5 doubles a point), the points it was asked for (lat, lon pairs) and its router's route. */
        public double[] points = new double[0], given = new double[0];
        public long geoRoute;
        /** Property values as last saved or loaded, for revert. */
        final Map<String, String> saved = new HashMap<>();

        public void markSaved() {
            changed = deleted = false;
            saved.clear();
            for (Map.Entry<String, Long> e : ShadowHWPropertyArray.records(properties).entrySet())
                saved.put(e.getKey(), Core.<ShadowHWPropertyRecord.State>get(e.getValue()).value);
        }
    }

    public static long make() { return Core.put(new State()); }

    @Implementation protected static long init() { return make(); }

    private State s() { return state(); }

    protected HWPropertyArray properties() { return ((CloudBaseObject) real).getPropertyArray(); }

    @Implementation public boolean isChanged() { return s().changed; }
    @Implementation public String getServerID() { return s().serverID; }
    @Implementation public void setServerID(String serverID) { s().serverID = serverID; }
    @Implementation public String getServerParentID() { return s().serverParentID; }
    @Implementation public void setServerParentID(String serverParentID) { s().serverParentID = serverParentID; }
    @Implementation public int getLocalID() { return s().localID; }
    @Implementation public void setLocalID(int localID) { s().localID = localID; }
    @Implementation public int getLocalParentID() { return s().localParentID; }
    @Implementation public void setLocalParentID(int localParentID) { s().localParentID = localParentID; }

    @Implementation
    public boolean isEmpty() {
        for (long record : ShadowHWPropertyArray.records(s().properties).values()) {
            String value = Core.<ShadowHWPropertyRecord.State>get(record).value;
            if (value != null && !value.isEmpty()) return false;
        }
        return true;
    }

    @Implementation public boolean isConflicted() { return s().conflicted; }
    @Implementation public void markAsModified() { s().changed = true; }
    @Implementation public void markAsDeleted() { s().changed = s().deleted = true; }
    @Implementation public void markAsConflicted() { s().conflicted = true; }
    @Implementation public void markAsResolved() { s().conflicted = false; }
    @Implementation public void markAsUnchanged() { s().markSaved(); }

    @Implementation
    public void revert() {
        Map<String, Long> records = ShadowHWPropertyArray.records(s().properties);
        records.keySet().retainAll(s().saved.keySet());
        for (Map.Entry<String, String> e : s().saved.entrySet()) {
            Long record = records.get(e.getKey());
            if (record == null) records.put(e.getKey(), ShadowHWPropertyRecord.make(e.getKey(), e.getValue()));
            else ShadowHWPropertyRecord.set(record, e.getValue());
        }
        s().changed = s().deleted = false;
    }

    @Implementation protected long getPropertiesPtr() { return s().properties; }
}
