package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * The session's store of recent invites.
 */
public interface InviteProvider extends Identity
{
}
