/*
 * Wraps a native statistics report: the miles count is read natively, and the promo miles come
 * back as PromoMiles wrappers built from an array of native pointers.
 */
package objc.HWGo.Models.jni;

import android.util.Log;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

import objc.HWCloud.Models.jni.CloudStatReport;

public class StatReport extends CloudStatReport {

    protected StatReport(long ptr) {
        super(ptr);
    }

    /**
     * Creates a new native report through init; the protected constructor wraps an existing
     * pointer instead.
     */
    public StatReport() {
        super(init());
    }

    protected native static long init();

    public List<PromoMiles> getPromoMiles() {
        return getRegisteredObjects(getPromoMilesPtrs(), PromoMiles.class);
    }

    public native int getMilesCount();

    private native long[] getPromoMilesPtrs();

    private static String getCurrencyCodeFromObjC() {
        String ret = "USD";
        try {
            Currency c = Currency.getInstance(Locale.getDefault());
            ret = c.getCurrencyCode();
        } catch (Exception e) {
            Log.e("", e.getLocalizedMessage());
        }
        return ret;
    }
}
