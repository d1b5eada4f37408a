package com.renrovel.glass.core.utils;

public class MathUtils {

    /**
     * Keeps value within min..max.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
