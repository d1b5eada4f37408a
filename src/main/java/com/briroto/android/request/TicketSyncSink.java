package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * The ticket sync of a session, as BrirotoSession.getTicketSyncSink returns it.
 */
public interface TicketSyncSink extends Identity
{
}
