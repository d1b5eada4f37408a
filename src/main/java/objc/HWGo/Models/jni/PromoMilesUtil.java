/*
 * Database helper bound to PromoMiles. Its static block pairs the single-object and list callback
 * interfaces with PromoMiles, and it adds no operations beyond those it inherits.
 */
package objc.HWGo.Models.jni;

import java.util.List;

public class PromoMilesUtil extends BaseObjectUtil<PromoMiles> {


    static {
        registerCallbackClass(PromoMilesCallback.class, PromoMiles.class);
        registerCallbackClass(PromoMilesACallback.class, PromoMiles.class);
    }

    protected PromoMilesUtil(long ptr) {
        super(ptr);
    }

    public PromoMilesUtil() {
        super(init());
    }

    protected native static long init();

    public final static String CommonDataContextKey = "PromoMilesUtil";

    /**
     * Single-object callback narrowed from BaseObjectCallback to PromoMiles.
     */
    public interface PromoMilesCallback extends BaseObjectCallback<PromoMiles> {
        void onCall(PromoMiles promoMiles);
    }

    public interface PromoMilesACallback extends BaseObjectACallback<PromoMiles> {
        @Override
        void onCall(List<PromoMiles> promoMiles);
    }


}
