/*
 * Property helper for promo miles; the public constructor makes a new native peer through init,
 * and the protected one wraps an existing pointer.
 */
package objc.HWGo.Models.jni;

public class PromoMilesPropertyUtil extends BaseObjectPropertyUtil {

    protected PromoMilesPropertyUtil(long ptr) {
        super(ptr);
    }

    public PromoMilesPropertyUtil() {
        super(init());
    }

    public final static String CommonDataContextKey = "PromoMilesPropertyUtil";

    protected native static long init();

}
