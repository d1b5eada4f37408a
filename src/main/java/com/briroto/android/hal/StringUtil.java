package com.briroto.android.hal;

import java.nio.charset.StandardCharsets;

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

	public static boolean isEqual(String a, String b)
	{
		return (a == null) ? (b == null) : a.equals(b);
	}

	/** Null-safe and trimmed, so names compare and sort without null checks. */
	public static String normalize(String value)
	{
		return (value == null) ? "" : value.trim();
	}

	public static String substring(String value, int begin, int end)
	{
		return value.substring(begin, end);
	}

	/** Hands an object on under the type its caller expects. */
	public static <T> T wrapThis(T value)
	{
		return value;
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
}
