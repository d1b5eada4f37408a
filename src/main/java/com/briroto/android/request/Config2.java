/*
 * Holds shared runtime settings: a block of named numeric and boolean constants, one mutable API
 * path segment, and static getters that return fixed URL pieces through StringUtil.literal, plus a
 * platform check that asks DeviceInfo for the OS name. Nothing here keeps state between calls
 * except apiPathSegment.
 */
package com.briroto.android.request;

import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.Platform;
import com.briroto.android.hal.StringUtil;

/**
 * Runtime configuration settings.
 */
public class Config2
{
    //----------------------------------------------------------------------
    // Numbers
    //----------------------------------------------------------------------

    public static final int RETRY_LIMIT = 4;
    /**
     * Primitive static final constants like these are inlined into calling classes at compile
     * time, so a changed value only takes effect once those callers are recompiled.
     */
    public static final int FIRST_DAY = 1;
    public static final int LARGE_LIMIT = 256;
    public static final int REQUEST_TIMEOUT_MS = 10000;
    public static final long ONE_MINUTE_MS = 60000L;
    public static final long HALF_MINUTE_MS = 30000L;
    public static final int MAX_ITEMS = 150;
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int MILLIS_PER_SECOND = 1000;
    /**
     * Same value as ONE_HOUR_MS (3600 × 1000). Int millisecond constants stay in int arithmetic
     * when multiplied, so a product past 2147483647, such as ONE_HOUR_MS × 600, wraps around
     * unless one operand is widened to long first.
     */
    public static final int MILLIS_PER_HOUR = 3600000;
    public static final int TWO_MINUTES_MS = 120000;
    public static final int ONE_HOUR_MS = 3600000;
    public static final int FIVE_SECONDS_MS = 5000;
    public static final int POLL_INTERVAL_MS = 60000;
    /**
     * 2592000000 is 30 × 86400000, the same value as THIRTY_DAYS_MS. It needs the long type
     * because it exceeds the int maximum of 2147483647.
     */
    public static final long CACHE_TTL_MS = 2592000000L;
    public static final long FOUR_HOURS_MS = 14400000L;
    public static final boolean DEBUG_MODE = false;
    public static final int RETRY_DELAY_MS = 60000;
    public static final int MINUTE_MS = 60000;
    public static final int TWO_MINUTE_TIMEOUT_MS = 120000;
    public static final long TEN_MINUTES_MS = 600000L;
    public static final long ONE_WEEK_MS = 604800000L;
    public static final int SMALL_LIMIT = 128;
    public static final long ONE_DAY_MS = 86400000L;
    public static final long SMALL_LIMIT_LONG = 128L;
    public static final int LARGE_BUFFER_SIZE = 256;
    public static final int VERSION_MAJOR = 2;
    public static final int RETRY_COUNT = 3;
    public static final int TEN_SECONDS_MS = 10000;
    public static final long THIRTY_DAYS_MS = 2592000000L;
    public static final int MAX_BATCH_SIZE = 100;
    public static final int THUMBNAIL_SIZE = 80;
    public static final int ICON_SIZE = 120;
    public static final int MAX_RETRIES = 5;
    public static final int HOURS_DISPLAY = 12;
    public static final int SCREEN_WIDTH = 320;
    public static final int IMAGE_QUALITY = 80;
    public static final long THIRTY_SECONDS_MS = 30000L;
    public static final long TWO_SECONDS_MS = 2000L;
    public static final long FRAME_MS = 250L;
    public static final long SEVEN_DAYS_MS = 604800000L;
    public static final int BACKOFF_FACTOR = 2;
    public static final int MAX_RETRY_DELAY = 10;
    public static final int KEY_LENGTH = 16;
    public static final int MAX_DIMENSION_PX = 240;
    public static final boolean ENABLE_CACHE = true;
    public static final int DAYS_PER_WEEK = 7;
    public static final int HISTORY_DAYS = 7;
    public static final int MAX_UPLOAD_BYTES = 1048576;
    public static final long ZERO_DELAY = 0L;
    public static final long ZERO_OFFSET = 0L;
    public static final long FIFTEEN_SECONDS_MS = 15000L;
    public static final int CODE_LIMIT = 38;
    public static final int MAX_TEXT_LENGTH = 149;
    public static final int DEFAULT_MODE = 0;
    public static final int DEFAULT_PRIORITY = 0;
    public static final int DEFAULT_FLAGS = 0;
    public static final boolean ENABLE_LOGGING = true;
    public static final boolean SHOW_BADGE = true;
    public static final boolean ENABLE_DEBUG_LOG = false;
    public static final boolean STRICT_MODE = false;
    public static final boolean ENABLE_HISTORY = true;
    public static final long HOUR_TIMEOUT_MS = 3600000L;
    public static final long SIXTEEN_HOURS_MS = 57600000L;
    public static final long REFRESH_INTERVAL_MS = 600000L;
    public static final int BUFFER_SIZE = 16;
    public static final long TWO_DAYS_MS = 172800000L;
    /**
     * Int copy of FOUR_HOURS_MS. 14400000 still fits in an int, unlike the multi-day values
     * declared as long.
     */
    public static final int FOUR_HOURS_MS_INT = 14400000;
    public static final long TWO_DAYS_TTL_MS = 172800000L;
    public static final int SMALL_BUFFER_SIZE = 64;
    public static final int READ_TIMEOUT_MS = 28000;
    public static final int CONNECT_TIMEOUT_MS = 28000;
    public static final int SHORT_DELAY_MS = 2000;
    public static final long MAX_SYNC_ATTEMPTS = 3L;
    public static final int MAX_WIDTH_PX = 610;
    public static final int ICON_PADDING = 16;

    // Server side settings.
    public static String apiPathSegment = "api";

    public static String getSecureScheme()
    {
        return StringUtil.literal("https://");
    }

    /**
     * Plain-text counterpart of getSecureScheme, with the same "://" ending so a host can be
     * appended directly.
     */
    public static String getScheme()
    {
        return StringUtil.literal("http://");
    }

    public static String getApiVersionPath()
    {
        return StringUtil.literal("/v2/");
    }

    public static String getSnapshotHost()
    {
        return StringUtil.literal("snapshot.tracker.example");
    }

    public static String getPingPath()
    {
        return StringUtil.literal("ping");
    }

    /**
     * Uses a case-sensitive equals, so an OS name of "Android" counts as not Android. A null name
     * from DeviceInfo would throw NullPointerException here.
     */
    public static boolean isNotAndroid()
    {
        return !DeviceInfo.getOsName().equals("android");
    }

    // Upload server name.
    public static String getUploadUrl()
    {
        // Unlike the split pieces above, this is a complete URL with scheme and trailing slash, so
        // a path appended to it should not start with another slash.
        return StringUtil.literal("https://upload.tracker.example/");
    }
}
