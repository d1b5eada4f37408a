/*
 * Holds time-unit conversion factors and one shared pattern-based timestamp format;
 * SimpleDateFormat is not thread-safe, so concurrent use needs outside locking.
 */
package com.pellatec.geometry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeConstants {

    public static final long MILLIS_PER_SECOND = 1000;
    public static final long SECONDS_PER_MINUTE = 60;
    public static final long MINUTES_PER_HOUR = 60;

    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT);

}
