/*
 * Statistics-report model backed by a native object through CloudBaseObject. Class initialization
 * runs native configure once, and the public constructor takes its native object from this class's
 * own init.
 */
package objc.HWCloud.Models.jni;

public class CloudStatReport extends CloudBaseObject {

    protected native static void configure();
    protected native static long init();

    static {
        configure();
    }

    public CloudStatReport() {
        super(init());
    }

    protected CloudStatReport(long nativePointer) {
        super(nativePointer);
    }

    /**
     * Property-type strings that are never assigned in this Java code, so they stay null until
     * set.
     */
    public static String StatReportPropTypeMilesCount;
    public static String StatReportPropTypeRealMilesCount;
    public static String StatReportPropTypePromoMilesCount;
    public static String StatReportPropTypeDistance;
    public static String StatReportPropTypeDuration;
    public static String StatReportPropTypeMaxSpeed;
    public static String StatReportPropTypeAvgSpeed;
    public static String StatReportPropTypeFuelConsumption;
    public static String StatReportPropTypeCurrencyConvertion;
    public static String StatReportPropTypeCurrency;
    public static String StatReportPropTypeFuelOriginalCost;
    public static String StatReportPropTypeFuelConvertedCost;
    public static String StatReportPropTypeSafetyIndex;
    public static String StatReportPropTypeEcoIndex;
    public static String StatReportPropTypeCreatedDateTime;
}
