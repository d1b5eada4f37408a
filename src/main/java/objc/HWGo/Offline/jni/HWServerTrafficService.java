/*
 * A native traffic service built from a service URL and an API version, exposed as the service
 * type HWGeoTrafficCalculator expects, with no added Java behaviour.
 */
package objc.HWGo.Offline.jni;

import objc.jnisupport.jni.JNIObject;

public class HWServerTrafficService extends JNIObject implements HWGeoTrafficCalculator.HWGeoTrafficService
{
    private static native long init( String hmiService, int serviceVersion );

    public HWServerTrafficService( String hmiServiceUrl, int versionApi )
    {
        super( init( hmiServiceUrl, versionApi ) );
    }

    protected HWServerTrafficService( long ptr )
    {
        super( ptr );
    }
}
