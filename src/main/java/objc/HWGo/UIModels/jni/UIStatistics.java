/*
 * Produces display text and colours for a statistics report: the safety index, three eco index
 * icon colours, the fuel amount and the fuel cost. Text methods pass the report's native pointer
 * to a native formatter, and colour methods parse the returned colour string with
 * Color.parseColor. getCurrencySymbolFromObjC turns a currency code into its symbol for the
 * default locale.
 */
package objc.HWGo.UIModels.jni;

import android.graphics.Color;

import java.util.Currency;

import objc.HWGo.Models.jni.StatReport;

public class UIStatistics {
    /**
     * Color.parseColor throws IllegalArgumentException if the native string is not #RRGGBB,
     * #AARRGGBB or a known colour name, and the same holds for the three eco index colours.
     */
    public static int safetyIndexColorForStatReport(StatReport statReport) {
        String color = safetyIndexColorForStatReport(statReport.getNativePtr());
        return Color.parseColor(color);
    }

    /**
     * Every method here reads the report's native pointer first, so a null report throws
     * NullPointerException.
     */
    public static String safetyIndexTextForStatReport(StatReport statReport) {
        return safetyIndexTextForStatReport(statReport.getNativePtr());
    }

    public static String safetyIndexDescriptionForStatReport(StatReport statReport) {
        return safetyIndexDescriptionForStatReport(statReport.getNativePtr());
    }

    public static int ecoIndexIconColor1ForStatReport(StatReport statReport) {
        String color = ecoIndexIconColor1ForStatReport(statReport.getNativePtr());
        return Color.parseColor(color);
    }

    public static int ecoIndexIconColor2ForStatReport(StatReport statReport) {
        String color = ecoIndexIconColor2ForStatReport(statReport.getNativePtr());
        return Color.parseColor(color);
    }

    public static int ecoIndexIconColor3ForStatReport(StatReport statReport) {
        String color = ecoIndexIconColor3ForStatReport(statReport.getNativePtr());
        return Color.parseColor(color);
    }

    public static String fuelValueTextWithUnitsForStatReport(StatReport statReport) {
        return fuelValueTextWithUnitsForStatReport(statReport.getNativePtr());
    }

    public static String fuelValueTextForStatReport(StatReport statReport) {
        return fuelValueTextForStatReport(statReport.getNativePtr());
    }

    public static String fuelCostTextWithCurrencyForStatReport(StatReport statReport) {
        return fuelCostTextWithCurrencyForStatReport(statReport.getNativePtr());
    }

    public static String fuelCostTextForStatReport(StatReport statReport) {
        return fuelCostTextForStatReport(statReport.getNativePtr());
    }

    public static String fuelCostCurrencyForStatReport(StatReport statReport) {
        return fuelCostCurrencyForStatReport(statReport.getNativePtr());
    }

    /**
     * Returns "--" for a null code or one shorter than three characters. Any longer code goes to
     * Currency.getInstance, which throws IllegalArgumentException if the code is not a supported
     * ISO 4217 code, so "USDX" fails rather than falling back. The symbol follows the default
     * locale, so "USD" may show as "$" or as "US$".
     */
    private static String getCurrencySymbolFromObjC(String currencyCode) {
        String result = "--";
        if (currencyCode != null && currencyCode.length() >= 3) {
            result = Currency.getInstance(currencyCode).getSymbol();
        }

        return result;
    }

    // Extended methods
    public static native String getMilesForm(int distance);

    // JNI methods
    private native static String safetyIndexColorForStatReport(long statReportPtr);
    private native static String safetyIndexTextForStatReport(long statReportPtr);
    private native static String safetyIndexDescriptionForStatReport(long statReportPtr);

    private native static String ecoIndexIconColor1ForStatReport(long statReportPtr);
    private native static String ecoIndexIconColor2ForStatReport(long statReportPtr);
    private native static String ecoIndexIconColor3ForStatReport(long statReportPtr);

    private native static String fuelValueTextWithUnitsForStatReport(long statReportPtr);
    private native static String fuelValueTextForStatReport(long statReportPtr);

    private native static String fuelCostTextWithCurrencyForStatReport(long statReportPtr);
    private native static String fuelCostTextForStatReport(long statReportPtr);
    private native static String fuelCostCurrencyForStatReport(long statReportPtr);
}
