package com.briroto.android.request;

import com.briroto.android.api.Invite;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Node;
import com.briroto.android.api.Payload;
import com.briroto.android.api.ReceivedInvite;

/**
 * Received invite seen as a member entry. It has identifying fields, rank, selection, a Payload, a
 * threshold and a transition, plus an ETA ticket set as a Ticket and readable by id. Node
 * serialization runs through writeTo with options and readFrom.
 */
public interface MemberSink extends ReceivedInvite
{
    String getName();

    void setTicket(Ticket ticket);

    String getId();

    int getRank();

    Payload getTmc();

    boolean isSelected();

    Ticket getEtaTicket();

    long getThreshold();

    int getTransition();

    String getEtaTicketId();

    void setEtaTicket(Ticket ticket);

    void writeTo(Node dst, int options);

    void readFrom(Node src);
}
