package com.renrovel.glass.weather;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.renrovel.glass.core.util.callback.ResultCallback;

public interface WeatherSource
{
    /**
     * Fetches weather for the location given.
     *
     * @param latitude  the latitude of the location to get weather for
     * @param longitude the longitude of the location to get weather
     * @return pair of weather type and temperature
     */
    Pair<WeatherCondition, Float> fetchWeather(double latitude, double longitude);

    /**
     * Fetches weather for the location given, resulting in callback.
     *
     * @param latitude  the latitude of the location to get weather for
     * @param longitude the longitude of the location to get weather
     * @param callback  callback to deliver the resulting weather to
     */
    void fetchWeatherAsync(double latitude, double longitude,
                           ResultCallback<Pair<WeatherCondition, Float>> callback);

    /**
     * Returns current cached weather info.
     *
     * @return  weather info
     */
    @NonNull
    Pair<WeatherCondition, Float> getWeather();

    /**
     * Returns the location of the last weather request, value array containing latitude and
     * longitude, in this order.
     *
     * @return  location of the last weather request
     */
    double[] getLocation();
}
