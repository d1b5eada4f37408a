/*
 * Property helper for addresses: the public constructor creates its native peer through init, and
 * the protected one wraps an existing native pointer.
 */
package objc.HWGo.Models.jni;

public class AddressPropertyUtil extends BaseObjectPropertyUtil {

    protected AddressPropertyUtil(long ptr) {
        super(ptr);
    }

    public AddressPropertyUtil() {
        super(init());
    }

    public final static String CommonDataContextKey = "AddressPropertyUtil";

    protected native static long init();
}
