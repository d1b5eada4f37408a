package com.briroto.android.api;

import com.briroto.android.core.Collection2;

public interface Channel extends Container {
	/**
	 * Holds members; getFirst returns one member directly.
	 */
	Collection2<Member> getMembers();

	Member getFirst();

	String remove();

	boolean isVisible();
}
