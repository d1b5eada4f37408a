/*
 * Identity told when a Ticket is added or removed together with its Invite, and asked to refresh.
 */
package com.briroto.android.request;

import com.briroto.android.api.Invite;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Identity;

public interface TicketEvents extends Identity {
    public void onAdded(Ticket ticket, Invite invite);

    public void onRemoved(Ticket ticket, Invite invite);

    public void onRefresh();
}
