/*
 * Base Java wrapper for native navigation maneuvers, exposing type, direction, difficulty and
 * duration. It also declares public static type names and direction, difficulty and duration
 * codes. None of these static fields has an initializer or is assigned in Java code. The static
 * block calling configure runs when the class loads.
 */
package objc.HWGo.Offline.jni;

import objc.jnisupport.jni.JNIObject;

public class HWGeoManeuver extends JNIObject
{
    protected HWGeoManeuver(long ptr)
    {
        super(ptr);
    }

    public HWGeoManeuver()
    {
        // init is protected so that subclasses such as CircleManeuver can reach it from their own
        // constructors.
        super(init());
    }

	public native String getType();

	public native int getDirection();

	public native int getDifficult();

	public native int getDuration();

    /* Native constructors */

    protected static native long init();

    /* Static types */

    public static String TypeCircleManeuver;
    public static String TypeFinishManeuver;
    public static String TypeHighwayManeuver;
    public static String TypeStreetManeuver;
    public static String TypeTransiteManeuver;

    /* Static directions */

    public static int DirectionLeft;
    public static int DirectionRight;
    public static int DirectionStright;
    public static int DirectionUTurn;
    public static int DirectionTransite;
    public static int DirectionUnknown;

    /* Static difficults */

    public static int DifficultDangerous;
    public static int DifficultEasy;
    public static int DifficultHard;
    public static int DifficultNormal;
    public static int DifficultUnknown;

    /* Static durations */

    public static int DurationLong;
    public static int DurationNormal;
    public static int DurationShort;
    public static int DurationUnknown;

    /* Configure */

    private native static void configure();

    static
    {
        // The static fields above have no initializers, so no Java initializer runs after
        // configure to reset them.
        configure();
    }
}
