package com.briroto.android.hal;

import android.content.Context;
import android.provider.Settings;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;

import java.util.UUID;

/**
 * Platform helpers the session uses: its name and type, ids, the clock and sleeping.
 */
public final class Platform
{
    /**
     * This platform's type code; the Android platform is type 1.
     */
    public static final int TYPE_ANDROID = 1;

    private Platform()
    {
    }

    public static String name()
    {
        return DeviceInfo.getPlatformName();
    }

    public static int platformType()
    {
        return TYPE_ANDROID;
    }

    public static long getTime()
    {
        return Clock.now();
    }

    public static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    public static String generateId()
    {
        return UUID.randomUUID().toString();
    }

    public static String getDeviceId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The SHA-256 of the value's UTF-8 bytes in hex, or null for a null value.
     */
    public static String hash(String value)
    {
        if (null == value)
        {
            return null;
        }
        try
        {
            return HashUtil.hash(value.getBytes("UTF-8"));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static Node getPlatformProperties()
    {
        Node properties = Builder.create(2);
        properties.put("platform", DeviceInfo.getPlatform());
        properties.put("os_name", DeviceInfo.getOsName());
        properties.put("os_version", DeviceInfo.getOsVersion());
        properties.put("device", DeviceInfo.getDeviceName());
        properties.put("locale", DeviceInfo.getLocale());
        properties.put("region", DeviceInfo.getRegion());
        return properties;
    }
}
