/*
 * Property helper for statistics reports; the public constructor makes a new native peer through
 * init, and the protected one wraps an existing pointer.
 */
package objc.HWGo.Models.jni;

public class StatReportPropertyUtil extends BaseObjectPropertyUtil {

    protected StatReportPropertyUtil(long ptr) {
        super(ptr);
    }

    public StatReportPropertyUtil() {
        super(init());
    }

    public final static String CommonDataContextKey = "StatReportPropertyUtil";

    protected native static long init();

}
