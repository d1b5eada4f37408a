package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * The listener receives all open, data, close and error events.
 */
public interface Transport extends Common
{
	void open(String host, String port, boolean secure, TransportListener listener);
	void write(byte[] bytes);
	void disconnect();
}
