/*
 * Declares a pairing, identified by an id, that carries a code and an Invite.
 */
package com.briroto.android.api;

import com.briroto.android.core.Identity;

public interface Pairing extends Identity
{
	String getCode();
	Invite getInvite();

    String getId();
}
