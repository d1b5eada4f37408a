// Stand-in for the native core library: answers objc.HWGo.Models.jni.User's natives under Robolectric.
package objcstub;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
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
    /** The stored objects of a kind for the user (user_id = the user's local id; levels are everyone's, 0). */
    private static List<Long> stored(String kind, int userID) {
        SQLiteDatabase db = ShadowHWDBManager.current();
        return db == null ? new ArrayList<>() : ShadowBaseObjectUtil.load(db, kind, true, "user_id = ?", userID);
    }

    private static double number(String value) { return value == null || value.isEmpty() ? 0 : Double.parseDouble(value); }

    /** The miles level whose range holds the user's miles (a maximum of 0 has no end), or 0. */
    static long level(long userPtr) {
        double miles = number(ShadowHWPropertyArray.get(Core.<State>get(userPtr).properties, CloudUser.UserPropTypeMilesCount));
        for (long level : stored("MilesLevel", 0)) {
            long p = Core.<State>get(level).properties;
            double min = number(ShadowHWPropertyArray.get(p, "MinMilesCount")), max = number(ShadowHWPropertyArray.get(p, "MaxMilesCount"));
            if (miles >= min && (max == 0 || miles < max)) return level;
        }
        return 0;
    }

    @Implementation protected long getMilesLevelPtr() { return level(ptr()); }
    @Implementation protected long[] getMilesLevelsPtr() { return Core.handles(stored("MilesLevel", 0)); }
    @Implementation protected long[] getPromoMilesPtr() { return Core.handles(stored("PromoMiles", this.<State>state().localID)); }
}
