// Stand-in for the native core library: answers objc.HWGo.UIModels.jni.UIStatistics's natives under Robolectric:
// a report's safety (0-100: safe from 80, moderate from 50), eco index (0-100, one icon lit a third) and fuel
// figures as text and colours.
package objcstub;

import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudStatReport;
import objc.HWGo.UIModels.jni.UIStatistics;

@Implements(UIStatistics.class)
public class ShadowUIStatistics {
    private static double number(long reportPtr, String type) {
        ShadowCloudBaseObject.State r = Core.get(reportPtr);
        String v = r == null ? null : ShadowHWPropertyArray.get(r.properties, type);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static double safety(long reportPtr) { return number(reportPtr, CloudStatReport.StatReportPropTypeSafetyIndex); }

    private static String eco(long reportPtr, int icon) {
        return number(reportPtr, CloudStatReport.StatReportPropTypeEcoIndex) >= icon * 100.0 / 3 - 1e-9 ? ShadowUIRoute.GREEN : ShadowUIRoute.GREY;
    }

    @Implementation protected static String getMilesForm(int distance) { return distance == 1 ? "mile" : "miles"; }

    @Implementation
    protected static String safetyIndexColorForStatReport(long statReportPtr) {
        double s = safety(statReportPtr);
        return s >= 80 ? ShadowUIRoute.GREEN : s >= 50 ? ShadowUIRoute.AMBER : ShadowUIRoute.RED;
    }

    @Implementation protected static String safetyIndexTextForStatReport(long statReportPtr) { return String.valueOf(Math.round(safety(statReportPtr))); }

    @Implementation
    protected static String safetyIndexDescriptionForStatReport(long statReportPtr) {
        double s = safety(statReportPtr);
        return s >= 80 ? "Safe driving" : s >= 50 ? "Moderate driving" : "Dangerous driving";
    }

    @Implementation protected static String ecoIndexIconColor1ForStatReport(long statReportPtr) { return eco(statReportPtr, 1); }
    @Implementation protected static String ecoIndexIconColor2ForStatReport(long statReportPtr) { return eco(statReportPtr, 2); }
    @Implementation protected static String ecoIndexIconColor3ForStatReport(long statReportPtr) { return eco(statReportPtr, 3); }

    @Implementation
    protected static String fuelValueTextWithUnitsForStatReport(long statReportPtr) {
        return fuelValueTextForStatReport(statReportPtr) + " " + ShadowUIFuel.consumptionUnits();
    }

    @Implementation
    protected static String fuelValueTextForStatReport(long statReportPtr) {
        return String.format(Locale.US, "%.1f", number(statReportPtr, CloudStatReport.StatReportPropTypeFuelConsumption));
    }

    @Implementation
    protected static String fuelCostTextWithCurrencyForStatReport(long statReportPtr) {
        return fuelCostTextForStatReport(statReportPtr) + " " + fuelCostCurrencyForStatReport(statReportPtr);
    }

    @Implementation
    protected static String fuelCostTextForStatReport(long statReportPtr) {
        return String.format(Locale.US, "%.2f", number(statReportPtr, CloudStatReport.StatReportPropTypeFuelConvertedCost));
    }

    @Implementation
    protected static String fuelCostCurrencyForStatReport(long statReportPtr) {
        ShadowCloudBaseObject.State r = Core.get(statReportPtr);
        String code = r == null ? null : ShadowHWPropertyArray.get(r.properties, CloudStatReport.StatReportPropTypeCurrency);
        return (String) Core.fromObjC(UIStatistics.class, "getCurrencySymbolFromObjC", new Class<?>[]{String.class}, code);
    }
}
