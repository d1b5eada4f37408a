/*
 * Wrapper for one native traffic info record that exposes its jam factor. The public constructor
 * creates a new native record, and the protected one wraps an existing pointer.
 */
package objc.HWGo.Offline.jni;

import objc.jnisupport.jni.JNIObject;

public class HWGeoTrafficInfo extends JNIObject
{
    public HWGeoTrafficInfo()
    {
        super(init());
    }

    protected HWGeoTrafficInfo(long ptr)
    {
        super(ptr);
    }

    /* Properties */

    public native double getJamFactor();

    /* Native constructors */

    private static native long init();

}
