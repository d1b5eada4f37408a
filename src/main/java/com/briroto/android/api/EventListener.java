package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * Each callback receives the Briroto instance, an int event, an int code and an untyped parameter.
 */
public interface EventListener extends Identity
{
	public void onEvent(Briroto briroto, int e, int code, Object param);
}
