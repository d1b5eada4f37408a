// Stand-in for the native core library: answers objc.HWGo.Models.jni.User's natives under Robolectric.
package objcstub;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudUser;
import objc.HWGo.Models.jni.User;

@Implements(User.class)
public class ShadowUser extends ShadowCloudUser {
    @Implementation protected static long init() { return make(); }

    /** A copy of the given user with its own properties. */
    @Implementation
    protected static long init2(long user) {
        long ptr = make();
        State from = Core.get(user), to = Core.get(ptr);
        to.serverID = from.serverID;
        to.localID = from.localID;
        for (Map.Entry<String, Long> e : ShadowHWPropertyArray.records(from.properties).entrySet())
            ShadowHWPropertyArray.records(to.properties).put(e.getKey(), ShadowHWPropertyRecord.make(e.getKey(), Core.<ShadowHWPropertyRecord.State>get(e.getValue()).value));
        return ptr;
    }

    @Implementation public String getName() { return get(CloudUser.UserPropTypeTitle); }
    @Implementation public void setName(String name) { put(CloudUser.UserPropTypeTitle, name); }
    @Implementation public int getMilesCount() { return properties().getIntegerForType(CloudUser.UserPropTypeMilesCount); }
    @Implementation protected long[] getMilesLevelsPtr() { return new long[0]; }
    @Implementation protected long[] getPromoMilesPtr() { return new long[0]; }
}
