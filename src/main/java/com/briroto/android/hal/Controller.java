package com.briroto.android.hal;

import com.briroto.android.api.Briroto;
import com.briroto.android.core.Common;

/**
 * The callback session is set before start.
 */
public interface Controller extends Common
{
	void start(Briroto session);
	void stop();
	void setActive(boolean active);
}
