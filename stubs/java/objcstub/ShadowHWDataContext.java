// Stand-in for the native core library: answers objc.HWCore.jni.HWDataContext's natives under Robolectric;
// objectFor() is how the stand-in finds an object that Java put in the context.
package objcstub;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.HWDataContext;

@Implements(HWDataContext.class)
public class ShadowHWDataContext extends ShadowJNIObject {
    @Implementation
    protected static long init() { return Core.put(new HashMap<String, Long>()); }

    public static long objectFor(long contextPtr, String key) {
        Map<String, Long> map = Core.get(contextPtr);
        Long ptr = map == null ? null : map.get(key);
        return ptr == null ? 0 : ptr;
    }

    @Implementation
    protected void setObject(long objectPtr, String key) { this.<Map<String, Long>>state().put(key, objectPtr); }

    @Implementation
    protected void removeObjectForKey(String key) { this.<Map<String, Long>>state().remove(key); }
}
