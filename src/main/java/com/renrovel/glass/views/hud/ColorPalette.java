/*
 * Holds fixed ARGB color values as instance fields, so callers need an instance to read them. A
 * static helper mixes two colors channel by channel.
 */
package com.renrovel.glass.views.hud;

import android.graphics.Color;

/**
 * Color values and conversions
 */
public class ColorPalette {

    public final int black = 0xFF000000;
    public final int white = 0xFFFFFFFF;
    public final int darkGray = Color.parseColor("#3E3E3E");
    public final int warningRed = Color.parseColor("#FF0500");

    public final int rose = Color.parseColor("#ED385A");
    public final int mint = Color.parseColor("#16e083");

    public final int green = Color.parseColor("#16E083");
    public final int slate = Color.parseColor("#5E6066");
    public final int brightGreen = Color.parseColor("#16E083");
    public final int red = Color.parseColor("#ff0000");

    /**
     * Mixes each of the four channels of the two colors separately and packs them again. With t =
     * 0 the result is colorA and with t = 1 it is colorB. For example, red channels 200 and 100 at
     * t = 0.25 give 200 × 0.75 + 100 × 0.25 = 175.
     */
    public static int blend(int colorA, int colorB, float t) {

        int ar = Color.red(colorA);
        int ag = Color.green(colorA);
        int ab = Color.blue(colorA);
        int aa = Color.alpha(colorA);

        int br = Color.red(colorB);
        int bg = Color.green(colorB);
        int bb = Color.blue(colorB);
        int ba = Color.alpha(colorB);

        int r = lerpChannel(ar, br, t);
        int g = lerpChannel(ag, bg, t);
        int b = lerpChannel(ab, bb, t);
        int a = lerpChannel(aa, ba, t);

        return Color.argb(a, r, g, b);
    }

    private static int lerpChannel(int ca, int cb, float t) {
        // The cast truncates toward zero. For t between 0 and 1 the result lies between ca and cb,
        // and nothing here clamps it otherwise.
        return (int) (ca * (1f - t) + cb * t);
    }
}
