/*
 * Mutable side of an account. Setters cover its identity, label, channel and start and end times,
 * with paired add and remove calls for messages, tickets and shares. It links to a session, and
 * fire takes a source, type, reason and info in the same order that CommonSink passes to each
 * listener's onEvent.
 */
package com.briroto.android.request;

import com.briroto.android.api.Account;

public interface AccountSink extends Account
{
    void setSession(BrirotoSession session);

    void setId(String id);

    void addMessage(MessageSink profile);

    void setName(String name);

    void setLabel(String label);

    void setStartTime(long startTime);

    void setSubtitle(String value);

    void setChannel(int channel);

    void removeMessage(MessageSink profile);

    void addTicket(TicketBuilder ticket);

    void setEndTime(long endTime);

    void addShare(ShareSink sink);

    BrirotoSession getSession();

    void clear();

    void removeTicket(TicketBuilder ticket);

    void removeShare(ShareSink sink);

    String getId();

    void fire(com.briroto.android.api.Briroto source, int type, int reason, Object info);

    String getLabel();
}
