package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * A session's ticket history (request.HistorySink is its mutable side).
 */
public interface History extends Identity
{
}
