/*
 * Declares a token with a string value and a long expiry time.
 */
package com.briroto.android.api;

import com.briroto.android.core.Identity;

public interface Token extends Identity
{
	String getValue();
	long getExpireTime();
}
