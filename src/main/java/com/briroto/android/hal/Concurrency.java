package com.briroto.android.hal;

/**
 * Thread helpers for the SDK's worker tasks.
 */
public final class Concurrency
{
	private Concurrency()
	{
	}

	/** Blocks the calling thread for the given number of milliseconds; an interrupt ends the wait early and stays set. */
	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
