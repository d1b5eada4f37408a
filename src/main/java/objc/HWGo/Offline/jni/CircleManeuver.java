/*
 * Maneuver subtype that adds an exit number, a geometry angle and a street name, each read from
 * the native object.
 */
package objc.HWGo.Offline.jni;

public class CircleManeuver extends HWGeoManeuver
{
    protected CircleManeuver(long ptr)
    {
        super(ptr);
    }

    public CircleManeuver()
    {
        // No init is declared in this class, so this call resolves to HWGeoManeuver.init.
        super(init());
    }

	public native int getExitNumber();

	public native double getGeometryAngle();

	public native String getStreetName();
}
