/*
 * A Container that exposes its CardEvent members, the first of them, removal and a visibility
 * flag.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;

public interface Channel extends Container {
	Collection2<CardEvent> getMembers();

	CardEvent getFirst();

	String remove();

	boolean isVisible();
}
