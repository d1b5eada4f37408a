package com.briroto.android.hal;

import android.os.Build;

import java.util.UUID;

/**
 * Identifies this platform: the push vendor the device serves and ids unique to a caller.
 */
public class Ticket
{
    /**
     * "amazon" on Amazon devices, which take pushes through ADM; "google" elsewhere (GCM).
     */
    public static String getPlatformVendor()
    {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) ? "amazon" : "google";
    }

    /**
     * A new id on every call; it holds no comma, so it can prefix comma-separated ids.
     */
    public static String getUniqueId()
    {
        return UUID.randomUUID().toString();
    }
}
