// Stand-in for the native core library: answers objc.HWCore.jni.UIDateTime's natives under Robolectric: a date
// (read through getFormattedDateFromObjC in local time) or a duration (its seconds) as text in the given
// format, in 12 or 24 hours as isEnable12HourTimeFromObjC says.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.UIDateTime;

@Implements(UIDateTime.class)
public class ShadowUIDateTime {
    @Implementation protected static void configure() { Core.configure(UIDateTime.class); }

    private static boolean twelveHours() {
        try {
            return (Boolean) Core.fromObjC(UIDateTime.class, "isEnable12HourTimeFromObjC", new Class<?>[0]);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** yyyy, MM, dd, HH, mm, ss, SSS of a time in seconds. */
    private static String[] parts(double seconds) {
        String d = (String) Core.fromObjC(UIDateTime.class, "getFormattedDateFromObjC", new Class<?>[]{double.class}, seconds);
        return new String[]{d.substring(0, 4), d.substring(4, 6), d.substring(6, 8), d.substring(8, 10), d.substring(10, 12), d.substring(12, 14), d.substring(14, 17)};
    }

    private static String clock(String[] p, boolean hours, boolean description) {
        if (!twelveHours()) return hours ? p[3] + ":" + p[4] : "";
        int h = Integer.parseInt(p[3]);
        String time = (h % 12 == 0 ? 12 : h % 12) + ":" + p[4];
        String ampm = h < 12 ? "AM" : "PM";
        return hours ? description ? time + " " + ampm : time : ampm;
    }

    @Implementation
    protected static String getDescriptionForDate(long nativePtr, int format) {
        Double seconds = Core.get(nativePtr);
        if (seconds == null) return "";
        String[] p = parts(seconds);
        String day = p[2] + "." + p[1] + "." + p[0];
        if (format == UIDateTime.UIDTFormat_YYYY) return p[0];
        if (format == UIDateTime.UIDTFormat_ddmmYYYY_HHmm) return day + " " + p[3] + ":" + p[4];
        if (format == UIDateTime.UIDTFormat_ddmmYYYY_smart) {
            double now = System.currentTimeMillis() / 1000.0;
            String[] t = parts(now), y = parts(now - 86400);
            return day.equals(t[2] + "." + t[1] + "." + t[0]) ? "Today" : day.equals(y[2] + "." + y[1] + "." + y[0]) ? "Yesterday" : day;
        }
        if (format == UIDateTime.UIDTFormat_ddmmYYYY_hard) return day;
        if (format == UIDateTime.UIDTFormat_HHmmssSSS || format == UIDateTime.UIDTFormat_HHmmssSSS_autolenght) return p[3] + ":" + p[4] + ":" + p[5] + "." + p[6];
        if (format == UIDateTime.UIDTFormat_HHmm_12_or_24_hour_format) return clock(p, true, true);
        if (format == UIDateTime.UIDTFormat_HHmm_12_or_24_hour_format_without_description) return clock(p, true, false);
        if (format == UIDateTime.UIDTFormat_HHmm_12_or_24_hour_format_only_description) return clock(p, false, true);
        if (format == UIDateTime.UIDTFormat_HHmm) return p[3] + ":" + p[4];
        return getDescriptionForDuration(nativePtr, format);
    }

    @Implementation
    protected static String getDescriptionForDuration(long nativePtr, int format) {
        Double value = Core.get(nativePtr);
        if (value == null) return "";
        long total = Math.max(0, Math.round(value)), h = total / 3600, m = total % 3600 / 60, s = total % 60;
        if (format == UIDateTime.UIDTFormat_hms_autolenght_with_description)
            return (h > 0 ? h + " h " : "") + (h > 0 || m > 0 ? m + " min " : "") + s + " s";
        if (format == UIDateTime.UIDTFormat_hm_autolenght_with_description || format == UIDateTime.UIDTFormat_hm_smart)
            return h > 0 ? h + " h " + m + " min" : m + " min";
        if (format == UIDateTime.UIDTFormat_HHmm_autolength_with_description)
            return h > 0 ? String.format("%d:%02d h", h, m) : m + " min";
        if (format == UIDateTime.UIDTFormat_HHmmssSSS || format == UIDateTime.UIDTFormat_HHmmssSSS_autolenght) {
            long ms = Math.round(value * 1000) % 1000;
            String tail = String.format("%02d:%02d.%03d", m, s, ms);
            return h > 0 || format == UIDateTime.UIDTFormat_HHmmssSSS ? String.format("%02d:", h) + tail : tail;
        }
        return String.format("%02d:%02d", h, m);
    }
}
