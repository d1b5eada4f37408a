package com.briroto.android.request;

import com.briroto.android.api.Ticket;

/**
 * The ticket of a received location request, as a Participant hands it to the request
 * notification and its reply intent.
 */
public interface RequestTicket extends Ticket
{
}
