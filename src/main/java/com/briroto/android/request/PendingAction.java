/*
 * Holds a key, an active flag, an expiry, a name, an owner and member invites, and exposes them
 * through the Session getters. getLocation builds a ticket from the key and adds the owner first,
 * then each member in order, as records. m_members must be non-null for that loop.
 */
package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Destination;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Ticket;

class PendingAction implements Session
{
    public PendingAction(String key, boolean active, long expire, String name, Invite owner, Collection2<Invite> members)
    {
        m_key = key;
        m_active = active;
        m_expire = expire;
        m_name = name;
        m_owner = owner;
        m_members = members;
    }

    @Override
    public String getTicketId()
    {
        return m_key;
    }

    @Override
    public boolean isActive()
    {
        return m_active;
    }

    @Override
    public long getExpiration()
    {
        return m_expire;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    @Override
    public Invite getOwner()
    {
        return m_owner;
    }

    @Override
    public Collection2<Invite> getMembers()
    {
        return m_members;
    }

    /**
     * Builds a ticket through ApiFactory.newMessage with type 0, the key and no destination. It
     * relies on the result being an InternalTicket for the casts below.
     */
    @Override
    public Ticket getLocation()
    {
        // Build a ticket from our data
        Ticket location = ApiFactory.newMessage(0, m_key, (Destination)null);

        // Copy invite data
        ((InternalTicket)location).addRecord(m_owner);
        int count = m_members.length();
        for (int i = 0; i < count; ++i)
        {
            ((InternalTicket)location).addRecord(m_members.at(i));
        }
        return location;
    }

    private String m_key;
    private boolean m_active;
    private long m_expire;
    private String m_name;
    private Invite m_owner;
    private Collection2<Invite> m_members;
}
