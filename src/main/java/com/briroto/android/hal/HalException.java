package com.briroto.android.hal;

/**
 * Unchecked, so callers are not forced to declare it.
 */
public class HalException extends RuntimeException
{
	private static final long serialVersionUID = -4778020858043588633L;

	public HalException(String message)
	{
		super(message);
	}

	public HalException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
