package com.briroto.android.hal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * What the SDK reports about the device, the OS, the app and this run of it, for logs,
 * diagnostics and requests.
 */
public final class DeviceInfo
{
    /** Made once per process; it holds no '_', since request ids are split on it. */
    private static final String RUNTIME_ID = UUID.randomUUID().toString();

    private DeviceInfo()
    {
    }

    public static String getPlatform()
    {
        return "android";
    }

    public static String getPlatformName()
    {
        return getPlatform();
    }

    public static String getOsName()
    {
        return "Android";
    }

    public static String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceMaker()
    {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel()
    {
        return Build.MODEL;
    }

    public static String getDeviceName()
    {
        return getDeviceMaker() + " " + getDeviceModel();
    }

    /**
     * The same for every app on this device (the build fingerprint), so apps can match what
     * they derive from it.
     */
    public static String getId()
    {
        return Build.FINGERPRINT;
    }

    public static String getRuntimeId()
    {
        return RUNTIME_ID;
    }

    /**
     * The push service this device takes tokens from, as hal.Ticket names the vendor.
     */
    public static String getPushService()
    {
        return Ticket.getPlatformVendor();
    }

    public static String getLogTag()
    {
        return "Briroto";
    }

    public static String getLocale()
    {
        return Locale.getDefault().getLanguage();
    }

    public static String getRegion()
    {
        return Locale.getDefault().getCountry();
    }

    /** Seconds east of GMT, now. */
    public static long getTimeZoneOffset()
    {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /** Time of day for log lines, e.g. 14:03:07.250. */
    public static String formatTime(long millis)
    {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }

    /** A compact timestamp with no separators, e.g. 20261214140307. */
    public static String formatTimestamp(long millis)
    {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
    }

    public static String getAppName(Context context)
    {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getAppVersion(Context context)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static String getAppId(Context context)
    {
        return context.getPackageName();
    }

    /**
     * Only the start of the key is shown, as the diagnostics report does: the first six
     * characters followed by "...". A null key gives an empty string.
     */
    public static String formatApiKey(String key)
    {
        if (null == key)
        {
            return "";
        }
        return ((key.length() > 6) ? key.substring(0, 6) : key) + "...";
    }
}
