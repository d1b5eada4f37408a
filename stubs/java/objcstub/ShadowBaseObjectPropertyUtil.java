// Stand-in for the native core library: answers objc.HWGo.Models.jni.BaseObjectPropertyUtil's natives
// under Robolectric; the properties themselves are kept by ShadowBaseObjectUtil in the properties table.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.BaseObjectPropertyUtil;

@Implements(BaseObjectPropertyUtil.class)
public class ShadowBaseObjectPropertyUtil extends ShadowJNIObject {
    static final class State { long db; }

    public static long make() { return Core.put(new State()); }

    @Implementation protected void installDatabase(long db) { this.<State>state().db = db; }
    @Implementation public void uninstallDatabase() { this.<State>state().db = 0; }
}
