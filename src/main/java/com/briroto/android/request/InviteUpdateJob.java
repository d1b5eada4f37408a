package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Location;
import com.briroto.android.api.Alert;
import com.briroto.android.api.Destination;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Progress;
import com.briroto.android.api.RosterEntry;
import com.briroto.android.hal.HashtableMap;

class InviteUpdateJob extends InviteRequest2
{
    public InviteUpdateJob(
        BrirotoSession session,
        TicketGroup owner,
        Ticket ticket,
        boolean repeat)
    {
        // Initialize
        super(session, ticket.getId(), null, 0, null);

        // Copy member variables
        m_group = owner;
        m_ticket = ticket;
        unlimited = repeat;

        // This job makes a next request
        nextToken = m_ticket.getNextToken();
    }

    @Override
    public boolean canQueue()
    {
        // Update jobs run right away and are never queued.
        return false;
    }

    @Override
    protected boolean applyTicketInvite()
    {
        // Grab temp fields
        TicketGroup contact = parser.inviteParser.history;
        Ticket ticket = parser.inviteParser.trail;

        // Grab timestamp from session for local timer refresh
        long timestamp = m_session.getCurrentTime();

        // The update is dropped, yet still reported as success, when the group has no arrival
        // state or the ticket has no listener.
        if ((null == m_group.getSession()) || (null == m_ticket.getListener()))
        {
            return true;
        }

        // Merge ticket group
        m_group.mergeWith(contact, m_session);

        // Update everything based on current update values
        int mask = 0;
        // The "next" value from the response is stored on the live ticket; the constructor reads
        // it as the next request's token.
        m_ticket.setExpire(ticket.getNextToken());

        // Has start time changed?
        long update = ticket.getStart();
        if ((0 != update) && (m_ticket.getStart() != update))
        {
            m_ticket.setStart(update);
            mask |= 16;
        }

        // Has complete timestamp changed?
        update = ticket.getEndTime();
        if ((0 != update) && (m_ticket.getEndTime() != update))
        {
            m_ticket.setEnabledAt(update, true);
            mask |= 0x10;
        }

        // Has message changed?
        String message = ticket.getMessage();
        if (parser.inviteParser.hasMessage || (null != message))
        {
            m_ticket.setName(message);
            mask |= 0x20;
        }

        // Has destination changed?
        Destination place = ticket.getDestinationLocation();
        if (parser.inviteParser.hasDestination || (null != place))
        {
            m_ticket.setDest(place);
            mask |= 0x40;
        }

        // Has app changed?
        UserProfile app = ticket.getAppInfo();
        if (parser.inviteParser.hasApp || (null != app))
        {
            m_ticket.setAppInfo(app);
            mask |= 0x1000000;
        }

        // Has ETA changed?
        if (parser.inviteParser.hasEta)
        {
            // Clear out ETA and progress
            m_ticket.setTimes(0, 0);
            m_ticket.setProgress(null);
            mask |= 0x100;
            mask |= 0x200;
        }
        else
        {
            // Has ETA changed?
            long create = ticket.getEta();
            long expire = ticket.getCreateTime();
            if ((0 != create) && (0 != expire))
            {
                m_ticket.setTimes(expire, create);
                mask |= 0x100;
            }

            // Has progress changed?
            Progress progress = ticket.getProgress();
            if (null != progress)
            {
                m_ticket.setProgress(progress);
                mask |= 0x200;
            }
        }

        // Has travel mode changed?
        Alert mode = ticket.getTravelMode();
        if (parser.inviteParser.hasTravelMode || (null != mode))
        {
            m_ticket.setSlot(mode);
            mask |= 0x400;
        }

        // Update track
        RecordList newTrack = (RecordList)ticket.getTrack();
        int count = newTrack.getCount();
        if (count > 0)
        {
            // Grab existing track
            RecordList track = (RecordList)m_ticket.getTrack();

            // If update should wipe clean
            if (parser.inviteParser.isProperties)
            {
                // Clean swap
                track.setRecords(newTrack.getRecords());
                track.removeRecords(null);
            }
            else
            {
                // Check range of existing
                track.checkRange(timestamp, false, m_session.getSessionStateImpl().getIdleTimeout());

                // Remember this so we can add it to the new list as well
                Location last = (track.getCount() > 0) ? track.getRecords().getLast() : null;

                // Add new locations
                track.addWithId(newTrack, newTrack.getRecords().getLast().getTime());

                // Put the previous last location back in front of the pending list
                if (null != last)
                {
                    track.getPending().addFirst(last);
                }
            }

            // Make sure group has the most recent location
            if (track.getCount() > 0)
            {
                m_group.setRecord(track.getRecords().getLast());
            }

            // Mark that trail was updated
            mask |= 0x80;
        }

        // If there are any participants in the new ticket
        count = parser.inviteParser.entries.size();
        if (count > 0)
        {
            // Add each item; a visibility item activates the ticket
            for (int ii=0; ii<count; ++ii)
            {
                RosterEntry entry = parser.inviteParser.entries.elementAt(ii);
                m_ticket.addItem(entry);
                // Any participant item named "visibility" activates the ticket.
                if (entry.getName().equals("visibility"))
                {
                    m_ticket.activate();
                }
            }

            // Wrap the new items for the event
            MemberGroup members = new MemberGroup(m_ticket, parser.inviteParser.entries);

            // And send out an event that ticket's participants have been updated
            m_ticket.fireEvent(m_session, 4, 4194304, members);
        }

        count = parser.inviteParser.metaEntries.size();
        if (parser.inviteParser.metaEntries.size() > 0)
        {
            for (int ii=0; ii<count; ++ii)
            {
                RosterEntry entry = parser.inviteParser.metaEntries.elementAt(ii);
                m_ticket.setLabel(entry.getTime(), entry.getName());
            }

            // Wrap the new items for the event
            MemberGroup members = new MemberGroup(m_ticket, parser.inviteParser.metaEntries);

            // And send out an event that ticket's participants have been updated
            m_ticket.fireEvent(m_session, 4, 8388608, members);
        }

        // Properties update: compare existing and new recipients
        if (parser.inviteParser.isProperties)
        {
            Collection2<Invite> oldReceipients = m_ticket.getInvites();
            int oldCount = oldReceipients.length();
            Collection2<Invite> newRecipients = ticket.getInvites();
            int newCount = newRecipients.length();
            if (oldCount > 0)
            {
                if (newCount > 0)
                {
                    // Add all existing recipients to a lookup table
                    HashtableMap addRecipients = new HashtableMap();
                    for (int ii=0; ii<oldCount; ++ii)
                    {
                        Invite item = oldReceipients.at(ii);
                        addRecipients.put(item.getCode(), item);
                    }

                    // Check each new recipient against it
                    for (int ii=0; ii<newCount; ++ii)
                    {
                        // Already known
                        String recipientKey = newRecipients.at(ii).getCode();
                        if (addRecipients.containsKey(recipientKey))
                        {
                            addRecipients.remove(recipientKey);
                        }
                        // Not known yet
                        else
                        {
                            mask |= 0x2000;
                        }
                    }

                    // Some existing recipients are missing from the new list
                    if (addRecipients.size() > 0)
                    {
                        mask |= 0x8000;
                    }
                }
                else
                {
                    mask |= 0x8000;
                }
            }
            else if (newCount > 0)
            {
                mask |= 0x2000;
            }

            m_ticket.cancel();
        }

        // If there are any recipients in the list
        Collection2<Invite> newRecipients = ticket.getInvites();
        int newCount = newRecipients.length();
        if (newCount > 0)
        {
            for (int ii=0; ii<newCount; ++ii)
            {
                m_ticket.addInvite(newRecipients.at(ii));
            }

            if (!parser.inviteParser.isProperties)
            {
                mask |= 0x2000;
            }
        }

        // Remove listed recipients that came without a type
        count = parser.inviteParser.recipients.length();
        if (count > 0)
        {
            for (int ii=0; ii<count; ++ii)
            {
                Invite recipient = parser.inviteParser.recipients.at(ii);
                recipient = m_ticket.findInvite(recipient.getCode());
                if (recipient != null)
                {
                    m_ticket.setEntry(recipient, false);
                }
            }
            mask |= 0x8000;
        }

        // Fire ticket update
        if (mask != 0)
        {
            m_ticket.fireEvent(m_session, 4, mask, m_ticket);
        }

        // Signal the session that ticket info has changed
        if (mask != 0)
        {
            m_session.dispatchEvent(m_session, 1, 32768, null);
        }

        // Refresh our expire timer
        if (m_ticket.getEndTime() < timestamp)
        {
            m_ticket.hasId(timestamp);
        }

        // If this update indicates that the ticket is done
        if (ticket.isCompleted())
        {
            m_ticket.complete();
        }

        // Always return success
        return true;
    }

    @Override
    protected boolean applyTicketRequest()
    {
        // A "ticket_request" reply is not expected for an existing ticket, so it is handled as a
        // failure.
        return handleFailure();
    }

    @Override
    protected boolean handleFailure()
    {
        // An inactive ticket is deleted and removed from its group. A failure on the first pull
        // marks the ticket deleted but keeps it. Otherwise only flag 64 is set.
        if (m_ticket.isInactive())
        {
            // Mark this item as deleted
            m_ticket.hasFlag(4);
            m_ticket.fireEvent(m_session,
                4,
                2048,
                m_ticket);

            // Remove ticket
            m_group.removeTicket(m_ticket);

            // Notify the user manager if the group is empty
            if (null == m_group.getPrimary())
            {
                UserController uc = m_session.getUserManager();
                uc.onGroupChanged((com.briroto.android.request.Invite)m_group);
            }
        }
        // If we're still waiting on the initial pull, mark that it failed
        else if (0 == nextToken)
        {
            // Mark this item as deleted
            m_ticket.hasFlag(4);
            m_ticket.fireEvent(m_session,
                4,
                2048,
                m_ticket);
        }
        else
        {
            m_ticket.hasFlag(64);
        }

        // Stop any update requests
        return false;
    }

    protected TicketGroup m_group;
    protected Ticket m_ticket;
}
