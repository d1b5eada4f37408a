package com.renrovel.glass.common.util;

public class AngleUtils {

    /**
     * Brings an angle in degrees into -180..180, so 190 becomes -170.
     */
    public static float normalize(float degrees) {
        float angle = degrees % 360f;
        if (angle > 180f)
            angle -= 360f;
        else if (angle < -180f)
            angle += 360f;
        return angle;
    }
}
