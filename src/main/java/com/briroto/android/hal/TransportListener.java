package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * In onData, only the first size bytes of the buffer are valid.
 */
public interface TransportListener extends Common
{
	void onOpen(Transport transport);
	void onData(Transport transport, byte[] buffer, int size);
	void onClose(Transport transport);
	void onError(Transport transport);
}
