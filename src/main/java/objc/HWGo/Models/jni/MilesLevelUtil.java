/*
 * Database helper bound to MilesLevel; it adds only its constructors, init and a string key, and
 * registers no callback classes.
 */
package objc.HWGo.Models.jni;

public class MilesLevelUtil extends BaseObjectUtil<MilesLevel> {

    protected MilesLevelUtil(long ptr) {
        super(ptr);
    }

    public MilesLevelUtil() {
        super(init());
    }

    public final static String CommonDataContextKey = "MilesLevelUtil";

    protected native static long init();

}
