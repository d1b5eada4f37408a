package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Hears of each message a source finds and of the latest timestamp it has seen.
 */
public interface EventListener extends Common
{
	void onTimestamp(Common source, long timestamp);
	void onMessage(boolean ok, long timestamp, String response, String customMessage);
}
