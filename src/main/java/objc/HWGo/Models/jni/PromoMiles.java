/*
 * Wraps a native promo miles object and exposes its property-type keys as static strings.
 */
package objc.HWGo.Models.jni;

import objc.HWCloud.Models.jni.CloudBaseObject;

public class PromoMiles extends CloudBaseObject {
    public static String PromoMilesPropTypeDescription;
    public static String PromoMilesPropTypeIsActivated;
    public static String PromoMilesPropTypeMilesCount;
    public static String PromoMilesPropTypeConditionsFirstMilesCount;
    public static String PromoMilesPropTypeConditionsWeekMilesCount;

    protected PromoMiles(long ptr) {
        super(ptr);
    }

    public PromoMiles() {
        super(init());
    }

    protected native static long init();

    /**
     * configure runs once during class initialization, before any constructor or Java read of the
     * keys. The keys have no Java initializer, so they stay null unless configure sets them.
     */
    protected native static void configure();
    static { configure(); }

}
