package com.briroto.android.hal;

import com.briroto.android.core.Entity;

/**
 * An entity with a display name and an id.
 */
public interface Identity extends Entity
{
	String getName();
	String getId();
	boolean isSameAs(Identity other);
}
