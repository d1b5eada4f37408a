package com.briroto.android.hal;

import java.text.Normalizer;

/**
 * Text normalization for matching names: accented letters lose their marks and case is folded,
 * so that "José" and "jose" compare equal.
 */
public final class TextUtil
{
	public static String normalize(String value)
	{
		String decomposed = Normalizer.normalize(value, Normalizer.Form.NFD);
		return decomposed.replaceAll("\\p{M}", "").toLowerCase();
	}
}
