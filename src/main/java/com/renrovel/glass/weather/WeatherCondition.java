/*
 * Lists the weather conditions the app can show, each holding an icon name, with two lookups: one
 * by ordinal position and one by icon name.
 */
package com.renrovel.glass.weather;

public enum WeatherCondition
{
    DAY_CLOUDY_GUSTS(""),
    DAY_FOG(""),
    DAY_HAIL(""),
    DAY_HAZE(""),
    DAY_LIGHT_WIND(""),
    DAY_LIGHTNING(""),
    DAY_RAIN(""),
    DAY_RAIN_MIX(""),
    DAY_SHOWERS(""),
    DAY_SLEET(""),
    DAY_SNOW(""),
    DAY_SPRINKLE(""),
    DAY_STORM_SHOWERS(""),
    DAY_SUNNY(""),
    DAY_SUNNY_OVERCAST(""),
    DAY_THUNDERSTORM(""),
    DUST(""),
    HOT(""),
    HURRICANE(""),
    NIGHT_ALT_CLOUDY(""),
    NIGHT_ALT_CLOUDY_GUSTS(""),
    NIGHT_ALT_HAIL(""),
    NIGHT_ALT_LIGHTNING(""),
    NIGHT_ALT_RAIN(""),
    NIGHT_ALT_RAIN_MIX(""),
    NIGHT_ALT_SHOWERS(""),
    NIGHT_ALT_SLEET(""),
    NIGHT_ALT_SNOW(""),
    NIGHT_ALT_SPRINKLE(""),
    NIGHT_ALT_STORM_SHOWERS(""),
    NIGHT_ALT_THUNDERSTORM(""),
    NIGHT_CLEAR(""),
    NIGHT_FOG(""),
    NIGHT_STORM_SHOWERS(""),
    SMOKE(""),
    SNOWFLAKE_COLD(""),
    STRONG_WIND(""),
    TORNADO(""),
    WINDY("");

    /**
     * Set once by the constructor and never reassigned, although the field is neither final nor
     * private.
     */
    String iconName;

    WeatherCondition(String iconName) {
        this.iconName = iconName;
    }

    public String getIconName() {
        return iconName;
    }

    /**
     * Linear scan over values(); it returns null for any ordinal outside 0 to 38, for example -1
     * or 39, so callers must handle null.
     */
    public static WeatherCondition fromOrdinal(int ordinal) {
        for (WeatherCondition condition : values()) {
            if (condition.ordinal() == ordinal) {
                return condition;
            }
        }
        return null;
    }

    /**
     * The comparison ignores case and the first match in declaration order wins, so duplicate
     * names resolve to the earliest constant. An unmatched or null name returns DAY_SUNNY rather
     * than null.
     */
    public static WeatherCondition fromIconName(String iconName) {
        for (WeatherCondition condition : values()) {
            if (condition.iconName.equalsIgnoreCase(iconName)) {
                return condition;
            }
        }
        return DAY_SUNNY;
    }
}
