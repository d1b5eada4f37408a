/*
 * Java handle for a native user property helper. The public constructor creates the native object,
 * and the protected one wraps an existing pointer.
 */
package objc.HWGo.Models.jni;

public class UserPropertyUtil extends BaseObjectPropertyUtil
{
    public static final String CommonDataContextKey = "UserPropertyUtil";

    protected UserPropertyUtil(long ptr)
    {
        super(ptr);
    }

    public UserPropertyUtil()
    {
        super(init());
    }

    /* Native constructors */

    protected native static long init();

}
