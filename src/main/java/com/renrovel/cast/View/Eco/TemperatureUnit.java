/*
 * Converts a Celsius reading for display. Fahrenheit applies 9/5 plus 32 and truncates toward
 * zero, so -25 becomes -13; Celsius returns the value unchanged.
 */
package com.renrovel.cast.View.Eco;

public enum TemperatureUnit
{
    Celsius,
    Fahrenheit,
    ;

    public String getSymbol()
    {
        switch (this)
        {
            case Fahrenheit:
                return "°F";

            default:
                return "°C";
        }
    }

    public int convert(int current)
    {
        switch (this)
        {
            case Fahrenheit:
                return (int) (current * 9.0f / 5.0f + 32);

            default:
                return current;
        }


    }
}
