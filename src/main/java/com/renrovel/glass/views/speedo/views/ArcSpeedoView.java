/*
 * Draws speed as a needle swinging across thirteen tick marks at fixed angles from 50 to 130
 * degrees, each labelled from the current unit system's speed line. updateState maps the speed to
 * an angle with interpolate and animates the needle there. It also fades the needle toward warning
 * red while the speed is above the alert speed.
 */
package com.renrovel.glass.views.speedo.views;

import android.content.Context;
import android.graphics.Paint;

import com.renrovel.glass.views.hud.ColorPalette;
import com.renrovel.glass.views.hud.HudCanvas;

public class ArcSpeedoView extends SpeedoView {
    /**
     * One angle per speed-line entry, about 6.67 degrees apart.
     */
    private static float[] arcAngles = {50f, 56.666f, 63.333f, 70f, 76.666f, 83.333f, 90f, 96.666f, 103.333f, 110f, 116.666f, 123.333f, 130f};

    public ArcSpeedoView(Context context) {
        super(context);

        // A scale of 130 makes a full 80-degree sweep take 2·80/130 ≈ 1.23 s, capped at 1 s. A
        // single 6.67-degree step takes about 0.10 s.
        arcAnim = new AnimatedValue(arcAngles[0], arcAngles[12]);
    }

    // Update

    private AnimatedValue arcAnim;
    private int speedIndex = 0;

    private AnimatedValue alertAnim = new AnimatedValue(0f);

    @Override
    protected void updateState() {
        boolean alertVisible = getSpeed() > getAlertSpeed();
        float alertValue = alertVisible ? 1f : 0f;
        animateTo(alertAnim, alertValue);

        SpeedPosition speedPosition = interpolate(arcAngles, getSpeedLine(), getSpeed());
        // The highlighted mark is set immediately, while the needle angle is animated.
        speedIndex = speedPosition.index;

        animateTo(arcAnim, speedPosition.value);
    }

    // Draw

    @Override
    protected void onDrawScene(HudCanvas canvas) {
        // Moves the pivot down so that marks drawn at radius 360 form an arc above it.
        canvas.translate(0f, 290f);

        int[] speedValues = getSpeedLine();

        for (int i = 0; i < arcAngles.length; i++) {
            float angle = arcAngles[i];
            int markColor = i == speedIndex ? theme.white : theme.darkGray;

            canvas.save();
            canvas.rotate(angle);
            canvas.fillCircle(0f, 360f, 4f, markColor);
            canvas.drawRotatedText(Integer.toString(speedValues[i]), 0f, 374f, 180f, Paint.Align.CENTER, renderer.unitLabel, markColor);
            canvas.restore();
        }

        canvas.save();
        canvas.rotate(arcAnim.value);
        canvas.fillRect(-2f, 250f, 2f, 350f,
                ColorPalette.blend(theme.white, theme.warningRed, alertAnim.value));
        canvas.restore();
    }
}
