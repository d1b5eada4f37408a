// Stand-in for the native core library: answers objc.HWGo.UIModels.jni.UIAddress's natives under Robolectric:
// an address as text from its properties (title, place, street and number, city, region, country), with
// Home and Work for those kinds unless told to ignore them.
package objcstub;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudAddress;
import objc.HWGo.UIModels.jni.UIAddress;

@Implements(UIAddress.class)
public class ShadowUIAddress {
    private static String get(long address, String type) {
        ShadowCloudBaseObject.State a = Core.get(address);
        String v = a == null ? null : ShadowHWPropertyArray.get(a.properties, type);
        return v == null ? "" : v.trim();
    }

    private static String join(String separator, String... parts) {
        List<String> out = new ArrayList<>();
        for (String p : parts) if (!p.isEmpty()) out.add(p);
        return String.join(separator, out);
    }

    private static String street(long address) {
        return join(" ", get(address, CloudAddress.AddressPropTypeStreet), get(address, CloudAddress.AddressPropTypeBuildNumber));
    }

    /** The address's own name: its title, its place, its street and city, or its coordinates. */
    static String title(long address) {
        for (String type : new String[]{CloudAddress.AddressPropTypeTitle, CloudAddress.AddressPropTypePlaceName})
            if (!get(address, type).isEmpty()) return get(address, type);
        String place = join(", ", street(address), get(address, CloudAddress.AddressPropTypeCity));
        if (!place.isEmpty()) return place;
        return join(", ", get(address, CloudAddress.AddressPropTypeLat), get(address, CloudAddress.AddressPropTypeLon));
    }

    @Implementation
    protected static String iconForAddress(long addressPtr) {
        String subType = get(addressPtr, CloudAddress.AddressPropTypeSubType);
        return subType.equals(CloudAddress.AddressSubTypeHome) ? "home" : subType.equals(CloudAddress.AddressSubTypeWork) ? "work"
                : subType.equals(CloudAddress.AddressSubTypeFavorite) ? "favorite" : "history";
    }

    @Implementation protected static String descriptionForAddress(long addressPtr) { return descriptionForAddress(addressPtr, false); }

    @Implementation
    protected static String descriptionForAddress(long addressPtr, boolean ignoreAddressType) {
        String subType = get(addressPtr, CloudAddress.AddressPropTypeSubType);
        if (!ignoreAddressType && (subType.equals(CloudAddress.AddressSubTypeHome) || subType.equals(CloudAddress.AddressSubTypeWork)))
            return descriptionForAddressSubTypeString(subType);
        return title(addressPtr);
    }

    @Implementation protected static String descriptionLine1ForAddress(long addressPtr) { return title(addressPtr); }

    /** Where the address is, without what line 1 already says. */
    @Implementation
    protected static String descriptionLine2ForAddress(long addressPtr) {
        String line1 = title(addressPtr);
        List<String> out = new ArrayList<>();
        for (String part : new String[]{street(addressPtr), get(addressPtr, CloudAddress.AddressPropTypeCity), get(addressPtr, CloudAddress.AddressPropTypeState),
                get(addressPtr, CloudAddress.AddressPropTypeCountry)})
            if (!part.isEmpty() && !line1.contains(part)) out.add(part);
        return String.join(", ", out);
    }

    @Implementation
    protected static String descriptionForAddressSubTypeString(String addressSubType) {
        return CloudAddress.AddressSubTypeHome.equals(addressSubType) ? "Home" : CloudAddress.AddressSubTypeWork.equals(addressSubType) ? "Work"
                : CloudAddress.AddressSubTypeFavorite.equals(addressSubType) ? "Favorite" : CloudAddress.AddressSubTypeSaved.equals(addressSubType) ? "Saved" : "Recent";
    }
}
