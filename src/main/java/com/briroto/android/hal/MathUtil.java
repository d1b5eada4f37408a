package com.briroto.android.hal;

import java.security.SecureRandom;

/**
 * Random numbers for the SDK (WebSocket keys and masks).
 */
public final class MathUtil
{
	private static final SecureRandom RANDOM = new SecureRandom();

	private MathUtil()
	{
	}

	/** A value in [0, 1). */
	public static double random()
	{
		return RANDOM.nextDouble();
	}
}
