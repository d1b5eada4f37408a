/*
 * Property helper for routes; the public constructor makes a new native peer through init, and the
 * protected one wraps an existing pointer.
 */
package objc.HWGo.Models.jni;

public class RoutePropertyUtil extends BaseObjectPropertyUtil {

    protected RoutePropertyUtil(long ptr) {
        super(ptr);
    }

    public RoutePropertyUtil() {
        super(init());
    }

    public final static String CommonDataContextKey = "RoutePropertyUtil";

    protected native static long init();
}
