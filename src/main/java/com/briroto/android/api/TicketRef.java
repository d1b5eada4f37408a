package com.briroto.android.api;


/**
 * A reference to a ticket, as an account's ticket list holds it (request.TicketProperties extends it).
 */
public interface TicketRef extends Identity, Peer
{
}
