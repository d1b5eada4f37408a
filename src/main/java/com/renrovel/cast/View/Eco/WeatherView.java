/*
 * Hud view that draws a weather glyph and a temperature label on a transparent background.
 * setWheather stores the condition and a Celsius temperature and requests a redraw. onDrawScene
 * then draws the glyph centred at the origin, and the text, converted by the chosen unit, centred
 * at twice the icon size in pixels to the right.
 */
package com.renrovel.cast.View.Eco;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.glass.weather.WeatherCondition;
import com.renrovel.glass.views.base.HudView;
import com.renrovel.glass.views.hud.HudCanvas;
import com.renrovel.glass.views.hud.TextStyle;

public class WeatherView extends HudView
{
    /**
     * These values are shown until setWheather is first called: DAY_SNOW at -25, which reads
     * "-25°C" with the default unit.
     */
    private WeatherCondition        weather = WeatherCondition.DAY_SNOW;
    private int                     temperature = -25;
    private int                     iconSize    = 75;
    private TemperatureUnit         unit        = TemperatureUnit.Celsius;
    private final boolean           showUnit;

    public WeatherView(Context context)
    {
        super(context);
        showUnit = true;
        initView();
    }

    public WeatherView (Context context, boolean showUnit)
    {
        super(context);
        this.showUnit = showUnit;
        initView();
    }

    private void initView()
    {
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDrawScene(HudCanvas canvas)
    {
        // The font and both text styles are rebuilt on every frame, all sized from iconSize, which
        // is 75 sp.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "weathericons-regular-webfont.ttf");
        TextStyle iconsStyle = new TextStyle(tf, spToPixels(iconSize), 0.0f);
        TextStyle boldStyle  = TextStyle.boldSans(getContext(), spToPixels(iconSize));

        canvas.drawText(weather.getIconName(), 0.0f, 0.0f, Paint.Align.CENTER, iconsStyle, theme.white);
        canvas.drawText(getTemperatureText(), spToPixels(iconSize) * 2, 0.0f, Paint.Align.CENTER , boldStyle, theme.white);
    }

    private String getTemperatureText()
    {
        // With Fahrenheit and showUnit true, -25 gives "-13°F"; with showUnit false, two spaces
        // take the place of the symbol.
        return String.valueOf(unit.convert(temperature)) + ( showUnit ? unit.getSymbol() : "  ");
    }

    /**
     * There is no invalidate here, so a unit change appears only at the next redraw.
     */
    public void setTemperatureMeasure(TemperatureUnit temperatureMeasure)
    {
        this.unit = temperatureMeasure;
    }

    public void setWheather(WeatherCondition weather, int temperature)
    {
        this.weather        = weather;
        this.temperature    = temperature;
        invalidate();
    }

    private int spToPixels(float sp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                HCApplication.instance.getBaseContext().getResources().getDisplayMetrics());
    }
}
