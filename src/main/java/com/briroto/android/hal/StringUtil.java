package com.briroto.android.hal;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * String and byte helpers of the SDK. literal and staticString hand the SDK's string constants
 * through unchanged.
 */
public final class StringUtil
{
	private StringUtil()
	{
	}

	public static String literal(String value)
	{
		return value;
	}

	public static String staticString(String value)
	{
		return value;
	}

	public static boolean isEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	public static boolean isBlank(String value)
	{
		return value == null || value.trim().length() == 0;
	}

	public static String empty()
	{
		return "";
	}

	public static boolean isEqual(String a, String b)
	{
		return (a == null) ? (b == null) : a.equals(b);
	}

	/** Null-safe and trimmed, so names compare and sort without null checks. */
	public static String normalize(String value)
	{
		return (value == null) ? "" : value.trim();
	}

	public static boolean contains(String value, String part)
	{
		return (value != null) && value.contains(part);
	}

	/** The tokens between separators, empty ones included. */
	public static VectorList<String> split(String value, String separator)
	{
		VectorList<String> parts = new VectorList<String>();
		int start = 0;
		for (int end = value.indexOf(separator); end >= 0; end = value.indexOf(separator, start))
		{
			parts.addElement(value.substring(start, end));
			start = end + separator.length();
		}
		parts.addElement(value.substring(start));
		return parts;
	}

	/** A phone number as SMS takes it: the separators a user types are dropped. */
	public static String formatAddress(String number)
	{
		return PhoneNumberUtils.stripSeparators(number);
	}

	/** Hours, minutes and seconds (H:MM:SS or MM:SS); without seconds, whole minutes (H:MM). */
	public static String formatDuration(Context context, long millis, boolean withSeconds)
	{
		long seconds = Math.max(0L, millis) / 1000L;
		return withSeconds ? DateUtils.formatElapsedTime(seconds) : String.format(Locale.US, "%d:%02d", seconds / 3600L, (seconds / 60L) % 60L);
	}

	public static void unsupported()
	{
		throw new UnsupportedOperationException();
	}

	public static <T> List<T> emptyIfNull(List<T> list)
	{
		return (list == null) ? Collections.<T>emptyList() : list;
	}

	public static <T> Iterable<T> iterate(Iterable<T> items)
	{
		return (items == null) ? Collections.<T>emptyList() : items;
	}

	public static String substring(String value, int begin, int end)
	{
		return value.substring(begin, end);
	}

	public static String substring(String value, int begin)
	{
		return value.substring(begin);
	}

	/** Hands an object on under the type its caller expects. */
	public static <T> T wrapThis(T value)
	{
		return value;
	}

	/** The name most callers give wrapThis. */
	public static <T> T wrap(T value)
	{
		return wrapThis(value);
	}

	public static String fromInt(int value)
	{
		return String.valueOf(value);
	}

	public static String fromLong(long value)
	{
		return String.valueOf(value);
	}

	/** Encodes a value for a URL query (UTF-8, spaces as '+'). */
	public static String urlEncode(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static int floatToIntBits(float value)
	{
		return Float.floatToIntBits(value);
	}

	public static long doubleToLongBits(double value)
	{
		return Double.doubleToLongBits(value);
	}

	public static long parseLong(String text)
	{
		return Long.parseLong(text.trim());
	}

	public static int parseInt(String text)
	{
		return Integer.parseInt(text.trim());
	}

	public static double parseDouble(String text)
	{
		return Double.parseDouble(text.trim());
	}

	public static byte[] toBytes(String value)
	{
		return value.getBytes(StandardCharsets.UTF_8);
	}

	public static void copyBytes(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length)
	{
		System.arraycopy(src, srcOffset, dst, dstOffset, length);
	}

	/**
	 * Escapes a string for a JSON string literal (without the surrounding quotes).
	 */
	public static String escape(String value)
	{
		if (value == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 8);
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				default:
					if (c < 0x20)
					{
						sb.append(String.format("\\u%04x", (int) c));
					}
					else
					{
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	/** The value, or "" for null, so it can be logged or appended without a null check. */
	public static String nonNull(String value)
	{
		return (value == null) ? "" : value;
	}

	/** Decodes a URL query piece (UTF-8, '+' as a space): the reverse of urlEncode. */
	public static String decode(String value)
	{
		try
		{
			return URLDecoder.decode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The characters from begin up to end, or up to the value's end when it is shorter. */
	public static String truncate(String value, int begin, int end)
	{
		if (value == null)
		{
			return null;
		}
		return value.substring(Math.min(begin, value.length()), Math.min(end, value.length()));
	}

	/**
	 * The value with exactly the given number of decimals, rounded, with a '.' separator whatever
	 * the device locale.
	 */
	public static String toString(double value, int decimals)
	{
		return String.format(Locale.US, "%." + decimals + "f", value);
	}

	/** Collapses doubled slashes after the scheme's "://", e.g. "https://a.b//v2/" to "https://a.b/v2/". */
	public static String normalizePath(String url)
	{
		int scheme = url.indexOf("://");
		int start = (scheme < 0) ? 0 : scheme + 3;
		return url.substring(0, start) + url.substring(start).replaceAll("/{2,}", "/");
	}
}
