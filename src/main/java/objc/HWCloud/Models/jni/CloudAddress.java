/*
 * Address model backed by a native object through CloudBaseObject. Class initialization runs
 * native configure once, and the public constructor gets its native object from this class's own
 * static init.
 */
package objc.HWCloud.Models.jni;

public class CloudAddress extends CloudBaseObject {

    /**
     * Public static type and subtype strings. No Java code here assigns them, so they stay null
     * until something does.
     */
    public static String AddressTypeNone;
    public static String AddressTypeStore;
    public static String AddressTypeFood;
    public static String AddressTypeBank;
    public static String AddressTypePharmacy;
    public static String AddressTypeParking;
    public static String AddressTypeGasStation;
    public static String AddressTypeAirport;
    public static String AddressTypeHotel;
    public static String AddressTypeCarService;

    public static String AddressSubTypeHome;
    public static String AddressSubTypeWork;
    public static String AddressSubTypeFavorite;
    public static String AddressSubTypeSaved;
    public static String AddressSubTypeLocal;

    protected native static void configure();
    protected native static long init();

    static {
        configure();
    }

    public CloudAddress() {
        super(init());
    }

    /**
     * Wraps an existing native pointer instead of allocating a new native object.
     */
    protected CloudAddress(long nativePointer) {
        super(nativePointer);
    }

    /**
     * Property-type strings, which are likewise unassigned in this Java code.
     */
    public static String AddressPropTypeBuildNumber;
    public static String AddressPropTypeCountry;
    public static String AddressPropTypeState;
    public static String AddressPropTypeSubRegion;
    public static String AddressPropTypeCity;
    public static String AddressPropTypeStreet;
    public static String AddressPropTypeType;
    public static String AddressPropTypeSubType;
    public static String AddressPropTypePlaceName;
    public static String AddressPropTypePostalCode;
    public static String AddressPropTypeTitle;
    public static String AddressPropTypeLat;
    public static String AddressPropTypeLon;
}
