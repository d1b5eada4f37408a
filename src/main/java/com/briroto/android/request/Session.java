package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Ticket;

/**
 * Reflects a session (consists of location with members)
 */
public interface Session extends Identity {
    /**
     * Gets the ticket id.
     * @return The ticket id.
     */
    String getTicketId();

    /**
     * Returns true if session is currently active.
     */
    boolean isActive();

    /**
     * Gets the expiration time.
     */
    long getExpiration();
    
    /**
     * Gets the name.
     */
    String getName();

    /**
     * Gets the owner of the session.
     */
    Invite getOwner();

    /**
     * Gets the members for this session.
     */
    Collection2<Invite> getMembers();

    /**
     * Gets the location for this session.
     */
    Ticket getLocation();

}
