package com.briroto.android.hal;

import com.briroto.android.core.Identity;

/**
 * Receives the location engines that serve it.
 */
public interface ListenerRegistry extends Identity
{
	/** -------------------------------------------------------------------------------------------
	 * Registers the given location engine with this registry.
	 */
	void register(LocationEngine engine);
}
