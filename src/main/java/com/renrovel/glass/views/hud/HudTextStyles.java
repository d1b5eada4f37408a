/*
 * Builds the fixed set of text styles used for drawing and exposes them as final fields set once
 * in the constructor. It loads custom typefaces from the app's assets and mixes them with system
 * sans-serif styles made by the TextStyle factory methods. Sizes are in design units, because
 * HudCanvas multiplies a style's size by its scale when drawing. It also carries a ColorPalette
 * instance, since that class's colors are instance fields.
 */
package com.renrovel.glass.views.hud;

import android.content.Context;
import android.graphics.Typeface;

public class HudTextStyles {

    public final ColorPalette palette = new ColorPalette();

    public final TextStyle bigNumber;
    public final TextStyle unitLabel;

    public final TextStyle hugeLcd;
    public final TextStyle largeLcd;

    public final TextStyle lcdSmall;
    public final TextStyle lcdMedium;
    public final TextStyle lcdCaption;

    public final TextStyle weatherIcon;
    public final TextStyle captionCondensed;

    public final TextStyle smallCondensedBold;
    public final TextStyle mediumCondensedBold;
    public final TextStyle italicSans32;
    public final TextStyle boldSans63;
    public final TextStyle boldSansHuge;

    public final TextStyle numeralXL;
    public final TextStyle numeralLarge;
    public final TextStyle mediumNumeral;
    public final TextStyle boldNumeral;
    public final TextStyle numeralSmall;
    public final TextStyle mediumHuge;
    public final TextStyle boldSansLarge;
    public final TextStyle sansLarge;
    public final TextStyle sansMedium;
    public final TextStyle boldSansSmall;
    public final TextStyle sansSmall;

    /**
     * Each createFromAsset call reads a font file from the assets. Typeface.createFromAsset throws
     * a RuntimeException if a file cannot be found, so building an instance fails if any one of
     * these fonts is missing.
     */
    public HudTextStyles(Context context) {

        final Typeface pfdRegularFace = Typeface.createFromAsset(context.getAssets(), "pfdintextcondpro-regular.ttf");

        final Typeface kizoFace = Typeface.createFromAsset(context.getAssets(), "Kizo-Medium.otf");
        final Typeface lcdFace = Typeface.createFromAsset(context.getAssets(), "lcd renrovel.ttf");
        final Typeface lcdCondensedFace = Typeface.createFromAsset(context.getAssets(), "lcd renrovel condesed.ttf");
        final Typeface weatherFace = Typeface.createFromAsset(context.getAssets(), "weathericons-regular-webfont.ttf");

        final Typeface pfdRegularFonton = Typeface.createFromAsset(context.getAssets(), "pfdintextcondpro-regular.ttf");
        final Typeface pfdMediumFonton = Typeface.createFromAsset(context.getAssets(), "pfdintextcondpro-medium.ttf");
        final Typeface pfdBoldFonton = Typeface.createFromAsset(context.getAssets(), "pfdintextcondpro-bold.ttf");

        bigNumber = new TextStyle(pfdRegularFace, 380, 0f);
        // This is the only style here with nonzero spacing. At -0.1, HudCanvas draws it glyph by
        // glyph with each advance shrunk by 10 percent.
        unitLabel = new TextStyle(kizoFace, 38, -0.1f);
        hugeLcd = new TextStyle(lcdCondensedFace, 280, 0);
        largeLcd = new TextStyle(lcdCondensedFace, 170, 0);

        lcdSmall = new TextStyle(lcdFace, 42, 0);
        lcdMedium = new TextStyle(lcdFace, 70, 0);
        lcdCaption = new TextStyle(lcdFace, 38, 0);
        weatherIcon = new TextStyle(weatherFace, 205, 0);

        // These styles use system font families through the TextStyle factories rather than asset
        // files.
        captionCondensed = TextStyle.condensedRegular(context, 25);
        smallCondensedBold = TextStyle.condensedBold(context, 20);
        mediumCondensedBold = TextStyle.condensedBold(context, 38);
        italicSans32 = TextStyle.italicSans(context, 32);
        boldSans63 = TextStyle.boldSans(context, 63);
        boldSansHuge = TextStyle.boldSans(context, 112);

        // The numeral styles share the same three weights of one font family. Only the size
        // changes from style to style.
        numeralXL = new TextStyle(pfdRegularFonton, 325, 0);
        numeralLarge = new TextStyle(pfdRegularFonton, 222, 0);
        mediumNumeral = new TextStyle(pfdMediumFonton, 82, 0);
        boldNumeral = new TextStyle(pfdBoldFonton, 60, 0);
        numeralSmall = new TextStyle(pfdRegularFonton, 42, 0);

        mediumHuge = new TextStyle(pfdMediumFonton, 340, 0);

        boldSansLarge = TextStyle.boldSans(context, 205);
        sansLarge = TextStyle.sansSerif(context, 84);
        sansMedium = TextStyle.sansSerif(context, 54);
        boldSansSmall = TextStyle.boldSans(context, 32);
        sansSmall = TextStyle.sansSerif(context, 22);
    }
}
