package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * The event is a long bit value, so separate events can be combined in one value.
 */
public interface EventListener extends Common
{
	void onEvent(Common obj, long event);
	void onResult(boolean ok, long event, String response, String customMessage);
}
