/*
 * Identity-based index over tickets: it is told when a Share is added, removed, expired or
 * changed, answers lookups with Node results keyed by code, key, id, time, action, slot or member,
 * and adds, updates and removes tickets, members, flags and slots ahead of flush.
 */
package com.briroto.android.request;

import com.briroto.android.api.Alert;
import com.briroto.android.api.Destination;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Progress;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;

public interface TicketStore extends Identity {
    public void setListener(BrirotoSession session);

    public void onAdded(Share entry);

    public void onRemoved(Share entry);

    public void onExpired(Share entry);

    public void onChanged(Share entry);

    public Node findByKey(long code, String key);

    public Node findAt(long code, long ahead, long id);

    public Node findAction(long start_time, Progress action);

    public Node findSlot(long start_time, Alert slot);

    public Node findWith(long code, long ahead, String key, Node data);

    public Node findMember(long code, Destination member);

    /**
     * size reports a long, not an int.
     */
    public long size();

    public void clearAll();

    public void remove(long id);

    public void processInvite(Invite invite);

    public void addWithMember(Ticket ticket, String key, Destination member);

    public void addFlagged(Ticket ticket, boolean is_mine, boolean is_shared);

    public void addWithAction(Ticket ticket, int flags, long start_time, long expire_time, int state, Progress action);

    /**
     * insertTicket and the update and remove methods take a Share, while addTicket and the add
     * methods above take a Ticket.
     */
    public void insertTicket(Share ticket);

    public void updateMember(Share out, ParticipantSink entry);

    public void updateFlag(Share ticket, boolean is_shared);

    public void updateSlot(Share ticket, Alert slot);

    public void updateTicket(Share ticket, long updates, String parameter, Node payload);

    public void updateWith(Share ticket, Node entry);

    public void removeMember(Share out, ParticipantSink entry);

    public void removeTicket(Share ticket);

    public void flush();

    void addTicket(Ticket ticket);
}
