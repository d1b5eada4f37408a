/*
 * A NamedItem that also reports whether it is active and hands out an Invite.
 */
package com.briroto.android.api;

/**
     * @see ItemCollection
     */
public interface ActiveItem extends NamedItem {
	boolean isActive();

	Invite getTicket();
}
