package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * A reference to a ticket, as an account's ticket list holds it (request.TicketProperties extends it).
 */
public interface TicketRef extends Peer
{
}
