package com.briroto.android.request;

import com.briroto.android.api.TicketRef;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Message3;

/**
 * Builds a group of tickets and members on top of Message3.
 */
public interface TicketBuilder extends Message3
{

    /**
     * Adds a member to this group.
     * @param invite The member to add.
     */
    void addMember(Invite invite);

    /**
     * Adds a ticket to the group.
     * @param ticketId The ticket to add.
     */
    void addTicket(TicketRef ticketId);

    /**
     * Removes a ticket from the group.
     * @param ticketId The ticket to remove.
     */
    void removeTicket(TicketRef ticketId);

    /**
     * Sets the expiration time.
     * @param value New expiration time.
     */
    void setExpires(long value);

    /**
     * Sets a label for this group.
     * @param value New label.
     */
    void setLabel(String value);

    /**
     * Sets the creation time.
     * @param value
     */
    void setCreated(long value);

    /**
     * Sets the key.
     * @param value
     */
    void setKey(String value);
}
