package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * A user as a card or share holds it; request.UserSink is its writable form.
 */
public interface User extends Identity
{
}
