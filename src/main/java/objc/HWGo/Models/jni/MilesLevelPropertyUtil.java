/*
 * Property helper for miles levels; the public constructor makes a new native peer through init,
 * and the protected one wraps an existing pointer.
 */
package objc.HWGo.Models.jni;

public class MilesLevelPropertyUtil extends BaseObjectPropertyUtil {

    protected MilesLevelPropertyUtil(long ptr) {
        super(ptr);
    }

    public MilesLevelPropertyUtil() {
        super(init());
    }

    public final static String CommonDataContextKey = "MilesLevelPropertyUtil";

    protected native static long init();
}
