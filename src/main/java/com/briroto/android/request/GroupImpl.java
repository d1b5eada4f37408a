package com.briroto.android.request;

import java.util.Comparator;
import java.util.Enumeration;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Group;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Member;
import com.briroto.android.api.Sender;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

/**
 * Group model that keeps its member list, pending invites and extras, and uses the owning session
 * to add participants, schedule refreshes and fire events.
 */
class GroupImpl implements TicketModel {
    private String getName;
    private Sender type;
    private String tag;
    private int state;
    private VectorList<Member> members;
    private boolean dirty;
    private Comparator<Member> memberComparator;
    private VectorList<Invite> invites;
    private BrirotoSession session;
    private String id;
    private CommonSink extras;
    private long updatedAt;
    private GroupRefreshTask pendingRefresh;
    private GroupListener listener;

    public GroupImpl() {
        id = null;
        state = 0;
        members = new VectorList<Member>();
        dirty = false;
        // Members are re-sorted lazily with this comparator, and only while the dirty flag is set.
        memberComparator = new GroupMember2.MemberOrderComparator();
        invites = new VectorList<Invite>();
        session = null;
        updatedAt = 0;

        // Listeners and extra attributes go through this sink, and every event this group fires is
        // dispatched from it.
        extras = new CommonSink(StringUtil.literal("Group"));
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public int getState()
    {
        return state;
    }

    /**
     * Returns the name field, the same value setName and setSender write and readFrom loads
     * from "nm".
     */
    @Override
    public String getName()
    {
        return this.getName;
    }

    @Override
    public Sender getSender()
    {
        return type;
    }

    @Override
    public Collection2<Member> getMembers()
    {
        return getMembers(true);
    }

    @Override
    public Collection2<Member> getMembers(boolean sort)
    {
        // Sorting happens only when members are marked dirty, so repeated reads cost no extra
        // sorts.
        if (sort)
        {
            sortMembers();
        }

        // The live list is returned, not a copy, so callers see later adds and removes.
        return members;
    }

    @Override
    public Collection2<Invite> getInvites()
    {
        return invites;
    }

    public void clearInvites()
    {
        invites.removeAllElements();
    }

    @Override
    public Member getMember(String memberId)
    {
        if (!StringUtil.isEmpty(memberId))
        {
            // Linear scan, and the first member whose id matches wins, so duplicate ids hide all
            // but the earliest entry.
            for (int ii=0,size=members.size(); ii<size; ii++)
            {
                TicketSource member = (TicketSource)members.elementAt(ii);
                String scanId = member.getMemberId();
                // Members with an empty id never match, even when the lookup id equals theirs.
                if (!StringUtil.isEmpty(scanId) && memberId.equals(scanId))
                {
                    return member;
                }
            }
        }

        return null;
    }

    @Override
    public void setSender(String name, Sender type)
    {
        this.getName = name;
        this.type = type;
    }

    @Override
    public boolean acceptInvite(Invite invite, String text)
    {
        if (null == invite)
        {
            return false;
        }

        // Every invite passed in must also be a ParticipantSink, or this cast throws.
        ParticipantSink participant = (ParticipantSink)invite;
        // The invite is reset to state 0 before any branch, even when it is rejected below.
        participant.setStatus(0);
        participant.setName(text);

        switch (this.state)
        {
            case 0:
            {
                // In state 0 the invite is only queued; setState(4) later submits every queued
                // invite still in state 0.
                invites.addElement(invite);
                return true;
            }

            case 2:
            {
                if (null == session)
                {
                    return false;
                }

                invites.addElement(invite);
                // In state 2 the invite is submitted at once only if hasPendingInvite finds a
                // matching ticket entry; otherwise it waits in the list.
                if (hasPendingInvite())
                {
                    TicketGroupSink sink = (TicketGroupSink)session.getGroups();
                    sink.createInvite(StringUtil.wrap(this), participant);
                }

                return true;
            }

            case 4:
            {
                if (null == session)
                {
                    return false;
                }

                invites.addElement(invite);
                TicketGroupSink sink = (TicketGroupSink)session.getGroups();
                sink.createInvite(StringUtil.wrap(this), participant);
                return true;
            }
        }

        // In any other state nothing is queued and false is returned, though the participant state
        // and name above have already been overwritten.
        return false;
    }

    public void abort()
    {
        // Without a session there is no sink to remove from, and state 5 is left unchanged.
        if (session == null || 5 == this.state)
        {
            return;
        }

        TicketGroupSink sink = (TicketGroupSink)session.getGroups();

        // The state is set to 6 before removeGroup runs, so the sink already sees the new state.
        this.state = 6;

        sink.removeGroup(StringUtil.wrap(this));
    }

    /**
     * <P>Sets the session that this group and the contained members correspond to.</P>
     *
     * @param session     The session to associate this group and all associated members
     *                    with.
     */
    @Override
    public void setSession(BrirotoSession session)
    {
        this.session = session;

        if (null != this.session)
        {
            // A new listener is made on each non-null session, so tickets that got the old
            // listener keep it.
            listener = new GroupListener(StringUtil.wrap(this));
        }
        else
        {
            // Clearing the session detaches all members first; this uses the old listener, before
            // it is nulled.
            removeAllMembers();
            listener = null;
            pendingRefresh = null;
        }
    }

    /**
     * <P>Returns the current session this group is associated with.</P>
     *
     * @return        The currently associated session.
     */
    @Override
    public BrirotoSession getSession()
    {
        return session;
    }

    @Override
    public void setId(String id)
    {
        this.id = id;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public String getTag()
    {
        return this.tag;
    }

    @Override
    public void setState(int state)
    {
        // Setting the same state again sends no notification and does not resubmit invites.
        if (state != this.state)
        {
            this.state = state;

            if (null != session)
            {
                TicketGroupSink sink = (TicketGroupSink)session.getGroups();
                sink.refreshReady();
            }

            // Entering state 4 submits every invite still in state 0, which covers those queued by
            // acceptInvite in states 0 and 2.
            if (4 == this.state && null != session)
            {
                TicketGroupSink sink = (TicketGroupSink)session.getGroups();
                TicketModel group = StringUtil.wrap(this);

                for (int ii=0,size=invites.size(); ii<size; ii++)
                {
                    ParticipantSink invite = (ParticipantSink)invites.get(ii);
                    if (0 == invite.getStatus())
                    {
                        sink.createInvite(group, invite);
                    }
                }

                // The scheduler is flushed only after the sink reports the group complete.
                if (sink.isRetained((Group)group))
                {
                    session.getEventDispatcher().flush();
                }
            }
        }
    }

    @Override
    public void setName(String getName)
    {
        this.getName = getName;
    }

    @Override
    public void setUpdatedAt(long updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    @Override
    public long getUpdatedAt()
    {
        return updatedAt;
    }

    /**
     * <P>Adds an individual member to this group.</P>
     *
     * @param source      The member to add to this group.
     */
    @Override
    public void addMember(TicketSource source)
    {
        String memberId = source.getMemberId();

        // The member is appended without a duplicate check, and sorting does not happen here.
        members.addElement(source);

        //  Associate corresponding ticket group object with the participant.
        TicketGroup group = (TicketGroup)source.getUser();
        if (null == group)
        {
            // Assumes a session is set; a null session throws here when the member carries no user
            // group.
            UserController uc = (UserController)session.getSession();
            group = uc.findGroup(memberId, false);
            // If no group with this name is found, the group just returned by findGroup is passed
            // to removeGroup, and it is still attached to the member below.
            if (null == uc.findArrival(memberId))
            {
                uc.removeGroup((com.briroto.android.request.Invite)group);
            }
            source.setUser(group);
        }

        //  If specified, set associated invite.
        String memberName = source.getMemberName();
        if (!StringUtil.isEmpty(memberName))
        {
            setMemberInvite(source, memberName);
        }

        // Event type 10, code 16, announces the added member.
        dispatchEvent(session, 10, 16, source);
    }

    /**
     * <P>Removes an individual member from this group.</P>
     *
     * @param source      The member to remove from this group.
     */
    @Override
    public void removeMember(TicketSource source)
    {
        // Detaching from the entry uses the current listener, so an entry that got a listener from
        // an earlier session keeps it.
        members.removeElement(source);

        //  Remove existing listener (if any).
        Ticket entry = source.getEntry();
        if (null != entry)
        {
            entry.removeListener(listener);
        }

        if (null != session)
        {
            // Code 32 is sent only while a session is set, so clearing members during
            // setSession(null) fires no event.
            dispatchEvent(session, 10, 32, source);
        }

        //  Let member object know it has become dissociated from this group.
        source.setUser(null);
        source.setMemberName(null);
        // The entry is cleared with a time of 0.
        source.updateEntry(null, 0);
    }

    /**
     * <P>Merges the contents of the provided list into the current members.</P>
     *
     * @param members     The list of members to add/update and/or remove.
     */
    @Override
    public void updateMembers(VectorList<TicketSource> members)
    {
        // Starts as a copy of the current members; whatever is still in it after matching is
        // removed.
        VectorList remove = new VectorList<>(this.members);
        for (int ii=0,size=members.size(); ii<size; ii++)
        {
            TicketSource source = members.elementAt(ii);
            String memberId = source.getMemberId();

            boolean newMember = true;
            for (int jj=0,jsize=remove.size(); jj<jsize; jj++)
            {
                TicketSource current = (TicketSource)remove.elementAt(jj);
                // A null member id in the incoming list throws here.
                if (memberId.equals(current.getMemberId()))
                {
                    updateMember(current, source);
                    // The matched element is removed so that later incoming entries with the same
                    // id count as new members.
                    remove.removeElementAt(jj);
                    newMember = false;
                    break;
                }
            }

            if (newMember)
            {
                addMember(source);
            }
        }

        // Removals run after all adds and updates, so events for new members fire before removals.
        for (int ii=0,size=remove.size(); ii<size; ii++)
        {
            removeMember((TicketSource)remove.elementAt(ii));
        }
    }

    @Override
    public void updateMember(TicketSource currentSource, TicketSource newSource)
    {
        this.setMemberName(currentSource, newSource.getMemberName());
    }

    /**
     * <P>Adjusts a member entry to reflect a modified invite id.</P>
     *
     * @param source      Member to update.
     * @param name        Invite id corresponding to this member.  Can be null.
     */
    @Override
    public void setMemberName(TicketSource source, String name)
    {
        // There are four cases: no entry and a name attaches; an entry and a null name detaches;
        // an entry and a different name replaces; an equal name does nothing.
        TicketSink currentEntry = (TicketSink)source.getEntry();

        if (null == currentEntry)
        {
            if (name != null)
            {
                setMemberInvite(source, name);
            }
        }
        else if (null == name)
        {
            setMemberInvite(source, null);
        }
        //  Compare the new and current invites.
        else if (!name.equals(source.getMemberName()))
        {
            setMemberInvite(source, name);
        }
    }

    /**
     * <P>Removes all members from this group.</P>
     */
    public void removeAllMembers()
    {
        // Always removes index 0, because removeMember shrinks the list each pass.
        while (members.size() > 0)
        {
            removeMember((TicketSource)members.elementAt(0));
        }
    }

    @Override
    public void onRetained(int eventCode) {}
    @Override
    public void onReleased(int eventCode) {}

    private void setMemberInvite(TicketSource member, String name)
    {
        TicketImpl entry = null;

        if (null != name)
        {
            // A member in an open group reuses an existing session ticket; otherwise a new share
            // ticket is made and gets the group listener.
            if (((TicketGroup)member.getUser()).isEmpty())
            {
                entry = (TicketImpl)session.getTickets().findTicket(name);
            }
            else
            {
                entry = createShareTicket(member, name);
                if (null != entry)
                {
                    entry.addListener(listener);
                }

                //  If a refresh is due, trigger the scheduler.
                if (session.refreshPolling())
                {
                    session.flushActivity();
                }
            }
        }

        // Code 1024 fires only when an entry is being replaced; code 512 below always fires.
        if (null != member.getEntry())
        {
            dispatchEvent(session, 10, 1024, member);
        }

        member.setMemberName(name);
        // Requires a session; the entry is stamped with the session's current time.
        member.updateEntry(entry, session.getCurrentTime());

        scheduleRefresh();

        dispatchEvent(session, 10, 512, member);
    }

    private TicketImpl createShareTicket(TicketSource member, String inviteId)
    {
        TicketGroup group = (TicketGroup)member.getUser();
        TicketImpl entry = new TicketImpl(true);
        entry.setHidden(false);
        entry.setHost(inviteId);
        entry.setUrl(inviteId);
        // The return value of hasFlag is not used.
        entry.hasFlag(2);

        group.addTicket(entry);
        return entry;
    }

    private void sortMembers()
    {
        if (dirty)
        {
            dirty = false;

            members.sort(memberComparator);
        }
    }

    protected void onMembersChanged()
    {
        // Clears the pending-refresh reference so a later scheduleRefresh may post again.
        cancelRefresh();

        // Only the clean-to-dirty change sends code 64, so a burst of changes gives one event
        // until the next sorted read.
        if (!dirty)
        {
            dirty = true;
            if (null != session)
            {
                dispatchEvent(session, 10, 64, StringUtil.wrap(this));
            }
        }
    }

    protected void scheduleRefresh()
    {
        // No refresh is posted while members are already dirty, because the next sorted read will
        // re-sort anyway.
        if (session != null && pendingRefresh == null && !dirty)
        {
            //  Only enqueue a refresh if one is not already pending.
            pendingRefresh = new GroupRefreshTask(StringUtil.wrap(this));
            session.getListener().post(pendingRefresh);
        }
    }

    private void cancelRefresh()
    {
        pendingRefresh = null;
    }

    private boolean hasPendingInvite()
    {
        // Tickets whose expiry is older than now minus the session offset do not count.
        int offset = session.getSessionInfo().getState();
        long earliest = session.getCurrentTime() - offset;
        Collection2<Ticket> all = session.getTickets().getTickets();
        for (int ii = 0, size = all.size(); ii < size; ++ii)
        {
            Ticket ticket = all.get(ii);
            if (ticket.getExpireTime() < earliest)
            {
                // The loop stops at the first expired ticket, so it relies on getTickets listing
                // tickets by expiry, newest first.
                break;
            }
            Collection2<Invite> entries = ticket.getInvites();
            for (int jj = 0, entrySize = entries.size(); jj < entrySize; ++jj)
            {
                Invite entry = entries.get(jj);
                // The match needs entry type 7 and state 4, with a member id equal to this group's
                // name.
                if (7 == entry.getType()
                        && 4 == entry.getStatus()
                        && entry.getAddress().equals(this.getName))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * <P>Write contents of this object to the provided node object.</P>
     *
     * @param node        Node to put contents to.
     * @param options     Write options.
     */
    @Override
    public void writeTo(Node node, int options)
    {
        //  Put fields.
        if (! StringUtil.isEmpty(id))
        {
            node.putString(StringUtil.literal("id"), id);
        }
        if (! StringUtil.isEmpty(this.getName))
        {
            node.putString(StringUtil.literal("nm"), this.getName);
        }
    }

    /**
     * <P>Read contents of this object from the provided node object.</P>
     *
     * @param node        Node to retrieve contents from.
     */
    @Override
    public void readFrom(Node node)
    {
        id = node.getString(StringUtil.literal("id"));
        this.getName = node.getString(StringUtil.literal("nm"));
    }

    /**
     * This adds a listener/callback to the listener list.
     *
     * @param listener  the EventListener to be added.
     *
     * @return true if the EventListener was added or false if it was not.
     */
    @Override
    public boolean addListener(EventListener listener)
    {
        return extras.addListener(listener);
    }

    /**
     * This removes a listener/callback from the listener list.
     *
     * @param listener the EventListener to be removed.
     *
     * @return true if the EventListener was removed or false if it was not.
     */
    @Override
    public boolean removeListener(EventListener listener)
    {
        return extras.removeListener(listener);
    }

    /**
     * This gets all of the listeners for this object.
     *
     * @return a collection of EventListeners for this object.
     */
    @Override
    public Collection2<EventListener> getListeners()
    {
        return extras.getListeners();
    }

    /**
     * This dispatches an event to this object's listeners.
     *
     * @param briroto   the Briroto object that created and sent the event.
     * @param type      the type of event.
     * @param code      the detailed code of the event.
     * @param obj       the object that should be passed to the callback.
     */
    @Override
    public void dispatchEvent(Briroto briroto, int type, int code, Object obj)
    {
        extras.eventsOccurred(StringUtil.wrap(this), briroto, type, code, obj);
    }

    /**
     * This returns whether or not this object has the specified extra value.
     *
     * @param key   the key in the table to check the mapping.
     *
     * @return true if the object contains the extra, false if not.
     */
    @Override
    public boolean containsKey(long key)
    {
        return extras.hasAttribute(key);
    }

    /**
     * This puts an extra value into the table.
     *
     * @param key   the key of the extra to set.
     * @param value the value of the extra to set.
     */
    @Override
    public void put(long key, Object value)
    {
        extras.setAttribute(key, value);
    }

    /**
     * This gets an extra value from the table.
     *
     * @param key   the key of the extra to get.
     *
     * @return the value of the extra.
     */
    @Override
    public Object get(long key)
    {
        return extras.getAttribute(key);
    }

    @Override
    public void remove(long key)
    {
        extras.removeAttribute(key);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return extras.getAttributeKeys();
    }

    /**
     * This passes the given container on to the extras.
     *
     * @param callback  the container to pass on.
     */
    @Override
    public void putAll(Container callback)
    {
        extras.copyAttributesFrom(callback);
    }

    private static class GroupRefreshTask implements Runnable
    {
        private GroupImpl group;

        public GroupRefreshTask(GroupImpl group)
        {
            this.group = group;
        }

        @Override
        public void run()
        {
            // Runs on the session handler; if cancelRefresh ran first, the task still marks the
            // group dirty.
            group.onMembersChanged();
        }
    }

    private static class GroupListener implements EventListener
    {
        private GroupImpl group;

        public GroupListener(GroupImpl group)
        {
            this.group = group;
        }

        @Override
        public void onEvent(Briroto briroto, int type, int code, Object obj)
        {
            // Code bits 4 and 2 both schedule a refresh.
            if ((code & 4) != 0)
            {
                group.scheduleRefresh();
            }
            else if ((code & 2) != 0)
            {
                group.scheduleRefresh();
            }
            
            //  Ignore all other events.
        }
    }

    @Override
    public int getSize()
    {
        return members.size();
    }

    @Override
    public Collection2<Member> getAllMembers()
    {
        return getMembers(true);
    }

    /**
     * Posts a refresh of the member list on the session handler.
     */
    @Override
    public void refresh()
    {
        scheduleRefresh();
    }

    /**
     * Queues a fetch of this group from the server.
     */
    @Override
    public void sync()
    {
        if (null != session)
        {
            ((TicketGroupSink)session.getGroups()).syncGroup(StringUtil.wrap(this));
        }
    }

    @Override
    public boolean containsListener(EventListener listener)
    {
        return extras.containsListener(listener);
    }

    @Override
    public void onEvent(Briroto briroto, int type, int code, Object obj)
    {
        dispatchEvent(briroto, type, code, obj);
    }
}
