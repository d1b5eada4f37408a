/*
 * Ticket manager fed by the session. TicketEntry objects are added, updated with flags and a
 * nested attribute map, refreshed and removed, and parsed entries are applied under a notify flag.
 * Active state, start, stop, refresh, sync and clear control it.
 */
package com.briroto.android.request;

import com.briroto.android.api.Attribute;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.TicketManager;
import com.briroto.android.hal.HashtableMap;

public interface TicketManagerSink extends TicketManager, TicketObserver
{
    void setRefreshTime(long time);

    void setSession(BrirotoSession session);

    void addTicket(TicketEntry ticket);

    void updateTicket(TicketEntry ticket, int flags,
            HashtableMap<Long, HashtableMap<String, Attribute>> attributes);

    void applyEntry(InviteParser.TicketParser entry, boolean notify);

    boolean containsTicket(Ticket ticket);

    boolean isTicketActive(Ticket ticket, long time);

    void setSyncTime(long time);

    void removeTicket(TicketEntry ticket);

    void refreshTicket(TicketEntry ticket);

    void setActive(boolean active);

    void start();

    void stop();

    void refresh();

    void sync();

    void clear();
}
