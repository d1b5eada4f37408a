/*
 * Keeps a group whose members mirror the arrivals of an attached session, and reports membership
 * changes to the group's own listeners. setSession creates a GroupListener that copies each
 * current arrival into a MemberEntry, then follows session and arrival events to add, remove or
 * flag members. The group re-raises these as event type 10 with detail 16 (added), 32 (removed),
 * 64 (changed), or 512 and 1024 (arrival updates). Member order is sorted lazily: markChanged sets
 * a flag, and the next sorted read sorts once. A single CommonSink stores both listeners and
 * attributes.
 */
package com.briroto.android.request;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Member;
import com.briroto.android.api.Sender;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.ItemList;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

import java.util.Comparator;
import java.util.Enumeration;

class ContactGroup implements TicketModel
{
    public ContactGroup()
    {
        // _members keeps insertion order until a sorted read that follows markChanged reorders it.
        _members = new VectorList<Member>();
        _memberOrder = new GroupMember2.MemberOrderComparator();
        // This one CommonSink backs both the listener methods and the attribute methods below.
        _listeners = new CommonSink(StringUtil.literal("Group"));
    }

    /**
     * Most TicketModel accessors here hold no state: id, name, description, sender and invites
     * read as null, the update time as 0 and the type as 4, and setId, setName and the other plain
     * setters do nothing.
     */
    public String getId()
    {
        return null;
    }
    public void setId(String id)
    {
    }

    public void setUpdatedAt(long time)
    {
    }
    public long getUpdatedAt()
    {
        return 0;
    }

    public String getName()
    {
        return null;
    }
    public void setName(String name)
    {
    }

    public String getDescription()
    {
        return null;
    }

    public int getType()
    {
        return 4;
    }
    public void setType(int type)
    {
    }

    public Sender getSender()
    {
        return null;
    }

    /**
     * Defaults to a sorted read; GroupListener uses getMembers(false) so that its lookups never
     * trigger a sort.
     */
    public Collection2<Member> getMembers()
    {
        return getMembers(true);
    }
    /**
     * Returns _members itself, so callers see later adds and removes.
     */
    public Collection2<Member> getMembers(boolean fSorted)
    {
        if (fSorted)
        {
            sortMembers();
        }
        return _members;
    }

    /**
     * Detaching the previous listener first stops the old session and its arrivals from calling
     * back. The new listener then adds a member for every arrival already present and only then
     * subscribes to the session.
     */
    public void setSession(BrirotoSession session)
    {
        _session = session;
        if (null != _session)
        {
            if (null != _listener)
            {
                _listener.detach();
            }
            _listener = new GroupListener(StringUtil.wrap(this));
            _listener.attach(_session);
        }
        else if (null != _listener)
        {
            // Clearing the session when none was set leaves nothing to detach.
            _listener.detach();
            _listener = null;
        }
    }
    public BrirotoSession getSession()
    {
        return _session;
    }

    public void setLabel(String label)
    {
    }

    public void refresh()
    {
    }

    public Collection2<Invite> getInvites()
    {
        return null;
    }

    /**
     * Linear search by getMemberId. An id that StringUtil.isEmpty rejects, or an id with no match,
     * gives null, and if ids repeat the first match wins.
     */
    public Member getMember(String id)
    {
        Member result = null;
        if (!StringUtil.isEmpty(id))
        {
            int count = _members.size();
            for (int i = 0; i < count; ++i)
            {
                // Assumes every stored member is a TicketSource; anything else added to _members
                // fails this cast.
                TicketSource temp = (TicketSource)_members.elementAt(i);
                String memberId = temp.getMemberId();
                if (!StringUtil.isEmpty(memberId))
                {
                    if (id.equals(memberId))
                    {
                        result = temp;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public void setSender(String memberId, Sender firstEntry)
    {
    }

    public boolean acceptInvite(Invite recipient, String method)
    {
        return true;
    }

    public void sync()
    {
        if (null == _session)
        {
            return;
        }
    }

    /**
     * Appending does not set _changed, so the sorted order returns only after a later markChanged.
     * Listeners get type 10 detail 16 with the member as payload even when no session is set, in
     * which case the briroto argument is null.
     */
    public void addMember(TicketSource member)
    {
        _members.addElement(member);
        onEvent(_session, 10, 16, member);
    }

    /**
     * Detail 32 is sent whether or not removeElement found the member.
     */
    public void removeMember(TicketSource member)
    {
        _members.removeElement(member);
        onEvent(_session, 10, 32, member);
    }

    public void updateMember(TicketSource first, TicketSource second)
    {
    }

    public void setMemberName(TicketSource member, String name)
    {
    }

    public void updateMembers(VectorList<TicketSource> sorted)
    {
    }

    public void onChanged()
    {
    }

    public void writeTo(Node input, int nEventFlags)
    {
    }

    public void readFrom(Node input)
    {
    }

    /**
     * Only state 1 activates the group and starts tracking every user but the local one, and only
     * while a session is attached.
     */
    public void onStateChanged(int stateId)
    {
        if (1 == stateId)
        {
            if (null != _session)
            {
                // _active decides whether GroupListener tracks arrivals that join later.
                _active = true;
                _session.getUserManager().reset();
            }
        }
    }

    /**
     * Only state 0 deactivates the group; it stops tracking each tracked user once (a soft reset).
     */
    public void onStateCleared(int stateId)
    {
        if (0 == stateId)
        {
            if (null != _session)
            {
                _active = false;
                _session.getUserManager().resetTracking(false);
            }
        }
    }

    public boolean isActive()
    {
        return _active;
    }

    /**
     * Only the first call after a sort has any effect: it sets _changed and, when a session is
     * set, sends type 10 detail 64 with the group as payload. Repeat calls stay silent until
     * sortMembers clears the flag.
     */
    public void markChanged()
    {
        if (!_changed)
        {
            _changed = true;
            if (null != _session)
            {
                onEvent(_session, 10, 64, StringUtil.wrap(this));
            }
        }
    }

    /**
     * Runs only after markChanged has set _changed; otherwise the stored order is kept and no sort
     * is done.
     */
    private void sortMembers()
    {
        if (_changed)
        {
            _changed = false;
            _members.sort(_memberOrder);
        }
    }

    public boolean addListener(EventListener listener)
    {
        return _listeners.addListener(listener);
    }

    public boolean removeListener(EventListener listener)
    {
        return _listeners.removeListener(listener);
    }

    public Collection2<EventListener> getListeners()
    {
        return _listeners.getListeners();
    }

    /**
     * Every group event passes through here to the CommonSink, with the group itself as the
     * source.
     */
    public void onEvent(Briroto briroto, int eventType, int detailType, Object payload)
    {
        _listeners.eventsOccurred(StringUtil.wrap(this), briroto, eventType, detailType, payload);
    }

    // attribute methods
    public boolean containsKey(long attrId)
    {
        return _listeners.hasAttribute(attrId);
    }

    public void put(long attrId, Object attrValue)
    {
        _listeners.setAttribute(attrId, attrValue);
    }

    public Object get(long attrId)
    {
        return _listeners.getAttribute(attrId);
    }

    public void remove(long attrId)
    {
        _listeners.removeAttribute(attrId);
    }

    public Enumeration<Long> keys()
    {
        return _listeners.getAttributeKeys();
    }

    public void putAll(Container attrContainer)
    {
        _listeners.copyAttributesFrom(attrContainer);
    }

    /**
     * The own group is never fetched from the server, so it always reads as loaded (4).
     */
    public int getState()
    {
        return 4;
    }
    public void setState(int state)
    {
    }

    public void onRetained(int count)
    {
    }
    public void onReleased(int count)
    {
    }

    public int getSize()
    {
        return _members.size();
    }

    public Collection2<Member> getAllMembers()
    {
        return getMembers(true);
    }

    public boolean containsListener(EventListener listener)
    {
        return _listeners.containsListener(listener);
    }

    public void dispatchEvent(Briroto briroto, int type, int code, Object obj)
    {
        onEvent(briroto, type, code, obj);
    }

    /**
     * Bridges one session to one group. attach must run before detach, because detach reads the
     * session that attach stored. It listens on the session for membership and state events, and
     * on each member's arrival for arrival events.
     */
    private static class GroupListener implements EventListener
    {
        public GroupListener(ContactGroup group)
        {
            _group = group;
        }

        public void attach(BrirotoSession session)
        {
            _session = session;
            // The loop adds the arrivals already present; arrivals that come later are reported as
            // session events once the listener is subscribed.
            Collection2<Arrival> arrivals = _session.getUserManager().getArrivals();
            int count = arrivals.length();
            for (int i = 0; i < count; ++i)
            {
                addArrival(arrivals.at(i));
            }
            _session.addListener(StringUtil.wrap(this));
        }

        /**
         * Unsubscribes from the session and from each member's arrival but leaves the members in
         * the group.
         */
        public void detach()
        {
            _session.removeListener(StringUtil.wrap(this));
            Collection2<Member> members = _group.getMembers(false);
            int count = members.length();
            if (count > 0)
            {
                EventListener listener = StringUtil.wrap(this);
                for (int i = 0; i < count; ++i)
                {
                    Member member = members.at(i);
                    Arrival arrival = member.getArrival();
                    if (null != arrival)
                    {
                        arrival.removeListener(listener);
                    }
                }
            }
            _session = null;
        }

        /**
         * Each arrival becomes a MemberEntry with no ticket, and this listener subscribes to that
         * arrival so its changes reach onEvent.
         */
        private void addArrival(Arrival arrival)
        {
            MemberEntry member = new MemberEntry(arrival, null);
            _group.addMember(member);
            arrival.addListener(StringUtil.wrap(this));
        }

        /**
         * Unsubscribes from the arrival even when no matching member is found.
         */
        private void removeArrival(Arrival arrival)
        {
            TicketSource toBeRemoved = (TicketSource)findMember(arrival);
            if (null != toBeRemoved)
            {
                _group.removeMember(toBeRemoved);
            }
            arrival.removeListener(StringUtil.wrap(this));
        }

        /**
         * Matches by reference identity on getArrival, not by name; returns null when no member
         * holds the arrival.
         */
        private Member findMember(Arrival arrival)
        {
            Member result = null;
            Collection2<Member> members = _group.getMembers(false);
            int count = members.length();
            for (int i = 0; i < count; ++i)
            {
                Member temp = members.at(i);
                if (arrival == temp.getArrival())
                {
                    result = temp;
                    break;
                }
            }
            return result;
        }

        @Override
        public void onEvent(Briroto briroto, int eventType, int detailType, Object payload)
        {
            //  Member changes.
            if (65538 == eventType)
            {
                // Detail 0x20 adds the arrival and, only while the group is active, starts tracking
                // it; 0x40 removes it.
                if (0 != (detailType & 0x20))
                {
                    // When both bits are set only the add runs, because 0x20 is tested first; the
                    // payload must be an Arrival for the cast to succeed.
                    Arrival arrival = (Arrival)payload;
                    addArrival(arrival);
                    if (_group.isActive())
                    {
                        _session.getUserManager().indexOf(arrival);
                    }
                }
                else if (0 != (detailType & 0x40))
                {
                    Arrival arrival = (Arrival)payload;
                    removeArrival(arrival);
                }
            }

            //  State changes.
            if (1 == eventType)
            {
                // Bit 0x10000 of a state event only flags the group for re-sorting; markChanged
                // suppresses repeats.
                if (0 != (detailType & 0x10000))
                {
                    _group.markChanged();
                }
            }

            //  Arrival changes.
            else if (3 == eventType)
            {
                // 0x40 is tested first, so an event carrying both 0x40 and 2 is reported only as
                // detail 1024. Arrivals that have no member are ignored.
                if (0 != (detailType & 0x40))
                {
                    TicketSource member = (TicketSource)findMember((Arrival)payload);
                    if (null != member)
                    {
                        _group.onEvent(briroto, 10, 1024, member);
                    }
                }
                else if (0 != (detailType & 2))
                {
                    TicketSource member = (TicketSource)findMember((Arrival)payload);
                    if (null != member)
                    {
                        _group.onEvent(briroto, 10, 512, member);
                    }
                }
            }
        }

        private ContactGroup _group;
        private BrirotoSession _session;
    }

    private BrirotoSession _session;
    /**
     * Non-null only while a session is set; replaced on each setSession call that passes a
     * non-null session.
     */
    private GroupListener _listener;
    private VectorList<Member> _members;
    private Comparator<Member> _memberOrder;
    /**
     * Starts false, so sorted reads keep insertion order until the first markChanged.
     */
    private boolean _changed;
    private boolean _active;
    private CommonSink _listeners;
}
