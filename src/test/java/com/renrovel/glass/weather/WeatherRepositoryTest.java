package com.renrovel.glass.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.renrovel.glass.common.settings.SettingsStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WeatherRepositoryTest
{
    @Test
    public void weatherForALocationIsParsedFromTheServiceAndKeptForWhenItFails() throws Exception
    {
        String[] answer = {"{\"weather\":[{\"\":800,\"icon\":\"01d\"}],\"main\":{\"temp\":21.5}}"};
        String[] query = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/weather", exchange ->
        {
            query[0] = exchange.getRequestURI().getQuery();
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
        try
        {
            Context context = RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("Weather.ServiceUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/weather").commit();
            WeatherRepository weather = new WeatherRepository(new SettingsStore(context));

            Pair<WeatherCondition, Float> result = weather.fetchWeather(50.1, 8.7);
            assertTrue(query[0].startsWith("lat=50.1&lon=8.7"));
            assertEquals(21.5f, result.second, 0);

            // An answer that is not the service's JSON gives back the last weather stored.
            answer[0] = "Service unavailable";
            Pair<WeatherCondition, Float> cached = new WeatherRepository(new SettingsStore(context)).fetchWeather(50.1, 8.7);
            assertEquals(21.5f, cached.second, 0);
            assertEquals(result.first, cached.first);
        }
        finally
        {
            server.stop(0);
        }
    }
}
