/*
 * Read-only wrapper over a native region that exposes its identifier. It can only wrap an existing
 * native pointer.
 */
package objc.HWGo.Offline.jni;

import objc.jnisupport.jni.JNIObject;

public class HWGeoRegion extends JNIObject
{
    protected HWGeoRegion(long ptr)
    {
        super(ptr);
    }

    public native String getIdentifier();
}
