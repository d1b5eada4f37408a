/*
 * A maneuver for a transit point, exposing a street name and a transit number from native code.
 */
package objc.HWGo.Offline.jni;

public class TransiteManeuver extends HWGeoManeuver
{
    public TransiteManeuver()
    {
        super( init() );
    }

    protected TransiteManeuver( long ptr )
    {
        super( ptr );
    }

    public native String getStreetName();
    public native int    getTransiteNumber();
}
