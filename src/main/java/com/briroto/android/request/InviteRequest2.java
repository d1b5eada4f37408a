package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Location;
import com.briroto.android.api.Container;
import com.briroto.android.api.Invite;
import com.briroto.android.b.json.JsonStringReader;
import com.briroto.android.hal.StringUtil;

class InviteRequest2 extends BaseRequest
{
    protected static class InviteResponseParser extends MessageRecord
    {
        @Override
        public boolean onValue(int depth, JsonStringReader reader)
        {
            switch(depth)
            {
            case 1:
                if (text.equals("result"))
                {
                    author = reader.readStringCopy(true);
                }
                break;
            case 2:
                if (text.equals("type"))
                {
                    String type = reader.readString(true);
                    // The type string chooses which sub-parser takes over the rest of the body; an
                    // unknown type is turned into an "invite_code" failure.
                    if (type.equals("ticket_invite"))
                    {
                        inviteParser = new InviteParser(payload, depth);
                        payload.push(inviteParser);
                    }
                    else if (type.equals("ticket_request"))
                    {
                        requestParser = new DestinationResponseHandler(payload, depth);
                        payload.push(requestParser);
                    }
                    else
                    {
                        // Unknown response type
                        author = StringUtil.staticString("failure");
                        sender = StringUtil.staticString("invite_code");
                    }
                }
                else if (text.equals("time"))
                {
                    timestamp = reader.getLongValue();
                }
                else if (text.equals("error"))
                {
                    sender = reader.readStringCopy(true);
                }
                else if (text.equals("error_detail"))
                {
                    tag = reader.readStringCopy(true);
                }
                break;
            }
            return true;
        }

        @Override
        public boolean onStart(int depth)
        {
            if (1 == depth)
            {
                payload.pop();
            }
            return true;
        }

        public InviteParser inviteParser;
        public DestinationResponseHandler requestParser;
    }

    public InviteRequest2(
        BrirotoSession session,
        String inviteId,
        Container listener,
        int flags,
        Invite invite)
    {
        super();

        // Set invite information
        m_session = session;
        m_inviteId = inviteId;
        m_listener = listener;
        okType = 2;
        okStatus = 1;
        failStatus = 2;
        m_flags = flags;
        m_invite = invite;
        unlimited = true;
        // Flag bit 1 requests only the properties, and flag bit 2 asks for the group's trail to be
        // tracked after it is added.
        m_propertiesOnly = (0 != (m_flags & 1));
        m_attachTrail = (0 != (m_flags & 2));
        nextToken = 0;
        m_fullTrailSetting = m_session.getSessionStateImpl().getFullTrailSetting();

        // Set response handler
        parser = new InviteResponseParser();
        response = parser;
    }

    @Override
    public boolean buildUrl(StringBuilder builder)
    {
        // Append input params
        builder.append("invites/");
        builder.append(m_inviteId);
        char token = '?';

        // If only one properties data
        if (m_propertiesOnly)
        {
            builder.append("/properties");
        }
        else
        {
            // If limited results
            if (!unlimited)
            {
                builder.append(token);
                builder.append("limit=0");
                token = '&';
            }

            // If there is a next token
            if (0 != nextToken)
            {
                builder.append(token);
                builder.append("next=");
                builder.append(nextToken);
                token = '&';
            }
        }

        // If setting is changed
        if (!m_fullTrailSetting)
        {
            builder.append(token);
            builder.append("full_trail=true");
            token = '&';
        }

        // Report whether any query parameters were appended
        return ('&' == token);
    }

    @Override
    public boolean canQueue()
    {
        return true;
    }

    @Override
    public boolean handleResponse()
    {
        boolean success = true;
        if (parser.author.equals("ok"))
        {
            if (null != parser.inviteParser)
            {
                success = applyTicketInvite();
            }
            else if (null != parser.requestParser)
            {
                success = applyTicketRequest();
            }
            else
            {
                success = false;
            }

            // If a success container interface reference is available
            if ((null != m_listener) && (0 != okStatus))
            {
                m_listener.onEvent(m_session, okType, okStatus, m_inviteId);
            }
        }
        else if (parser.sender.equals("invite_code"))
        {
            success = handleFailure();
        }
        else
        {
            // Other errors only report the failure to the listener, if any; the invite-code
            // handling of handleFailure stays with the "invite_code" error.
            if (null != m_listener)
            {
                m_listener.onEvent(m_session, okType, failStatus, m_inviteId);
            }
            success = false;
        }

        // Return the result
        return success;
    }

    @Override
    public void resetResponse()
    {
        // Set response handler
        parser = new InviteResponseParser();
        response = parser;
    }

    public Ticket getTicket()
    {
        return parser.inviteParser.trail;
    }

    protected boolean applyTicketInvite()
    {
        // Grab temp fields
        UserController uc = m_session.getUserManager();
        com.briroto.android.request.Invite contact = parser.inviteParser.history;
        Ticket ticket = parser.inviteParser.trail;

        // Last capture
        RecordList track = (RecordList)ticket.getTrack();
        if (track.getCount() > 0)
        {
            contact.setRecord(track.getRecords().getLast());
        }

        // Set rest parameters
        ticket.setUrl(m_inviteId);
        ticket.setHost(m_inviteId);
        // Grab timestamp from session for local timer refresh
        long timestamp = m_session.getCurrentTime();
        ticket.hasId(timestamp);

        // If there was an invite code from the server
        Ticket replyItem = parser.inviteParser.reply;
        if (null != replyItem)
        {
            // Reference any invite codes back to this ticket
            applyInviteCode(replyItem);

            // Add reply to ticket
            ticket.setTarget(replyItem);
        }

        // If a reference was sent back
        String ref = parser.inviteParser.reference;
        if (!StringUtil.isEmpty(ref))
        {
            // Store it
            ticket.setPath(ref);
        }

        // Add contact to contact manager
        com.briroto.android.request.Invite group = uc.addGroup(contact);

        // If a valid group was filered from the addition
        if (null != group)
        {
            UserTriple trip = new UserTriple(group, ticket, m_invite);
            if (m_propertiesOnly)
            {
                // Only have properties, keep from creating complete reference
                ticket.setExpire(0);

                // Check to see if the ticket already exists inside the associated group
                Ticket existingTicket = (Ticket)group.findTicket(m_inviteId);
                if (null == existingTicket)
                {
                    // Notify of new ticket
                    m_session.dispatchEvent(m_session, 1, 4194304, trip);
                }
            }
            else
            {
                // Fire events for full user creation
                uc.findTicket(trip);

                // If request asked for trail be attached to the ticket group
                if (m_attachTrail)
                {
                    uc.onGroupRemoved(group);
                }
            }
        }

        // Success
        return true;
    }

    protected boolean applyTicketRequest()
    {
        // Grab temp fields
        UserController uc = m_session.getUserManager();
        TicketGroup contact = parser.requestParser.contact;
        Ticket ticket = parser.requestParser.ticket;

        // Set rest parameters
        ticket.setUrl(m_inviteId);

        // If a reference was sent back
        String ref = parser.requestParser.groupName;
        if (!StringUtil.isEmpty(ref))
        {
            // Store it
            ticket.setPath(ref);
        }

        // Grab all invite codes
        applyInviteCode(ticket);

        // Add contact to contact manager
        TicketGroup group = uc.addGroup((com.briroto.android.request.Invite)contact);

        // Build triple
        UserTriple trip = new UserTriple(group, ticket, m_invite);

        // Notify of new ticket group
        m_session.dispatchEvent(m_session, 1, 8388608, trip);

        // Success
        return true;
    }

    protected boolean handleFailure()
    {
        // Report the failure to the listener, if any
        if (null != m_listener)
        {
            m_listener.onEvent(m_session, okType, failStatus, m_inviteId);
        }
        return false;
    }

    protected void applyInviteCode(Ticket ticket)
    {
        // Reference any invite codes back to this ticket
        Collection2<Invite> recipients = ticket.getInvites();
        int recipientSize = (null != recipients) ? recipients.length() : 0;
        for (int ii=0; ii<recipientSize; ++ii)
        {
            ParticipantSink recipient = (ParticipantSink)recipients.at(ii);
            // Each recipient must be a ParticipantSink, so that it can point back to this invite
            // id.
            recipient.setReference(m_inviteId);
        }
    }

    protected InviteResponseParser parser;
    private Container m_listener;
    protected BrirotoSession m_session;
    private Invite m_invite;
    protected String m_inviteId;
    private int m_flags;
    private boolean m_propertiesOnly;
    private boolean m_attachTrail;
    private boolean m_fullTrailSetting;
    protected int okType;
    protected int okStatus;
    protected int failStatus;
    protected boolean unlimited;
    protected long nextToken;
}
