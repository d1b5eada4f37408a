/*
 * A maneuver on a named street, exposing the street name and a geometry angle from native code.
 */
package objc.HWGo.Offline.jni;

public class StreetManeuver extends HWGeoManeuver
{
    public StreetManeuver()
    {
        super( init() );
    }

    protected StreetManeuver( long ptr )
    {
        super( ptr );
    }

    public native String getStreetName();
    public native double getGeometryAngle();
}
