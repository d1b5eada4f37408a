/*
 * Formats dates and durations by passing a temporary native HWDateTime to native formatters, with
 * a format code from the UIDTFormat_* fields. The static block runs the native configure when the
 * class loads, before any formatter call. The Context stored by setContext is read by
 * isEnable12HourTimeFromObjC to report the device's 12/24-hour setting.
 */
package objc.HWCore.jni;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import objc.jnisupport.jni.JNIObject;

public class UIDateTime {
	private static Context context;

	public static void setContext(Context context) {
		UIDateTime.context = context;
	}

	/**
	 * Converts the date and passes its native pointer for this one call, then hands the wrapper to
	 * markAsFree; the pointer is not kept.
	 */
	public static String formatDate(Date date, int format) {
		HWDateTime nativeDate = HWDateTime.fromDate(date);
		long nativePtr        = JNIObject.getSafeNativePtr(nativeDate);
		String result         = getDescriptionForDate(nativePtr, format);
		JNIObject.markAsFree(nativeDate);

		return result;
	}

	/**
	 * Same borrow-then-free pattern as formatDate, using the duration formatter.
	 */
	public static String formatDuration(Date date, int format) {
		HWDateTime nativeDate = HWDateTime.fromDate(date);
		long nativePtr        = JNIObject.getSafeNativePtr(nativeDate);
		String result         = getDescriptionForDuration(nativePtr, format);
		JNIObject.markAsFree(nativeDate);

		return result;
	}

	private static native void configure();

	/**
	 * 
	 * @param nativePtr
	 * @param format
	 *        one of the UIDTFormat_* values
	 * @return null or formatted string
	 */
	private static native String getDescriptionForDate(long nativePtr, int format);

	/**
	 * 
	 * @param nativePtr
	 * @param format
	 *        one of the UIDTFormat_* values
	 * @return null or formatted string
	 */
	private static native String getDescriptionForDuration(long nativePtr, int format);

	/**
	 * Treats data as seconds since the epoch and renders it in the default time zone as a 17-digit
	 * yyyyMMddHHmmssSSS string.
	 */
	private static String getFormattedDateFromObjC(double data) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		sdf.setTimeZone(TimeZone.getDefault());
		Date dateNow = new Date((long) data * 1000);

		return sdf.format(dateNow);
	}

	/**
	 * Format codes for the native formatters; Java assigns none of them, so they start at 0.
	 */
	public static int UIDTFormat_YYYY;

	public static int UIDTFormat_ddmmYYYY_HHmm;
	public static int UIDTFormat_ddmmYYYY_smart;
	public static int UIDTFormat_ddmmYYYY_hard;

	public static int UIDTFormat_hms_autolenght_with_description;
	public static int UIDTFormat_hm_autolenght_with_description;
	public static int UIDTFormat_hm_smart;
	public static int UIDTFormat_HHmm_autolength_with_description;
	public static int UIDTFormat_HHmm;
	public static int UIDTFormat_HHmmssSSS;
	public static int UIDTFormat_HHmmssSSS_autolenght;
	public static int UIDTFormat_HHmm_12_or_24_hour_format;
	public static int UIDTFormat_HHmm_12_or_24_hour_format_without_description;
	public static int UIDTFormat_HHmm_12_or_24_hour_format_only_description;

	/**
	 * Inverts the system 24-hour setting for the Context stored by setContext.
	 */
	private static boolean isEnable12HourTimeFromObjC() {
		return !android.text.format.DateFormat.is24HourFormat(context);
	}

	static {
		UIDateTime.configure();
	}
}
