/*
 * Turns address objects into display text and icon names. Most methods pass the address's native
 * pointer to a native formatter. getDescriptionWithIgnoreAddressType instead builds a title in
 * Java from the address properties, and getCountryCodeFromObjC reports the country of the default
 * locale.
 */
package objc.HWGo.UIModels.jni;

import java.util.Locale;

import objc.HWCloud.Models.jni.CloudAddress;
import objc.HWGo.Models.jni.Address;

public class UIAddress {
    /**
     * Each public overload reads the native pointer first, so a null address throws
     * NullPointerException before any native call.
     */
    public static String iconForAddress(Address address) {
        return iconForAddress(address.getNativePtr());
    }

    public static String descriptionForAddress(Address address) {
        return descriptionForAddress(address.getNativePtr());
    }

    public static String descriptionForAddress(Address address, boolean needIgnore) {
        return descriptionForAddress(address.getNativePtr(), needIgnore);
    }

    public static String descriptionLine1ForAddress(Address address) {
        return descriptionLine1ForAddress(address.getNativePtr());
    }

    public static String descriptionLine2ForAddress(Address address) {
        return descriptionLine2ForAddress(address.getNativePtr());
    }

    public static String descriptionForAddressSubType(String addressSubType) {
        return descriptionForAddressSubTypeString(addressSubType);
    }

    /**
     * Returns the default locale's region code, an upper-case two-letter or three-digit code, or
     * an empty string when the locale names no country.
     */
    private static String getCountryCodeFromObjC() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Returns "Unknown address" for an empty address. Otherwise the Home and Work sub types
     * replace any stored title unless ignoreAddressType is set, and a non-empty stored title is
     * used as it is. Only when there is no title is one derived from the place name or the address
     * parts.
     */
    public static String getDescriptionWithIgnoreAddressType(Address address, boolean ignoreAddressType) {
        String result = null;

        if (address.isEmpty()) {
            result = "Unknown address";
        } else {
            String title = address.getProperties().getProperty(CloudAddress.AddressPropTypeTitle).getStringValue();
            String type = address.getProperties().getProperty(CloudAddress.AddressPropTypeType).getStringValue();
            if (CloudAddress.AddressSubTypeHome.equals(type) && !ignoreAddressType) {
                title = "Home";
            } else if (CloudAddress.AddressSubTypeWork.equals(type) && !ignoreAddressType) {
                title = "Work";
            } else if (title == null || title.isEmpty()) {
                String placeName = address.getProperties().getProperty(CloudAddress.AddressPropTypePlaceName).getStringValue();
                String buildNumber = address.getProperties().getProperty(CloudAddress.AddressPropTypeBuildNumber).getStringValue();
                String street = address.getProperties().getProperty(CloudAddress.AddressPropTypeStreet).getStringValue();
                String city = address.getProperties().getProperty(CloudAddress.AddressPropTypeCity).getStringValue();
                String region = address.getProperties().getProperty(CloudAddress.AddressPropTypeSubRegion).getStringValue();
                String state = address.getProperties().getProperty(CloudAddress.AddressPropTypeState).getStringValue();
                String country = address.getProperties().getProperty(CloudAddress.AddressPropTypeCountry).getStringValue();

                title = placeName;

                // The place name is dropped when it contains the city, the street or the building
                // number, but this check runs only when all three are non-empty; otherwise the
                // place name is kept even if it repeats one of them.
                if (title != null && city != null && !city.isEmpty() && street != null && !street.isEmpty() && buildNumber != null && !buildNumber.isEmpty()) {
                    if ((city != null && title.indexOf(city) >= 0) ||
                            (street != null && title.indexOf(street) >= 0) ||
                            (street != null && !street.isEmpty() && buildNumber != null && title.indexOf(buildNumber) >= 0)) {
                        title = null;
                    }
                }

                // Fallbacks are tried in this fixed order, and the first one whose parts are all
                // non-empty wins. For street Main, building 5 and city Springfield the title is
                // "Main 5, Springfield". With no street but city Springfield and sub region Clark
                // it is "Springfield, Clark". With nothing usable it is an empty string, not null.
                if (title == null || title.isEmpty()) {
                    if (city != null && street != null && buildNumber != null && !city.isEmpty() && !street.isEmpty() && !buildNumber.isEmpty()) {
                        title = String.format("%s %s, %s", street, buildNumber, city);
                    } else if (city != null && street != null && !city.isEmpty() && !street.isEmpty()) {
                        title = String.format("%s, %s", street, city);
                    } else if (city != null && region != null && !city.isEmpty() && !region.isEmpty()) {
                        title = String.format("%s, %s", city, region);
                    } else if (street != null && region != null && !street.isEmpty() && !region.isEmpty()) {
                        title = String.format("%s, %s", street, region);
                    } else if (state != null && city != null && !state.isEmpty() && !city.isEmpty()) {
                        title = String.format("%s, %s", city, state);
                    } else if (country != null && state != null && !country.isEmpty() && !state.isEmpty()) {
                        title = String.format("%s, %s", state, country);
                    } else if (country != null && city != null && !country.isEmpty() &&  !city.isEmpty()) {
                        title = String.format("%s, %s", city, country);
                    } else if (city != null && !city.isEmpty()) {
                        title = city;
                    } else if (country != null && !country.isEmpty()) {
                        title = country;
                    } else {
                        title = "";
                    }
                }
            }

            result = title;
        }

        return result;
    }

    // JNI Methods
    private static native String iconForAddress(long addressPtr);

    private static native String descriptionForAddress(long addressPtr);

    private static native String descriptionForAddress(long addressPtr, boolean ignoreAddressType);

    private static native String descriptionLine1ForAddress(long addressPtr);

    private static native String descriptionLine2ForAddress(long addressPtr);

    /**
     * Takes the sub type string directly, so a description can be had without any address object.
     */
    private static native String descriptionForAddressSubTypeString(String addressSubType);
}
