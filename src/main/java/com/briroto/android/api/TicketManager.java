package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * The tickets of a session; request.TicketManagerSink is its writable form.
 */
public interface TicketManager extends Identity
{
}
