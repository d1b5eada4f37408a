/*
 * Static helpers that turn trip numbers into short display strings: speeds and distances in the
 * metric or imperial system reported by UIGeo, durations as minutes or hours, clock times, and day
 * labels. Each method reads the current distance system or clock setting on every call and keeps
 * no state, so results follow a settings change at once. Numbers and unit labels come from
 * separate methods, so callers pair getSpeedUnitLabel with formatSpeedValue and
 * getDistanceUnitLabel with formatDistanceValue. The distance pair must get the same distance so
 * both take the same kilometre or metre branch. Texts come from the application's resources
 * through HCApplication.instance.
 */
package com.renrovel.offline.views.UITravelWidgets.Map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import objc.HWCore.jni.HWDateTime;
import objc.HWGeoCore.jni.HWGeo;
import objc.HWGeoCore.jni.UIGeo;

public class TravelFormatUtils {

    private TravelFormatUtils() {}

    public static String getSpeedUnitLabel(Context context) {
        return UIGeo.getCurrentDistanceSystem() == HWGeo.HWGeoDistanceSystemMetrical ?
                HCApplication.instance.getBaseContext().getResources().getString(R.string.Kilometers_in_hour_short) :
                HCApplication.instance.getBaseContext().getResources().getString(R.string.Miles_in_hour_short);
    }

    public static String formatSpeedValue(double speedKM) {
        // Input is km/h. The imperial branch multiplies by miles per kilometre before rounding, so
        // 100 km/h gives 62. Math.round rounds halves up.
        return UIGeo.getCurrentDistanceSystem() == HWGeo.HWGeoDistanceSystemMetrical ?
                String.valueOf(Math.round(speedKM)) :
                String.valueOf(Math.round(speedKM * 0.621371192d));
    }

    public static String getDistanceUnitLabel(Context context, double distanceM) {
        // Above 1000 m the kilometre label is used, and at 1000 m or less the metre label. In the
        // imperial system the label is miles at every distance. The 1000 threshold must match
        // formatDistanceValue.
        return UIGeo.getCurrentDistanceSystem() == HWGeo.HWGeoDistanceSystemMetrical ?
                distanceM > 1000 ? HCApplication.instance.getBaseContext().getResources().getString(R.string.Kilometers_short) :
                        HCApplication.instance.getBaseContext().getResources().getString(R.string.Meters_short) :
                HCApplication.instance.getBaseContext().getResources().getString(R.string.Miles_short);
    }

    public static String formatDistanceValue(double distanceM) {
        // A NaN distance shows as a placeholder instead of the text NaN.
        if (Double.isNaN(distanceM)) return "--";

        // Locale.ROOT keeps a dot as the decimal separator. For example, 1500 m gives 1.5 and 800
        // m gives 800. In imperial, 1500 m gives 0.9, since 1500 × 0.000621371 is about 0.93.
        return UIGeo.getCurrentDistanceSystem() == HWGeo.HWGeoDistanceSystemMetrical ?
                distanceM > 1000 ? String.format(Locale.ROOT, "%.1f", distanceM / 1000d) :
                        String.format(Locale.ROOT, "%.0f", distanceM) :
                String.format(Locale.ROOT, "%.1f", distanceM * 0.000621371);
    }

    @SuppressLint("DefaultLocale")
    public static String formatDuration(Context context, @Nullable HWDateTime duration) {
        if (duration == null) return "--";

        double timeIntervalSeconds = duration.getSeconds();

        // Under one hour, whole minutes are shown and the rest is cut off, so 125 s gives 2.
        if (timeIntervalSeconds < 60 * 60) {
            int value = (int)(timeIntervalSeconds / 60);
            return String.format(Locale.ROOT, "%d %s", value, HCApplication.instance.getBaseContext().getResources().getString(R.string.minutes_short));
        } else {
            // more than 10 hrs
            if (timeIntervalSeconds / 60d / 60d > 10) {
                // Over ten hours only whole hours are shown, so 40000 s, about 11.1 h, gives 11.
                // The cast applies to the seconds before the integer divisions.
                int value = (int)timeIntervalSeconds / 60 / 60;
                return String.format(Locale.ROOT,"%d %s", value, HCApplication.instance.getBaseContext().getResources().getString(R.string.hours_short));
            } else {
                // From one to ten hours inclusive, an exact number of hours shows hours alone. So
                // 7200 s gives 2, and 36000 s, exactly ten hours, also lands here because 10 is
                // not greater than 10.
                if ((int)(timeIntervalSeconds / 60) % 60 == 0) {
                    int value = (int)timeIntervalSeconds / 60 / 60;
                    return String.format(Locale.ROOT, "%d %s", value, HCApplication.instance.getBaseContext().getResources().getString(R.string.hours_short));
                } else {
                    // X hours Y minutes
                    int value1 = (int)(timeIntervalSeconds / 60d / 60d);
                    // Minutes are the remainder after whole hours, so 5400 s is 90 min and gives 1
                    // hour and 30 minutes. The %.0f format prints this float without decimals.
                    float value2 = (float)(int)(timeIntervalSeconds / 60) % 60f;
                    return String.format(Locale.ROOT, "%d %s %.0f %s", value1, HCApplication.instance.getBaseContext().getResources().getString(R.string.hours_short), value2, context.getResources().getString(R.string.minutes_super_short));
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public static String formatClockTime(Context context, @Nullable HWDateTime duration) {
        if (duration == null) return "--";

        // The hh field is the 12-hour clock, and this pattern has no AM/PM marker.
        final String timeFormat = DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm";
        // The seconds are read as time since the Unix epoch, and SimpleDateFormat renders them in
        // the device's default time zone.
        Date potentialDate = new Date((long) duration.getSeconds() * 1000L);
        return new SimpleDateFormat(timeFormat, Locale.ROOT).format(potentialDate);
    }

    public static String formatDateLabel(Context context, @Nullable HWDateTime date) {
        if (date == null) return "--";

        Date potentialDate = new Date((long) date.getSeconds() * 1000L);
        Calendar c = Calendar.getInstance();
        // After this call c is the current instant moved one calendar day ahead. A date later than
        // that instant gets day and month, so with now at 09:00, tomorrow at 10:00 already takes
        // that branch.
        c.add(Calendar.DATE, 1);
        // Today is checked first, so a date from today never reaches the day-and-month branch.
        if (DateUtils.isToday(potentialDate.getTime())) {
            return HCApplication.instance.getBaseContext().getResources().getString(R.string.today_title);
        } else if (potentialDate.after(c.getTime())){
            // After tomorrow.
            // Now return the format as "dd MMM"
            return String.format(Locale.ROOT,"%d %s", potentialDate.getDate(), HCApplication.instance.getBaseContext().getResources().getString(getMonthShortStringRes(potentialDate.getMonth())));
        }
        // Dates that are neither today nor after c fall through to this label.
        return HCApplication.instance.getBaseContext().getResources().getString(R.string.tomorrow_title);
    }

    /**
     * Maps the 0-based month from Date.getMonth to a short month string. Because getMonth yields 0
     * to 11, formatDateLabel never reaches the default 0.
     */
    private static int getMonthShortStringRes(int mon) {
        switch (mon) {
            case 0: return R.string.month_1_short;
            case 1: return R.string.month_2_short;
            case 2: return R.string.month_3_short;
            case 3: return R.string.month_4_short;
            case 4: return R.string.month_5_short;
            case 5: return R.string.month_6_short;
            case 6: return R.string.month_7_short;
            case 7: return R.string.month_8_short;
            case 8: return R.string.month_9_short;
            case 9: return R.string.month_10_short;
            case 10: return R.string.month_11_short;
            case 11: return R.string.month_12_short;
            default: return 0;
        }
    }

}
