/*
 * Maneuver subtype with no members beyond HWGeoManeuver. Its public constructor uses the base
 * class init.
 */
package objc.HWGo.Offline.jni;

public class FinishManeuver extends HWGeoManeuver
{
    protected FinishManeuver(long ptr)
    {
        super(ptr);
    }

    public FinishManeuver()
    {
        super(init());
    }
}
