/*
 * Database helper for statistics reports that exposes the inherited list load and adds a
 * consolidated-report request. The static block registers the single and list callbacks with
 * StatReport, and the consolidated completion with StatReport twice, matching its two report
 * arguments. requestConsolidatedReports converts the start date to an HWDateTime, passes its
 * native pointer to native code with the other parameters and the callback handle, then releases
 * the wrapper.
 */
package objc.HWGo.Models.jni;

import java.util.List;

import objc.HWCore.jni.HWDateTime;
import objc.jnisupport.jni.JNIObject;

public class StatReportUtil extends BaseObjectUtil<StatReport> {

    protected StatReportUtil(long ptr) {
        super(ptr);
    }

    static {
        registerCallbackClass(StatReportCallback.class, StatReport.class);
        registerCallbackClass(StatReportACallback.class, StatReport.class);
        registerCallbackClass(StatReportConsolidatedReportsCompletion.class, StatReport.class, StatReport.class);
    }

    public StatReportUtil() {
        super(init());
    }

    protected native static long init();

    public final static String CommonDataContextKey = "StatReportUtil";

    // loadStatReportsWithProperties

    public void loadStatReportsWithProperties(int filter, StatReportACallback callback) {
        // Delegates to the protected base load, so the list result is typed as StatReport.
        super.loadObjectsWithPropertiesFromDB(filter, callback);
    }

    public interface StatReportCallback extends BaseObjectCallback<StatReport> {
        void onCall(StatReport report);
    }
    public interface StatReportACallback extends BaseObjectACallback<StatReport> {
        @Override
        void onCall(List<StatReport> reports);
    }

    // requestConsolidatedReports

    private native void makeConsolidatedReports(int reportsCount, long fromDate, java.lang.String userUnit, double carPricePerFuel, long callback);

    public void requestConsolidatedReports(int reportsCount, java.util.Date fromDate, String userUnit, double carPricePerFuel, StatReportConsolidatedReportsCompletion callback) {
        HWDateTime hwFromDate = HWDateTime.fromDate(fromDate);
        makeConsolidatedReports(reportsCount, JNIObject.getSafeNativePtr(hwFromDate), userUnit, carPricePerFuel, registerCallback(callback));
        // markAsFree runs only after the native call returns, so hwFromDate is still held while
        // its pointer is in use.
        markAsFree(hwFromDate);
    }

    public interface StatReportConsolidatedReportsCompletion extends JNIObjectWithObjectCallback<StatReport, StatReport> {
        void onCall(StatReport first, StatReport second);
    }

}
