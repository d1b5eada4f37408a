/*
 * Merges JSON group data into the local model. syncGroups walks a list of group nodes, matches
 * each to an existing account by id or creates one, and readGroup then fills the account's fields
 * and reconciles its members, invites and objects in turn. Each of the four sync methods follows
 * the same pattern: start from the current children, update or add one child per JSON entry,
 * strike each matched child off the leftover list, then remove whatever is left, subject to
 * per-type conditions. Smaller readers map single nodes onto tickets, inviters, notifications,
 * request tickets and categories, creating model objects mostly through ModelFactory.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.api.Account;
import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Message3;
import com.briroto.android.api.CardEvent;
import com.briroto.android.api.Participant2;
import com.briroto.android.api.Profile2;
import com.briroto.android.api.ShareKeys;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

/**
 * Every method is static and the class keeps no fields, so each call works only on the sink and
 * node passed to it.
 */
class GroupJsonReader
{
    ////////////////////////////////////////////////////////////////////////////////
    // Account
    ////////////////////////////////////////////////////////////////////////////////

    public static void syncGroups(TicketManager3 apiSink, Node groups)
    {
        // Every account currently held by apiSink starts as a candidate for removal; each one
        // matched by id in the loop is struck off, so afterwards only accounts absent from the
        // JSON remain.
        VectorList<Account> oldElements = (VectorList)apiSink.getItems();
        int count = groups.size();
        for (int i = 0; i < count; i++)
        {
            // Find the group
            Node group = groups.get(i);
            String id = group.getString(StringUtil.literal("id"));
            // Groups are matched by their JSON id alone; an id that matches no account produces a
            // new one.
            AccountSink account = (AccountSink)apiSink.findById(id);
            if (account == null)
            {
                // Create a new account if we don't have it yet
                account = ModelFactory.createOwnerList();
                account.setChannel(16);

                // Fill the object with info from the JSON
                readGroup(account, group);

                // Add it to our list
                apiSink.isAllowed(account);
            }
            else
            {
                // Fill the object with info from the JSON
                readGroup(account, group);

                // And mark it seen
                oldElements.removeElement(account);
            }
        }

        // Any that were not seen are removed
        int oldCount = oldElements.size();
        // Example: accounts A, B and C are held and the JSON lists A and C; B is left over and
        // goes to canEdit unless its id is blank or its size() is 8.
        for (int i = 0; i < oldCount; i++)
        {
            AccountSink account = (AccountSink)oldElements.elementAt(i);
            // An account with a blank id is never removed here, whatever its size.
            if (!StringUtil.isBlank(account.getId()))
            {
                // Only groups that have an ID and whose status is not 8
                if (8 != account.size())
                {
                    apiSink.canEdit(account);
                }
            }
        }
    }

    public static void readGroupFields(AccountSink account, Node group)
    {
        // JSON keys land on account setters: type_id goes to the subtitle, created_time to the
        // start time and last_modified to the end time.
        account.setId(group.getString(StringUtil.literal("id")));
        account.setSubtitle(group.getString(StringUtil.literal("type_id")));
        account.setStartTime(group.getLong(StringUtil.literal("created_time")));
        account.setEndTime(group.getLong(StringUtil.literal("last_modified")));
        account.setName(group.getString(StringUtil.literal("name")));
    }

    public static void readGroup(AccountSink account, Node group)
    {
        // Populate the account itself
        readGroupFields(account, group);

        // Members
        Node members = group.getNode(StringUtil.literal("members"));
        // A missing members key skips the sync, leaving current members untouched, while a present
        // but empty list removes every member; objects follow the same rule, and for invites
        // leftovers are removed only when their remove() value is not blank.
        if (members != null)
        {
            syncMembers(account, members);
        }

        // Invites
        Node invites = group.getNode(StringUtil.literal("invites"));
        if (invites != null)
        {
            syncInvites(account, invites);
        }

        // Objects
        Node objects = group.getNode(StringUtil.literal("objects"));
        if (objects != null)
        {
            syncObjects(account, objects);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Member
    ////////////////////////////////////////////////////////////////////////////////

    public static void syncMembers(AccountSink account, Node member)
    {
        // Every current participant starts as a removal candidate; matched ones are struck off in
        // the loop.
        VectorList<Participant2> oldElements = (VectorList)account.getParticipants().copy();
        int count = member.size();
        for (int i = 0; i < count; i++)
        {
            // Find the member
            Node item = member.get(i);
            // Matching tries the member id first and then the user id, so an entry with a new
            // member id but a known user updates that participant instead of adding a second one.
            ShareSink share = (ShareSink)account.getEntryByKey(item.getString(StringUtil.literal("id")));
            if (share == null)
            {
                // If we can't find by member ID, let's find by user ID
                share = (ShareSink)account.findParticipant(item.getString(StringUtil.literal("user_id")));
            }

            if (share == null)
            {
                // Create a new member if we don't have it yet
                share = ModelFactory.createAccountSet();

                // Fill the object with info from the JSON
                readMember(share, item);

                // Add it to our list
                account.addShare(share);
            }
            else
            {
                // Fill the object with info from the JSON
                readMember(share, item);

                // And mark it seen
                oldElements.removeElement(share);
            }
        }

        // Any that were not seen are removed
        int oldCount = oldElements.size();
        // Leftover members are removed unconditionally, unlike leftover groups and invites.
        for (int i = 0; i < oldCount; i++)
        {
            ShareSink share = (ShareSink)oldElements.elementAt(i);
            account.removeShare(share);
        }
    }

    public static void syncInvites(AccountSink account, Node invite)
    {
        VectorList<Message3> oldElements = (VectorList)account.getMessages().copy();
        int count = invite.size();
        for (int i = 0; i < count; i++)
        {
            // Find the invite
            Node item = invite.get(i);
            // Invites are matched only by their JSON id, which readInvite stores on the builder
            // with setKey.
            TicketBuilder builder = (TicketBuilder)account.findMessage(item.getString(StringUtil.literal("id")));
            if (builder == null)
            {
                // Create a new invite if we don't have it yet
                builder = ModelFactory.createCardEntry();

                // Fill the object with info from the JSON
                readInvite(builder, item);

                // Add it to our list
                account.addTicket(builder);
            }
            else
            {
                // Fill the object with info from the JSON
                readInvite(builder, item);

                // And mark it seen
                oldElements.removeElement(builder);
            }
        }

        // Any that were not seen are removed
        int oldCount = oldElements.size();
        for (int i = 0; i < oldCount; i++)
        {
            TicketBuilder builder = (TicketBuilder)oldElements.elementAt(i);
            // Only remove builders that have non-empty keys.
            if (!StringUtil.isBlank(builder.remove()))
            {
                account.removeTicket(builder);
            }
        }
    }

    public static void readMember(ShareSink share, Node member)
    {
        // Member keys land on differently named setters: id goes to setName, user_id to
        // setNickname, and invite_id, further down, to setAvatarUrl.
        share.setName(member.getString(StringUtil.literal("id")));
        share.setNickname(member.getString(StringUtil.literal("user_id")));
        share.setCardId(member.getString(StringUtil.literal("card_id")));
        share.setCreatedTime(member.getLong(StringUtil.literal("created_time")));
        share.setUpdatedTime(member.getLong(StringUtil.literal("last_modified")));

        // Populate the state
        Node state = member.getNode(StringUtil.literal("state"));
        if (state != null)
        {
            // The state node only updates the last acknowledged time on the share's location
            // record; a missing state node leaves it as it was.
            readMemberState((TicketSink)share.getLocationRecord(), state);
        }

        // Populate the ticket instance
        Node memberTicket = member.getNode(StringUtil.literal("ticket"));
        if (memberTicket != null)
        {
            // When isTicketChanged says the invite code is unchanged, the existing sink is kept
            // and its ticket id, reference and invitees are not re-read from this JSON; only a
            // changed code builds a fresh sink from createCardRequestData(1) and makes it the
            // primary item.
            UserSink ticketSink = (UserSink)share.getStatusRecord();
            if (isTicketChanged(ticketSink, memberTicket))
            {
                ticketSink = ModelFactory.createCardRequestData(1);
                ticketSink.setName(share.getDisplayName());
                readTicket(ticketSink, memberTicket);
                share.setPrimaryItem(ticketSink);
            }
        }
        else
        {
            // An absent ticket key clears the primary item, so the member no longer has a ticket
            // after this read.
            share.setPrimaryItem(null);
        }

        // Populate the request instance
        Node memberRequest = member.getNode(StringUtil.literal("request"));
        if (memberRequest != null)
        {
            // Same rule as the ticket above, comparing against the last status, building with
            // createCardRequestData(2) and setting the secondary item; an absent request key
            // clears it.
            UserSink ticketSink = (UserSink)share.getLastStatus();
            if (isTicketChanged(ticketSink, memberRequest))
            {
                ticketSink = ModelFactory.createCardRequestData(2);
                ticketSink.setName(share.getDisplayName());
                readTicket(ticketSink, memberRequest);
                share.setSecondaryItem(ticketSink);
            }
        }
        else
        {
            share.setSecondaryItem(null);
        }

        // Ticket Invite ID
        share.setAvatarUrl(member.getString(StringUtil.literal("invite_id")));

        // Ticket Inviter
        Node inviter = member.getNode(StringUtil.literal("inviter"));
        // The inviter is read only once: when getPeer() already returns an object, later inviter
        // data is ignored, and a missing inviter node never clears it.
        if (inviter != null)
        {
            // Read the inviter into a new object if the share doesn't have an inviter yet
            if (share.getPeer() == null)
            {
                TicketProperties inviterSink = ModelFactory.createCardTypeInfo();
                readInviter(inviterSink, inviter);
                share.setTarget(inviterSink);
            }
        }
    }

    public static void readMemberState(TicketSink state, Node memberState)
    {
        // Set the last acknowledged time
        state.setNow(memberState.getLong(StringUtil.literal("last_acknowledged_time")));
    }

    public static boolean isTicketChanged(UserSink ticketSink, Node ticket)
    {
        if (ticketSink == null)
        {
            // Currently no ticket sink - ticket is "changed"
            return true;
        }

        // Changed if invite codes are different
        String inviteCode = CodeParser.parse(ticket.getString(StringUtil.literal("invite_code")));
        // Example: a sink whose key is "X1" and an invite_code that CodeParser.parse turns into
        // "X1" give false, so readMember keeps the old sink; any other parsed value gives true and
        // a new sink is built.
        return !StringUtil.isEqual(inviteCode, ticketSink.getKey());
    }

    public static void readTicket(UserSink ticket, Node jsonObj)
    {
        // Populate object from JSON
        ticket.setToken(CodeParser.parse(jsonObj.getString(StringUtil.literal("invite_code"))));
        ticket.setId(jsonObj.getString(StringUtil.literal("ticket_id")));
        ticket.setValue(jsonObj.getString(StringUtil.literal("reference")));
        ticket.setTimestamp(jsonObj.getLong(StringUtil.literal("created_time")));

        Node invitees = jsonObj.getNode(StringUtil.literal("invitees"));
        if (invitees != null)
        {
            String inviteType = invitees.getString(StringUtil.literal("type"));
            // Only the literal type "list" yields invitee entries; "all", which TicketJsonWriter
            // writes for a ticket with no participants, adds none.
            if (!StringUtil.isBlank(inviteType) && inviteType.equals("list"))
            {
                Node jsonUserList = invitees.getNode(StringUtil.literal("list"));
                int count = jsonUserList.size();
                for (int i = 0; i < count; i++)
                {
                    // Each listed member becomes one TicketProperties appended to the ticket;
                    // within this class readTicket runs only on sinks readMember has just created,
                    // so entries from an earlier read are not repeated.
                    TicketProperties ticketProperties = ModelFactory.createCardTypeInfo();
                    Node jsonUser = jsonUserList.get(i);
                    ticketProperties.setOwnerName(jsonUser.getString(StringUtil.literal("member_id")));
                    // Overload owner phone to contain group card ID
                    ticketProperties.setOwnerPhone(ticket.getBody());
                    ticket.addEntry(ticketProperties);
                }
            }
        }
    }

    public static void readTicketCreatedTime(UserSink ticket, Node invitedTicket)
    {
        // Update created time
        ticket.setTimestamp(invitedTicket.getLong(StringUtil.literal("created_time")));
    }

    public static void readInviter(TicketProperties inviter, Node owner)
    {
        // Populate object from JSON
        inviter.setOwnerName(owner.getString(StringUtil.literal("id")));
        // The same mapping serves member inviters as well as invite inviters and invitees: id to
        // owner name, user_id to owner id, card_id to owner phone.
        inviter.setOwnerId(owner.getString(StringUtil.literal("user_id")));
        inviter.setOwnerPhone(owner.getString(StringUtil.literal("card_id")));
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Invites
    ////////////////////////////////////////////////////////////////////////////////

    public static void readInvite(TicketBuilder invite, Node jsonObj)
    {
        // Prepare
        ParticipantSink ps = (ParticipantSink)invite.getTicketRef();
        // An invite without a participant sink gets one from ApiFactory.newEvent(6, null, null),
        // attached with addMember before any field is read, so the invitation fields below always
        // have a target.
        if (ps == null)
        {
            ps = (ParticipantSink)ApiFactory.newEvent(6, (String)null, (String)null);
            invite.addMember(ps);
        }

        // Read from JSON
        invite.setKey(jsonObj.getString(StringUtil.literal("id")));
        invite.setLabel(jsonObj.getString(StringUtil.literal("card_id")));
        Node invitation = jsonObj.getNode(StringUtil.literal("invite"));
        // Without an invite node the participant keeps its previous type, name, address, url, text
        // and code.
        if (invitation != null)
        {
            ps.setType(Invitation.typeFromName(invitation.getString(StringUtil.literal("type"))));
            ps.setName(invitation.getString(StringUtil.literal("name")));
            ps.setAddress(invitation.getString(StringUtil.literal("address")));
            ps.setUrl(invitation.getString(StringUtil.literal("url")));
            ps.setText(invitation.getString(StringUtil.literal("text")));
            ps.setCode(invitation.getString(StringUtil.literal("code")));
        }

        // Inviter
        Node inviterNode = jsonObj.getNode(StringUtil.literal("inviter"));
        // As with members, the inviter is set only while getFrom() returns null and is never
        // cleared by a missing node.
        if (inviterNode != null)
        {
            // Populate inviter object if the invite doesn't have one yet
            if (invite.getFrom() == null)
            {
                TicketProperties inviterSink = ModelFactory.createCardTypeInfo();
                readInviter(inviterSink, inviterNode);
                invite.addTicket(inviterSink);
            }
        }

        // Invitee
        Node inviteeNode = jsonObj.getNode(StringUtil.literal("invitee"));
        if (inviteeNode != null)
        {
            if (invite.getTo() == null)
            {
                TicketProperties inviteeSink = ModelFactory.createCardTypeInfo();
                readInviter(inviteeSink, inviteeNode);
                invite.removeTicket(inviteeSink);
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Objects
    ////////////////////////////////////////////////////////////////////////////////

    public static void syncObjects(AccountSink account, Node object)
    {
        // Every current profile starts as a removal candidate; objects are matched by JSON id
        // through findProfile.
        VectorList<Profile2> oldElements = (VectorList)account.getProfiles().copy();
        int count = object.size();
        for (int i = 0; i < count; i++)
        {
            // Find the object
            Node item = object.get(i);
            MessageSink ticketObj = (MessageSink)account.findProfile(item.getString(StringUtil.literal("id")));
            // A new object is built for its JSON type first, because readObject casts it to
            // PlaceSink or ChatSink according to that same type.
            if (ticketObj == null)
            {
                // Create a new object if we don't have it yet
                ticketObj = createObjectFromJson(item);

                // Fill the object with info from the JSON
                readObject(ticketObj, item);

                // Add it to our list
                account.addMessage(ticketObj);
            }
            else
            {
                // Fill the object with info from the JSON
                readObject(ticketObj, item);

                // And mark it seen
                oldElements.removeElement(ticketObj);
            }
        }

        // Any that were not seen are removed
        int oldCount = oldElements.size();
        // Leftover objects are removed unconditionally.
        for (int i = 0; i < oldCount; i++)
        {
            MessageSink ticketObj = (MessageSink)oldElements.elementAt(i);
            account.removeMessage(ticketObj);
        }
    }

    public static MessageSink createObjectFromJson(Node object)
    {
        MessageSink ticketObj;
        String type = object.getString(StringUtil.literal("type"));
        // poi and invite types get dedicated records; any other type gets a generic record from
        // createRecord.
        if (StringUtil.isEqual(type, ShareKeys.poi()))
        {
            ticketObj = (MessageSink)ModelFactory.createTicketRecord();
        }
        else if (StringUtil.isEqual(type, ShareKeys.invite()))
        {
            ticketObj = (MessageSink)ModelFactory.createInviteRecord();
        }
        else
        {
            ticketObj = (MessageSink)ModelFactory.createRecord();
        }
        return ticketObj;
    }

    public static void readObject(MessageSink obj, Node jsonObj)
    {
        // The whole node is stored as the payload before single fields are copied out, so data not
        // mapped here can still be read through the payload.
        obj.setPayload(jsonObj);
        obj.setId(jsonObj.getString(StringUtil.literal("id")));
        // member_id goes to the label and user_id to the icon.
        obj.setLabel(jsonObj.getString(StringUtil.literal("member_id")));
        obj.setIcon(jsonObj.getString(StringUtil.literal("user_id")));
        // POI and invite objects read their own data; any other object keeps its type name
        String type = jsonObj.getString(StringUtil.literal("type"));
        if (StringUtil.isEqual(type, ShareKeys.poi()))
        {
            // POI fields are read into the object returned by getState, not into obj itself.
            PoiJsonMapper.fromJson(((PlaceSink)obj).getState(), jsonObj);
        }
        else if (StringUtil.isEqual(type, ShareKeys.invite()))
        {
            ((ChatSink)obj).setInviteCode(jsonObj.getString(StringUtil.literal("invite_code")));
        }
        else
        {
            obj.setDescription(type);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Notifications
    ////////////////////////////////////////////////////////////////////////////////

    public static void readNotifications(VectorList<CardEvent> notifications, Node jsonNotifications)
    {
        // Each JSON entry becomes a new record appended to notifications; existing entries are
        // neither cleared nor matched, so reading the same list twice adds duplicates.
        int count = jsonNotifications.size();
        for (int i = 0; i < count; i++)
        {
            Node jsonNotification = jsonNotifications.get(i);
            TicketEditor notification = ModelFactory.createNotificationRecord();
            // NotificationRecord stores these under other names: setTitle keeps the id, setEmail
            // the card id, setCode the member id, setUrl the user id, setNote the kind and its
            // native flag, setPhone the type, setStartTime last_modified and setEndTime
            // created_time.
            notification.setTitle(jsonNotification.getString(StringUtil.literal("id")));
            notification.setEmail(jsonNotification.getString(StringUtil.literal("card_id")));
            notification.setCode(jsonNotification.getString(StringUtil.literal("member_id")));
            notification.setUrl(jsonNotification.getString(StringUtil.literal("user_id")));
            notification.setNote(jsonNotification.getString(StringUtil.literal("kind")));
            notification.setPhone(jsonNotification.getString(StringUtil.literal("type")));
            notification.setDestination(jsonNotification.getNode(StringUtil.literal("data")));
            notification.setStartTime(jsonNotification.getLong(StringUtil.literal("last_modified")));
            notification.setEndTime(jsonNotification.getLong(StringUtil.literal("created_time")));
            notifications.addElement((CardEvent)notification);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Request Tickets
    ////////////////////////////////////////////////////////////////////////////////

    public static UserSink parseRequestTicket(Node jsonObj)
    {
        // Stays null unless every check passes: a non-null node, a non-blank member_id, a request
        // node and a non-blank parsed invite code. Example: member_id "m7" with a request whose
        // code parses to "Q2" yields a createCardRequestData(2) sink with type "m7" and token
        // "Q2".
        UserSink requestTicket = null;

        if (jsonObj != null)
        {
            String memberId = jsonObj.getString(StringUtil.literal("member_id"));
            if (!StringUtil.isBlank(memberId))
            {
                Node request = jsonObj.getNode(StringUtil.literal("request"));
                if (request != null)
                {
                    String inviteCode = CodeParser.parse(request.getString(StringUtil.literal("invite_code")));
                    if (!StringUtil.isBlank(inviteCode))
                    {
                        requestTicket = ModelFactory.createCardRequestData(2);
                        requestTicket.setType(memberId);
                        requestTicket.setToken(inviteCode);
                    }
                }
            }
        }

        return requestTicket;
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Categories
    ////////////////////////////////////////////////////////////////////////////////

    public static void readCategory(InviteSink category, Node jsonObj)
    {
        // name goes to the title, category to the kind and description to the subtitle.
        category.setId(jsonObj.getString(StringUtil.literal("id")));
        category.setTitle(jsonObj.getString(StringUtil.literal("name")));
        category.setKind(jsonObj.getString(StringUtil.literal("category")));
        category.setSubtitle(jsonObj.getString(StringUtil.literal("description")));

        Node jsonNotifications = jsonObj.getNode(StringUtil.literal("notifications"));
        // Items are replaced only when notifications.items is present: the list is cleared and
        // every raw item node is added; if either level is missing, the current items stay.
        if (jsonNotifications != null)
        {
            Node jsonItems = jsonNotifications.getNode(StringUtil.literal("items"));
            if (jsonItems != null)
            {
                category.clearItems();
                int countNotifications = jsonItems.size();
                for (int i = 0; i < countNotifications; i++)
                {
                    Node jsonNotification = jsonItems.get(i);
                    category.addItem(jsonNotification);
                }
            }
        }
    }

}
