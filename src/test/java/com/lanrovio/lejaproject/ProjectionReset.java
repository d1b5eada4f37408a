package com.lanrovio.lejaproject;

import com.lanrovio.lejaproject.usbline.USBConnStatusManager;

import java.lang.reflect.Field;

/**
 * Drops the projection singletons between tests, since each test runs with a new Application.
 */
public class ProjectionReset
{
    public static void reset() throws Exception
    {
        clear(LejaProjectManager.class, "mlejaProject");
        clear(USBConnStatusManager.class, "sInstance");
    }

    private static void clear(Class<?> owner, String name) throws Exception
    {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
