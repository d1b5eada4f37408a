/*
 * A native route object that also holds a set of map region pointers; getMapRegions turns that
 * pointer array into HWGeoRegion wrappers through the JNI registry.
 */
package objc.HWGo.Offline.jni;

import java.util.List;

import objc.HWRouting.jni.HWGeoRoute;
import objc.jnisupport.jni.JNIObject;

public class HWServerGeoRoute extends HWGeoRoute
{
    protected static native long init();

    public HWServerGeoRoute()
    {
        super( init() );
    }

    protected HWServerGeoRoute( long ptr )
    {
        super( ptr );
    }

    private native long[] getMapHashesPtrs();
    public List<HWGeoRegion> getMapRegions()
    {
        return JNIObject.getRegisteredObjects( getMapHashesPtrs(), HWGeoRegion.class );
    }
}
