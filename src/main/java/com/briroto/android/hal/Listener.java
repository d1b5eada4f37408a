package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Called with the session once it becomes available.
 */
public interface Listener extends Common
{
	void onSession(Session session);
}
