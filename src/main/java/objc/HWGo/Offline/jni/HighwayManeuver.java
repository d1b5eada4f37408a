/*
 * A maneuver on a highway, adding a geometry angle read from the native object.
 */
package objc.HWGo.Offline.jni;

public class HighwayManeuver extends HWGeoManeuver {
    public HighwayManeuver()
    {
        super( init() );
    }

    protected HighwayManeuver( long ptr )
    {
        super( ptr );
    }

    public native double getGeometryAngle();
}
