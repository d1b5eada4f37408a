/*
 * Immutable pair of pitch and roll angles; OrientationTracker stores degrees in it, and ZERO is
 * the shared default and cleared calibration.
 */
package com.renrovel.glass.common.orientation;

public class PitchRoll {

    public static final PitchRoll ZERO = new PitchRoll();


    public final float pitch;
    public final float roll;


    public PitchRoll() {
        this.pitch = 0f;
        this.roll = 0f;
    }

    public PitchRoll(PitchRoll pitchRoll) {
        this.pitch = pitchRoll.pitch;
        this.roll = pitchRoll.roll;
    }

    public PitchRoll(float pitch, float roll) {
        this.pitch = pitch;
        this.roll = roll;
    }

}
