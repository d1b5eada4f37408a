package com.briroto.android.sync;

import com.briroto.android.hal.StringUtil;

public class Constants
{

    /**
     * Time related constants
     */
    public static final int HOURS_PER_DAY = 24;
    public static final int BITS_PER_INT = 32;
    /**
     * This value is 86,400,000, which still fits in an int. About 24 days in milliseconds would
     * overflow an int.
     */
    public static final int MS_PER_DAY = HOURS_PER_DAY * 3600 * 1000;
    public static final int MS_PER_HOUR = 3600 * 1000;
    public static final int MS_PER_MINUTE = 60 * 1000;
    public static final int DAY_MS_ALT = HOURS_PER_DAY * 3600 * 1000;
    public static final int DAY_MS_ALT2 = HOURS_PER_DAY * 3600 * 1000;
    /**
     * This value is 172,800,000 ms, still within the int range.
     */
    public static final int TWO_DAYS_MS = 2 * HOURS_PER_DAY * 3600 * 1000;
    public static final int FIVE_MINUTES_MS = 5 * 60 * 1000;

    public static final int HALF_HOUR_MS = 30 * 60 * 1000;
    public static final int HALF_HOUR_MS_2 = 30 * 60 * 1000;
    public static final int HALF_HOUR_MS_3 = 30 * 60 * 1000;
    public static final int HALF_HOUR_MS_4 = 30 * 60 * 1000;
    public static final int HALF_HOUR_MS_5 = 30 * 60 * 1000;
    public static final int HALF_HOUR_MS_6 = 30 * 60 * 1000;

    public static final int STATUS_MASK = 0xf0001;
    public static final int PROTOCOL_MASK = 0xf0001;

    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    /**
     * Returns current protocol version string
     */
    public static String getProtocolVersion()
    {
        // getProtocolVersionNumber parses this string, so it has to stay a valid decimal.
        return StringUtil.staticString("1.6");
    }

    /**
     * Returns current protocol version as double
     */
    public static double getProtocolVersionNumber()
    {
        return StringUtil.parseDouble(getProtocolVersion());
    }

    /**
     * Returns current API version string
     */
    public static String getApiVersion()
    {
        return StringUtil.staticString("1.6");
    }

    /**
     * Returns current API version as double
     */
    public static double getApiVersionNumber()
    {
        return StringUtil.parseDouble(getApiVersion());
    }

    /**
     * Error string to use when reporting an invalid arguments error.
     */
    public static String getInvalidArgumentsError()
    {
        return StringUtil.staticString("invalid_arguments");
    }

    /**
     * Error string to use when reporting an invalid version error.
     */
    public static String getInvalidVersionError()
    {
        return StringUtil.staticString("invalid_version");
    }

    /**
     * Error string to use when reporting an unsupported version error.
     */
    public static String getVersionNotSupportedError()
    {
        return StringUtil.staticString("version_not_supported");
    }

    /**
     * Get the format for a long code
     */
    public static String getCodeFormat()
    {
        // Each X is one character of a code, giving a 12-character long code and a 6-character
        // short code, with dashes separating the groups.
        return StringUtil.staticString("XXXX-XXXX-XXXX");
    }

    /**
     * Get the format for a short code
     */
    public static String getShortCodeFormat()
    {
        return StringUtil.staticString("XXX-XXX");
    }
}
