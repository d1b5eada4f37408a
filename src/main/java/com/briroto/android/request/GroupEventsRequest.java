/*
 * Polls a group for changes since a stored cursor and applies them to the group. The request path
 * carries the group's updatedAt value. The nested parser reads the top-level result and type, then
 * pushes either a full-group parser or an events parser onto the shared payload stack.
 * handleResponse then either passes a full group to GroupFetchRequest.applyResponse or replays the
 * events as member adds, removals and invite changes. processEvents also moves the group's
 * updatedAt to the server's next cursor, so the following poll resumes there.
 */
package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonStringReader;

class GroupEventsRequest extends BaseRequest
{
    private long nextCursor;
    private String groupId;
    private GroupEventsParser responseParser;
    private BrirotoSession session;
    private TicketModel group;

    public GroupEventsRequest(BrirotoSession session, TicketModel group)
    {
        this.session = session;
        this.group = group;
        this.groupId = group.getId();
        // The cursor is read only here, and reset does not reread it, so a retried request asks
        // from the same point. Example: after a response with next=1500 has been applied, a new
        // request built from that group appends events?next=1500.
        this.nextCursor = group.getUpdatedAt();

        responseParser = new GroupEventsParser();
        response = responseParser;
    }

    @Override
    public boolean appendPath(StringBuilder url)
    {
        url.append("groups/");
        url.append(groupId);
        url.append("/events?next=");
        url.append(nextCursor);

        return true;
    }

    @Override
    public boolean handleResponse()
    {
        boolean rval = true;

        // Any result other than "ok" returns false. With "ok", a full group takes priority and any
        // events are ignored; with neither part, the call returns true and changes nothing.
        if (responseParser.author.equals("ok"))
        {
            if (null != responseParser.groupResult)
            {
                GroupFetchRequest.applyResponse(session, group, responseParser.groupResult);
            }
            else if (null != responseParser.eventsResult)
            {
                processEvents(responseParser.eventsResult);
            }
        }
        else
        {
            rval = false;
        }

        return rval;
    }

    @Override
    public void reset()
    {
        // A fresh parser drops groupResult, eventsResult and the result fields left by the
        // previous attempt.
        responseParser = new GroupEventsParser();
        response = responseParser;
    }

    private void processEvents(GroupEventsResponse message)
    {
        // Events are skipped, and the cursor is left unchanged, when the group has no session.
        if (group.getSession() != null)
        {
            // The cursor advances before the events are applied, to the next value the server
            // sent, or to 0 if the response had none.
            group.setUpdatedAt(message.next);

            for (int ii = 0, size = message.events.size(); ii < size; ++ii)
            {
                GroupEventsResponse.GroupEvent event = message.events.elementAt(ii);

                // Types other than join, leave, invite and swap fall through and are ignored.
                if (event.type.equals("join"))
                {
                    //  Processing join case.
                    Logger2.log(Logger2.LEVEL_INFO, "[GroupEvent.join] Group: " + groupId + " User: " + event.member + " Invite: " + event.invite);

                    // Join always adds a new member, with the event's invite as its member name;
                    // addMember looks up an invite only when that name is not empty.
                    TicketSource member = new GroupMember2();
                    member.setMemberId(event.member);
                    member.setMemberName(event.invite);
                    group.addMember(member);
                }
                else if (event.type.equals("leave"))
                {
                    //  Processing leave case.
                    Logger2.log(Logger2.LEVEL_INFO, "[GroupEvent.leave] Group: " + groupId + " User: " + event.member);

                    TicketSource member = (TicketSource)group.getMember(event.member);
                    // A leave for a member the group doesn't hold is ignored.
                    if (member != null)
                    {
                        group.removeMember(member);
                    }
                }
                else if (event.type.equals("invite") ||
                         event.type.equals("swap"))
                {
                    //  Processing invite / swap cases.
                    Logger2.log(Logger2.LEVEL_INFO, "[GroupEvent." + event.type + "] Group: " + groupId + " User: " + event.member + " Invite: " + event.invite);

                    TicketSource member = (TicketSource)group.getMember(event.member);
                    // Invite and swap add the member if it is unknown. Otherwise they go through
                    // setMemberName, which in GroupImpl rewrites the invite only when the member
                    // has no entry yet or the name differs.
                    if (member == null)
                    {
                        member = new GroupMember2();
                        member.setMemberId(event.member);
                        member.setMemberName(event.invite);
                        group.addMember(member);
                    }
                    else
                    {
                        group.setMemberName(member, event.invite);
                    }
                }
            }
        }
    }

    /**
     * Top-level parser: it reads result, time, error and error_detail into the inherited fields
     * and switches to a nested parser according to type.
     */
    private static class GroupEventsParser extends MessageRecord
    {
        public GroupFetchResponse groupResult;
        public GroupEventsResponse eventsResult;

        @Override
        public boolean onStart(int key)
        {
            if (1 == key)
            {
                payload.pop();
            }

            return true;
        }

        @Override
        public boolean onValue(int index, JsonStringReader reader)
        {
            switch (index)
            {
                case 1:
                    if (text.equals("result"))
                    {
                        author = reader.readStringCopy(true);
                    }
                    break;

                case 2:
                {
                    if (text.equals("type"))
                    {
                        String message = reader.readString(true);
                        // The nested parser gets this same payload stack so it can pop itself
                        // later; GroupEventsResponse does so on key 2.
                        if (message.equals("group"))
                        {
                            groupResult = new GroupFetchResponse(2);
                            groupResult.payload = payload;
                            payload.push(groupResult);
                        }
                        else if (message.equals("events"))
                        {
                            eventsResult = new GroupEventsResponse();
                            eventsResult.payload = payload;
                            payload.push(eventsResult);
                        }
                        else
                        {
                            // An unknown type records a failure with sender "group", which makes
                            // handleResponse return false unless a later result value overwrites
                            // author.
                            author = StringUtil.literal("failure");
                            sender = StringUtil.literal("group");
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

                default:
                {
                    break;
                }
            }
            return true;
        }
    }
}
