package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * A chat message as the API hands it out.
 */
public interface Chat extends Identity
{
}
