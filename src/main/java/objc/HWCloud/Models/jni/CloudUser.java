/*
 * User model backed by a native object through CloudBaseObject. Class initialization runs native
 * configure once, and the public constructor takes its native object from this class's own init.
 * Email, password and auth type go through native getters and setters. Role, auth, engine, units,
 * vehicle and property-type values are exposed as public static strings.
 */
package objc.HWCloud.Models.jni;

public class CloudUser extends CloudBaseObject {

    /**
     * None of this class's static strings is assigned in this Java code; they stay null until set.
     */
    public static String UserDefaultCurrency;

    protected native static void configure();
    protected native static long init();

    static {
        configure();
    }

    public CloudUser() {
        super(init());
    }

    /**
     * Wraps an existing native pointer rather than allocating a new native object.
     */
    protected CloudUser(long nativePointer) {
        super(nativePointer);
    }

    /**
     * Static, so it can check a string without creating a user or its native object.
     */
    public static native boolean isValidEmail(String email);

    public native boolean isHaveValidPassword();

    public native String getAuthType();
    public native void setAuthType(String authType);

    public native String getEmail();
    public native void setEmail(String email);

    public native String getPassword();
    public native void setPassword(String password);


    public static String UserRoleAdmin;
    public static String UserRoleDefault;

    public static String UserAuthTypeByEmail;
    public static String UserAuthTypeByLite;
    public static String UserAuthTypeByFacebook;
    public static String UserAuthTypeByTwitter;

    public static String UserEngineTypeGasoline;
    public static String UserEngineTypeDiesel;
    public static String UserEngineTypeElectro;
    public static String UserEngineTypeHybrid;
    public static String UserEngineTypeLPG;

    public static String UserUnitsTypeMetric;
    public static String UserUnitsTypeYards;
    public static String UserUnitsTypeFeed;

    public static String UserVehicleTypeSport;
    public static String UserVehicleTypeVan;
    public static String UserVehicleTypeMini;
    public static String UserVehicleTypeSUV;
    public static String UserVehicleTypeCompact;
    public static String UserVehicleTypeFamily;

    /**
     * Property-type strings, also left unassigned in Java here.
     */
    public static String  UserPropTypeTitle;
    public static String  UserPropTypeRole;
    public static String  UserPropTypeAuthType;
    public static String  UserPropTypeEmail;
    public static String  UserPropTypePassword;
    public static String  UserPropTypeFacebookID;
    public static String  UserPropTypeTwitterID;
    public static String  UserPropTypeFacebookAccessToken;
    public static String  UserPropTypeTwitterAccessToken;
    public static String  UserPropTypeTwitterAccessTokenSecret;
    public static String  UserPropTypeAccessToken;
    public static String  UserPropTypeAccessTokenEndDate;
    public static String  UserPropTypeResetStatisticsDate;
    public static String  UserPropTypeRecoveryToken;
    public static String  UserPropTypeAvatar;
    public static String  UserPropTypeEngineType;
    public static String  UserPropTypeUnitsType;
    public static String  UserPropTypeVehicleType;
    public static String  UserPropTypePremiumEndDate;
    public static String  UserPropTypeCurrency;
    public static String  UserPropTypeMilesCount;
    public static String  UserPropTypeFuelOriginalPrice;
    public static String  UserPropTypeFuelCost;
    public static String  UserPropTypeCurrencyConvertion;
    public static String  UserPropTypeFuelConsumption;
    public static String  UserPropTypeAvailableOverSpeed;
    public static String  UserPropTypeMaxAvgTripSpeedDate;
    public static String  UserPropTypeMaxTripSpeedDate;
    public static String  UserPropTypeMaxAvgTripSpeed;
    public static String  UserPropTypeMaxTripSpeed;
    public static String  UserPropTypeMaxTripDistanceDate;
    public static String  UserPropTypeMaxTripDurationDate;
    public static String  UserPropTypeMaxTripDistance;
    public static String  UserPropTypeMaxTripDuration;
}
