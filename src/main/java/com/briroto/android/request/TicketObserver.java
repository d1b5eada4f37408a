package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * Observes tickets; TicketManagerSink is one.
 */
public interface TicketObserver extends Identity
{
}
