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
        // The dropped link (the application starts one) no longer answers the HUD plugged in next.
        USBConnStatusManager usb = (USBConnStatusManager) clear(USBConnStatusManager.class, "sInstance");
        if (usb != null) usb.unRegistOnUSBConnStatusChangedListener();
    }

    private static Object clear(Class<?> owner, String name) throws Exception
    {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }
}
