package com.briroto.android.sync;

import com.briroto.android.api.Account;
import com.briroto.android.api.Container;
import com.briroto.android.api.Directory;
import com.briroto.android.api.Peer;
import com.briroto.android.api.Participant;
import com.briroto.android.api.Participant2;
import com.briroto.android.api.Status2;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.Ticket;
import com.briroto.android.request.TicketGroup;
import com.briroto.android.request.TicketSource;

/*package*/ class RequestInviteHandler implements Command
{
    public static String getInviteMessageName()
    {
        return StringUtil.literal("request_invite");
    }

    @Override
    public String getCommandName()
    {
        return getInviteMessageName();
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 msg, Collection2<Object> data)
    {
        // output request
        BrirotoSession session = CommandArgs.getTicket(data);
        Participant participant = (Participant)data.get(1);

        Node fromInfo = Builder.createNode(2);
        ContactCodec.writeContact(participant.getArrival(), fromInfo, true);

        // The invite code comes from the share's path; with none, nothing is sent.
        String code = getInviteCode((Ticket)participant.getTicket());
        if (null == code)
        {
            return;
        }

        Node inviteInfo = Builder.createNode(2);
        inviteInfo.put(StringUtil.literal("code"), code);
        Participant2 invite = findInviteByCode(session, code);
        // When a matching invite is found, the card must accept it or the request is dropped; with
        // no match, the request goes out with no card id.
        if ((null != invite) && (!attachCard(session, invite, fromInfo)))
        {
            return;
        }

        Node request = Builder.createNode(2);
        TicketCodec.writeTicket(participant.getTicket(), request);

        Node body = Builder.createNode(2);
        body.put(StringUtil.literal("from"), fromInfo);
        body.put(StringUtil.literal("invite"), inviteInfo);
        body.put(StringUtil.literal("request"), request);

        Node root = CommandArgs.createMethodCall(getCommandName());
        root.put(StringUtil.literal("body"), body);

        sender.send(msg, root);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 msg, Node args, Collection2<Object> data)
    {
        // output response
        Container container = CommandArgs.getTarget(data);
        Node body = args.getNode(StringUtil.literal("body"));

        if (null == body)
        {
            return;
        }

        Node fromInfo = body.getNode(StringUtil.literal("from"));
        if (null == fromInfo)
        {
            return;
        }

        TicketGroup from = ModelFactory.createTicketGroup();
        ContactCodec.readContact((com.briroto.android.request.Invite) from, fromInfo);

        Node request = body.getNode(StringUtil.literal("request"));
        if (null == request)
        {
            return;
        }

        Ticket ticket = ModelFactory.createTicket(false);
        TicketCodec.readTicket(ticket, request);

        Node invite = body.getNode(StringUtil.literal("invite"));
        if (invite == null)
        {
            return;
        }

        String code = invite.getString(StringUtil.literal("code"));
        if (null == code)
        {
            return;
        }

        setInviteCode(ticket, code);
        
        // A card id sent by the peer inside from is carried over to the ticket as an attribute.
        Node cardInfo = fromInfo.getNode(StringUtil.literal("card_id"));
        if (null != cardInfo)
        {
            ticket.setProperty(0, StringUtil.literal("card_id"), cardInfo);
        }

        TicketSource source = ModelFactory.createTicketSource(from, ticket);
        container.onEvent(null, 2, getFlags(), source);
    }

    protected int getFlags()
    {
        return 16384;
    }

    protected String getInviteCode(Ticket ticket)
    {
        return ticket.getPath();
    }

    protected void setInviteCode(Ticket ticket, String code)
    {
        // The code is stored as both path and host so later lookups by either find it.
        ticket.setPath(code);
        ticket.setHost(code);
    }

    /**
     * Subclasses may change the flags, code placement and card rule. Status removal runs only once
     * the roles match; on success the card name is written into the sender info.
     */
    protected boolean attachCard(BrirotoSession session, Participant2 invite, Node toInfo)
    {
        Account card = session.getSender().findById(invite.getDisplayName());
        if (   !matchesRoles(card, invite.getLastStatus())
            || !card.removeStatus(invite.getLastStatus()))
        {
            return false;
        }

        toInfo.put(StringUtil.literal("card_id"), card.getName());

        return true;
    }

    /**
     * Returns the first participant of any card whose last status URL equals the code; null if
     * there is no directory or no match.
     */
    private Participant2 findInviteByCode(BrirotoSession session, String code)
    {
        Directory directory = session.getSender();
        if (null != directory)
        {
            Collection2<Account> cardList = directory.getParticipants();
            for (int i = 0, len = cardList.size(); i < len; ++i)
            {
                Account card = cardList.get(i);
                Collection2<Participant2> participantList = card.getParticipants();
                for (int j = 0, len2 = participantList.size(); j < len2; ++j)
                {
                    Participant2 invite = participantList.get(j);
                    Status2 lastStatus = invite.getLastStatus();
                    if ((null != lastStatus) && StringUtil.isEqual(lastStatus.getUrl(), code))
                    {
                        return invite;
                    }
                }
            }
        }

        return null;
    }

    private boolean matchesRoles(Account card, Status2 lastStatus)
    {
        Collection2<Peer> roles = lastStatus.getLinks();
        String address = card.getOwner().getAddress();
        // A status with no roles matches every card.
        if ((null == roles) || (0 == roles.size()))
        {
            return true;
        }

        for (int i = 0, len = roles.size(); i < len; ++i)
        {
            Peer role = roles.get(i);
            if (StringUtil.isEqual(role.getAddress(), address))
            {
                return true;
            }
        }

        return false;
    }
}
