// Stand-in for the native core library: answers objc.HWGo.Models.jni.AddressUtil's natives under Robolectric.
package objcstub;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudAddress;
import objc.HWGo.Models.jni.AddressUtil;

@Implements(AddressUtil.class)
public class ShadowAddressUtil extends ShadowBaseObjectUtil {
    private static final String WITH = "local_id IN (SELECT parent_id FROM properties WHERE type = ? AND value = ?)";

    @Implementation protected static long init() { return make(); }

    @Implementation
    protected void loadFavoritesAddresses(int filter, long callback) {
        Core.callback(callback, Core.handles(load(true, "user_id = ? AND local_id IN (SELECT parent_id FROM properties WHERE type = ? AND value IN (?, ?, ?))",
                filter, CloudAddress.AddressPropTypeSubType, CloudAddress.AddressSubTypeHome, CloudAddress.AddressSubTypeWork, CloudAddress.AddressSubTypeFavorite)));
    }

    /** The addresses of both users, newest first. */
    @Implementation
    protected void loadHistoryAddresses(int filter, int otherFilter, long callback) {
        List<Long> addresses = load(true, "user_id IN (?, ?)", filter, otherFilter);
        java.util.Collections.reverse(addresses);
        Core.callback(callback, Core.handles(addresses));
    }

    /** Saves the address in place of the user's address of the same home or work kind, or at the same point. */
    @Implementation
    protected void saveAndCheckAddress(long address, int filter, long callback) {
        ShadowCloudBaseObject.State a = Core.get(address);
        if (a.localID == 0) {
            Map<String, Long> records = ShadowHWPropertyArray.records(a.properties);
            String subType = value(records, CloudAddress.AddressPropTypeSubType);
            List<Long> same = CloudAddress.AddressSubTypeHome.equals(subType) || CloudAddress.AddressSubTypeWork.equals(subType)
                    ? load(false, "user_id = ? AND " + WITH, filter, CloudAddress.AddressPropTypeSubType, subType)
                    : load(false, "user_id = ? AND " + WITH + " AND " + WITH, filter, CloudAddress.AddressPropTypeLat, value(records, CloudAddress.AddressPropTypeLat),
                        CloudAddress.AddressPropTypeLon, value(records, CloudAddress.AddressPropTypeLon));
            if (!same.isEmpty()) a.localID = Core.<ShadowCloudBaseObject.State>get(same.get(0)).localID;
            for (long ptr : same) Core.free(ptr);
        }
        save(address, filter);
        Core.callback(callback);
    }

    private static String value(Map<String, Long> records, String type) {
        Long record = records.get(type);
        return record == null ? null : Core.<ShadowHWPropertyRecord.State>get(record).value;
    }
}
