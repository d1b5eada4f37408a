package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * The session's card groups.
 */
public interface GroupProvider extends Identity
{
	boolean hasActivity();
}
