package com.briroto.android.hal;

import com.briroto.android.core.Identity;

/**
 * Output target that takes text one write at a time.
 */
public interface TextSink extends Identity
{
	/** -------------------------------------------------------------------------------------------
	 * Writes text into this textSink.
	 * @param text	Text to write into this textSink.
	 */
	void write(String text);
}
