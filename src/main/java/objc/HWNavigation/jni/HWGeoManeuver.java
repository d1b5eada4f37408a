/*
 * Exposes a native route maneuver through read-only native getters for its difficulty, direction,
 * duration and start and finish indices.
 */
package objc.HWNavigation.jni;

import objc.jnisupport.jni.JNIObject;

public class HWGeoManeuver extends JNIObject {

    // region Constants
    public static int HWGeoManeuverDifficultNone = 0;
    public static int HWGeoManeuverDifficultEasy = 0;
    public static int HWGeoManeuverDifficultHard = 0;
    public static int HWGeoManeuverDifficultPerpendicular = 0;
    public static int HWGeoManeuverDifficultSharp = 0;
    public static int HWGeoManeuverDifficultUTurn = 0;
    public static int HWGeoManeuverDifficultMedium = 0;

    public static int HWGeoManeuverDurationShort = 0;
    public static int HWGeoManeuverDurationLong = 0;
    public static int HWGeoManeuverDurationVeryLong = 0;

    public static int HWGeoManeuverDirectionLeft = 0;
    public static int HWGeoManeuverDirectionRight = 0;
    public static int HWGeoManeuverDirectionStraight = 0;

    public static int HWGeoDistanceTypeNone = 0;
    public static int HWGeoDistanceTypeDangerous = 0;
    public static int HWGeoDistanceTypeSafety = 0;
    // endregion

    // region Properties
    public native int getDifficult();

    public native int getDirection();

    public native int getDuration();

    // ---
    public native int getStartIndex();

    public native int getFinishIndex();
    // endregion

    protected HWGeoManeuver(long cPtr) {
        super(cPtr);
    }

    // region Private
    private native static void configure();

    static {
        // Static field initializers run in textual order before this block, so every constant is 0
        // until configure runs. The fields are non-final, which leaves them open to reassignment,
        // and the initializers cannot overwrite anything written during configure.
        configure();
    }
    // endregion
}
