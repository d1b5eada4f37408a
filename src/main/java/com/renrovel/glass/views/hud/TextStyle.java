/*
 * Immutable bundle of a typeface, a size in design units and a letter-spacing factor, which
 * HudCanvas reads through package-private fields. Static factories build styles from system
 * sans-serif families or from asset fonts. The two asset-based factories load their font lazily
 * into a static field and reuse it on later calls.
 */
package com.renrovel.glass.views.hud;

import android.content.Context;
import android.graphics.Typeface;

public class TextStyle {
    final Typeface typeface;
    final float size;
    /**
     * A fraction added to each glyph's advance. At 0, text is drawn normally by the Paint.
     */
    final float letterSpacing;

    /**
     * Static caches, null until the matching factory first runs.
     */
    private static Typeface pfdRegular = null;
    private static Typeface robotoMedium = null;

    public TextStyle(Typeface typeface, float size, float letterSpacing) {
        this.typeface = typeface;
        this.size = size;
        this.letterSpacing = letterSpacing;
    }

    public static TextStyle sansSerif(Context context, float size) {
        return new TextStyle(Typeface.SANS_SERIF, size, 0);
    }

    public static TextStyle boldSans(Context context, float size) {
        return new TextStyle(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD), size, 0);
    }

    /**
     * The first call loads the asset. Later calls reuse that Typeface whatever Context is passed.
     */
    public static TextStyle robotoMedium(Context context, float size) {
        if (robotoMedium == null) {
            robotoMedium = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
        }
        return new TextStyle(robotoMedium, size, 0);
    }

    public static TextStyle italicSans(Context context, float size) {
        return new TextStyle(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC), size, 0);
    }

    /**
     * Looks the typeface up by family name and style.
     */
    public static TextStyle condensedRegular(Context context, float size) {
        return new TextStyle(Typeface.create("sans-serif-condensed", Typeface.NORMAL), size, 0);
    }

    public static TextStyle condensedBold(Context context, float size) {
        return new TextStyle(Typeface.create("sans-serif-condensed", Typeface.BOLD), size, 0);
    }

    public static TextStyle condensedItalic(Context context, float size) {
        return new TextStyle(Typeface.create("sans-serif-condensed", Typeface.ITALIC), size, 0);
    }

    /**
     * Cached like robotoMedium, with a separate Typeface from any loaded by HudTextStyles.
     */
    public static TextStyle pfdRegular(Context context, float size) {
        if (pfdRegular == null) {
            pfdRegular = Typeface.createFromAsset(context.getAssets(), "pfdintextcondpro-regular.ttf");
        }
        return new TextStyle(pfdRegular, size, 0);
    }
}
