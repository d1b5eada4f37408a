package com.briroto.android.request;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Sender;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.ContactInfo;
import com.briroto.android.core.DataRecord;
import com.briroto.android.core.Location;
import com.briroto.android.core.Node;
import com.briroto.android.hal.AudioPlayer;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

import java.util.Comparator;
import java.util.Enumeration;

class TicketManager implements com.briroto.android.request.Invite
{
    /**
     * Marker type so the sort order used by updatePrimaryInternal can be swapped for another
     * Comparator<Ticket>.
     */
    private interface TicketComparator extends Comparator<Ticket> {}

    private static class DefaultTicketComparator implements TicketComparator {
        @Override
        public int compare(Ticket ticket1, Ticket ticket2)
        {
            // Sort so that arrived tickets go to the front of the list.
            boolean ticket1arrived = (ticket1.getState() == 16);
            boolean ticket2arrived = (ticket2.getState() == 16);

            if (ticket1arrived != ticket2arrived) {
                // One arrived and other didn't. One that arrived goes first.
                return ticket1arrived ? -1 : 1;
            } else {
                // Later start times go first.
                long ticket1StartTime = ticket1.getStartTime();
                long ticket2StartTime = ticket2.getStartTime();
                if (ticket1StartTime > ticket2StartTime) return -1;
                if (ticket1StartTime < ticket2StartTime) return 1;
            }

            return 0;
        }
    }

    private String name;
    private String pendingName;
    private boolean visible;
    private PermissionModel user;
    private VectorList<Ticket> tickets;
    private Location location;
    private TicketComparator ticketOrder;
    private TicketPrivate primary;
    private TicketPrivate activeTicket;
    private int batchDepth;
    private boolean active;
    private BrirotoSession session;
    private CommonSink userStore;

    public TicketManager()
    {
        this.active = false;
        this.name = null;
        this.pendingName = null;
        this.visible = true;
        // The user object is created once and kept; setListener(null) clears it rather than
        // replacing it.
        this.user = new DefaultImageRequest();
        this.tickets = new VectorList<Ticket>();
        this.location = null;
        this.ticketOrder = new DefaultTicketComparator();
        this.primary = null;
        this.activeTicket = null;
        this.batchDepth = 0;
        // All listeners and keyed attributes are delegated to this sink.
        this.userStore = new CommonSink(StringUtil.staticString("User"));
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public boolean getTicket()
    {
        return this.active;
    }

    @Override
    public String remove()
    {
        return this.pendingName;
    }

    @Override
    public Sender getUser()
    {
        return this.user;
    }

    @Override
    public Location getTime()
    {
        return this.location;
    }

    @Override
    public Ticket getPrimary()
    {
        return this.primary;
    }

    @Override
    public Ticket getDest()
    {
        // First active ticket in sort order
        return this.activeTicket;
    }

    @Override
    public Collection2<Ticket> getTickets()
    {
        return this.tickets;
    }

    @Override
    public boolean isPending()
    {
        // Reports the avatar upload only while active and attached; otherwise false.
        return ((this.active &&
              (null != this.session)) ? this.session.getNotificationManager().isBusy() : false);
    }

    @Override
    public boolean isClosed()
    {
        // Only an inactive group attached to a session can be closed
        if (!this.active && (null != this.session))
        {
            // If no active ticket remains, have the group removed.
            if (null == this.activeTicket)
            {
                UserController manager = this.session.getTicketListManager();
                manager.onGroupAdded(StringUtil.wrapThis(this));

                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isEmpty()
    {
        return this.visible;
    }

    @Override
    public boolean isFull()
    {
        // Mirror of isPending: defaults to true when inactive or detached.
        return ((this.active &&
              (null != this.session)) ? !this.session.getNotificationManager().isBusy() : true);
    }

    @Override
    public void expand()
    {
        // Calls to expand and collapse must pair; only the outermost collapse, taking the depth
        // back to 0, notifies the user controller.
        ++this.batchDepth;
    }

    @Override
    public void collapse()
    {
        // Notify the user controller on the last batch update
        if ((--this.batchDepth == 0) && (null != this.session))
        {
            UserController manager = this.session.getTicketListManager();
            manager.onGroupUpdated(StringUtil.wrapThis(this));
        }
    }

    @Override
    public void updatePrimary()
    {
        this.updatePrimaryInternal();
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return this.userStore.getListeners();
    }

    @Override
    public Enumeration<Long> keys()
    {
        return this.userStore.getAttributeKeys();
    }

    @Override
    public Ticket findTicket(String tid)
    {
        // Find ticket by its id
        tid = CodeParser.parseId(tid);
        if (null == tid)
        {
            return null;
        }

        int count = this.tickets.size();
        for (int ii=0; ii<count; ++ii)
        {
            Ticket ticket = this.tickets.elementAt(ii);
            String ourId = ticket.getId();
            if (StringUtil.isEmpty(ourId)) continue;

            // Is this it?
            if (tid.equals(ourId))
            {
                return ticket;
            }
        }
        return null;
    }

    @Override
    public boolean changeName(String name)
    {
        // Name can only be set while active and logged in
        if (!this.active || (null == this.session) || !this.session.isLoggedIn()) return false;

        // If it is an empty or unchanged name, don't change anything
        if (StringUtil.isEmpty(name) || StringUtil.isEqual(this.pendingName, name))
        {
            return false;
        }

        // Remember the previous pending name
        final String oldPending = this.remove();

        // Switch out new name
        name = StringUtil.truncate(name, 0, this.session.getSessionStateImpl().getMaxNameLength());
        this.setDescription(name);

        // Notify of change
        com.briroto.android.request.Invite group = StringUtil.wrapThis(this);
        this.dispatch(this.session, 3, 1, group);

        // Marks the name as not yet visible until the controller confirms it.
        this.setOpen(false);

        // Hand the name change to the user controller
        UserController manager = this.session.getTicketListManager();
        manager.disconnect();
        manager.setNames(group, oldPending, StringUtil.staticString("set"));
        return true;
    }

    @Override
    public boolean requestImage(ContactInfo avatar)
    {
        // Avatar can only be set while active and logged in
        if (!this.active || (null == this.session) || !this.session.isLoggedIn() || (null == avatar)) return false;

        // Configure requested image
        AudioPlayer layout = (AudioPlayer)avatar;
        // Fixed 320x320 image settings and range 0..80 are applied to the caller's object in
        // place.
        layout.configure(true, 3, 320, 320);
        layout.setRange(0, 80);

        // Hand the image to the avatar manager
        return this.session.getNotificationManager().sendAvatar(layout, this.user.getName());
    }

    @Override
    public boolean updateProfile(String name, ContactInfo avatar)
    {
        // User either wants to save name, avatar or both but they are optional
        boolean ret = false;
        // Returns false when both arguments are null; otherwise true only if every requested part
        // succeeded.
        if (null != name || null != avatar)
        {
            ret = true;
            if (null != name)
            {
                ret = this.changeName(name);
            }
            if (null != avatar)
            {
                // requestImage runs even if changeName failed, because it is evaluated before the
                // && with the previous result.
                ret = this.requestImage(avatar) && ret;
            }
        }
        return ret;
    }

    @Override
    public void onAdded(Ticket ticket, Invite invite)
    {
    }

    @Override
    public void onRemoved(Ticket ticket, Invite invite)
    {
    }

    @Override
    public void setActive(boolean active)
    {
        // Update flag
        this.active = active;
    }

    @Override
    public void setLabel(String name)
    {
        // Update name
        this.name = name;
    }

    @Override
    public void setDescription(String name)
    {
        // Update pending name
        this.pendingName = name;
    }

    @Override
    public void setOpen(boolean visible)
    {
        // Update visibility
        this.visible = visible;
    }

    @Override
    public void setListener(BrirotoSession session)
    {
        // Attach to or detach from a session
        if (null == session)
        {
            this.user.setUrl(null);
            this.user.setName(null);
            this.user.setImage(null);
            this.user.setType(0);

            // Clean out all the data
            this.primary = null;
            this.activeTicket = null;

            // Cleanup tickets
            while (this.tickets.size() > 0)
            {
                this.removeTicket((TicketPrivate)this.tickets.elementAt(0));
            }
        }
        else
        {
            TicketGroup group = StringUtil.wrapThis(this);
            int count = this.tickets.count();
            for (int ii=0; ii<count; ++ii)
            {
                // Make sure tickets have the proper session associated
                TicketPrivate ticket = (TicketPrivate)this.tickets.elementAt(ii);
                // Reattaching re-points every existing ticket at the new session before the
                // session field is set.
                ticket.setOwnerListener(session, group);
            }
        }

        // Save off session
        this.session = session;

        // Push everything to be up to date
        if (null != this.session)
        {
            // The primary is only recomputed when attached; updatePrimaryInternal does nothing
            // without a session.
            this.updatePrimaryInternal();
        }
    }

    @Override
    public BrirotoSession getSession()
    {
        return this.session;
    }

    @Override
    public void setRecord(Location location)
    {
        this.location = location;
    }

    @Override
    public void setRecord(DataRecord record)
    {
        setRecord((Location)record);
    }

    @Override
    public void addTicket(TicketPrivate ticket)
    {
        // Save off ticket
        this.tickets.addElement(ticket);

        // Associate
        ticket.setOwnerListener(this.session, StringUtil.wrapThis(this));

        // Generate ticket create message
        if (null != this.session)
        {
            this.session.getTicketListManager().linkTicket((Arrival)StringUtil.wrapThis(this), ticket);
        }

        this.dispatch(this.session, 3, 4, ticket);

        // Update our current primary ticket
        this.updatePrimaryInternal();
    }

    @Override
    public void removeTicket(TicketPrivate ticket)
    {
        // Disassociate
        ticket.setOwnerListener((BrirotoSession)null, (TicketEvents)null);

        // Remove ticket
        this.tickets.removeElement(ticket);

        // Generate ticket remove message
        if (null != this.session)
        {
            this.session.getTicketListManager().addTicket(ticket);
        }

        this.dispatch(this.session, 3, 8, ticket);

        // Update our current primary ticket
        if ((ticket == this.primary) || (ticket == this.activeTicket))
        {
            this.updatePrimaryInternal();
        }
    }

    @Override
    public void mergeWith(TicketGroup other, BrirotoSession session)
    {
        // Try and copy name if that makes sense
        int changes = 0;
        // remove() here returns the other group's pending name; it removes nothing.
        String name = other.remove();
        if (!StringUtil.isEmpty(name))
        {
            this.setDescription(name);
            this.setOpen(other.isEmpty());
            changes = 1;
        }

        // Copy user if it is a real one
        PermissionModel user = (PermissionModel)other.getUser();
        String userId = user.getUrl();
        if (!StringUtil.isEmpty(userId))
        {
            String currentId = this.user.getUrl();
            // Only a different non-empty user id replaces ours; the share id comes along and the
            // state is reset to 0.
            if (!StringUtil.isEmpty(currentId) && currentId.equals(userId))
            {
                // Already have them. Skip
            }
            else
            {
                this.user.setUrl(userId);
                this.user.setName(user.getName());
                this.user.setType(0);

                // The user event goes out through the session argument, even when this group has
                // no session of its own.
                this.user.dispatchEvent(session, 7, 1, this.user);
            }
        }

        // Steal location
        Location otherLocation = other.getTime();
        if (null != otherLocation)
        {
            this.location = otherLocation;
        }

        // Issue group changes if need be
        if ((0 != changes) && (null != this.session))
        {
            this.dispatch(this.session, 3, changes, StringUtil.wrapThis(this));

            // Poke the server
            this.session.getEventDispatcher().addPendingFlags(32768);
        }
    }

    @Override
    public boolean addListener(EventListener listener)
    {
        return this.userStore.addListener(listener);
    }

    @Override
    public boolean removeListener(EventListener listener)
    {
        return this.userStore.removeListener(listener);
    }

    @Override
    public void addObserver(Container entry)
    {
        this.userStore.copyAttributesFrom(entry);
    }

    @Override
    public void dispatch(Briroto source, int version, int id, Object info)
    {
        // Pass along the id pointer
        this.userStore.eventsOccurred(StringUtil.wrapThis(this), source, version, id, info);
    }

    @Override
    public boolean containsKey(long key)
    {
        return this.userStore.hasAttribute(key);
    }

    @Override
    public void put(long key, Object value)
    {
        this.userStore.setAttribute(key, value);
    }

    @Override
    public Object get(long key)
    {
        return this.userStore.getAttribute(key);
    }

    @Override
    public void removeEntry(long key)
    {
        this.userStore.removeAttribute(key);
    }

    private void updatePrimaryInternal()
    {
        if (null != this.session)
        {
            // Store off current primary ticket
            TicketPrivate oldPrimary = this.primary;

            // Find new primary
            this.tickets.sort(this.ticketOrder);
            TicketPrivate newPrimary = (this.tickets.size() > 0) ? (TicketPrivate)this.tickets.elementAt(0) : null;

            if (newPrimary != oldPrimary)
            {
                // Event 64 is sent only when a previous primary existed and is being replaced.
                if (null != oldPrimary) this.dispatch(this.session, 3, 64, StringUtil.wrapThis(this));
            }
            this.primary = newPrimary;

            // Make sure the active ticket is set back to null first
            this.activeTicket = null;

            // Pick the first active ticket in sort order
            int count = this.tickets.size();
            for (int ticketIndex = 0; ticketIndex < count; ++ticketIndex)
            {
                TicketPrivate newActiveTicket = (TicketPrivate)this.tickets.elementAt(ticketIndex);

                if (newActiveTicket.isActive())
                {
                    this.activeTicket = newActiveTicket;
                    break;
                }
            }

            UserController manager = this.session.getTicketListManager();
            manager.reconnect();

            // Got new primary. Want to generate add message
            if (this.primary != oldPrimary)
            {
                // When the primary changes between two tickets, the old progress is merged in at
                // the current time and trimmed to the expire duration so the trail carries over.
                if ((null != oldPrimary) &&
                    (null != this.primary))
                {
                    // Reference old and new progress
                    RecordList me = (RecordList)this.primary.getProgress();
                    RecordList old = (RecordList)oldPrimary.getProgress();
                    long now = this.session.getCurrentTime();
                    long expire = this.session.getSessionStateImpl().getMaxTicketLength();

                    // Merge the old progress into the new one, then trim it
                    me.addWithId(old, now);
                    me.checkRange(now, false, expire);

                    // The old primary is released only in controller mode 1.
                    if (1 == manager.getCount())
                    {
                        CommonSink.clearSinkListeners(oldPrimary);
                    }
                }

                this.dispatch(this.session, 3, 2, StringUtil.wrapThis(this));

                this.session.dispatchEvent(this.session, 1, 32768, null);

                // A follow-up post in 5000 ms is scheduled only for a primary owned by someone
                // else, with the controller enabled and the session sharing.
                if ((null != this.primary) && !this.primary.isMine() && manager.isConnected() && this.session.getSessionStateImpl().isSharingLocation())
                {
                    // Push a timer event in 5 seconds
                    this.session.getEventDispatcher().onTimerTick(5000);
                }
            }
        }
    }

    @Override
    public void writeState(Node obj, int flags)
    {
        // name
        if (!StringUtil.isEmpty(this.name)) obj.putString(StringUtil.staticString("ow"), this.name);
        if (!StringUtil.isEmpty(this.pendingName)) obj.putString(StringUtil.staticString("nn"), this.pendingName);
        // Visibility is always written, while empty names are left out.
        obj.putBool(StringUtil.staticString("nns"), this.visible);

        // user (sender)
        String userName = this.user.getUrl();
        if (!StringUtil.isEmpty(userName))
        {
            obj.putString(StringUtil.staticString("au"), userName);
            // need to check if there is a share for this user
            String shareId = this.user.getName();
            if (!StringUtil.isEmpty(shareId))
            {
                obj.putString(StringUtil.staticString("ausha"), shareId);
            }
        }

        // copy location
        if (null != this.location)
        {
            Variant other = new Variant(2);

            // Write location to node, then add it to our main object
            ((LocationSource)this.location).writeTo(other, flags);
            obj.putNode(StringUtil.staticString("loc"), other);
        }

        // tickets array
        if (0 != (flags & 0x001))
        {
            int count = this.tickets.size();
            Node array = new Variant(1);
            for (int at = 0; at < count; ++at)
            {
                TicketPrivate ticket = (TicketPrivate)this.tickets.elementAt(at);

                // Only active tickets are stored
                if (!ticket.isActive()) continue;

                Variant sub = new Variant(2);
                ticket.writeState(sub, flags);
                array.addNode(sub);
            }
            obj.putNode(StringUtil.staticString("tickets"), array);
        }
    }

    @Override
    public void readState(Node obj)
    {
        // Restore state from the stored object
        String name1 = obj.getString(StringUtil.staticString("ow"));
        if (!StringUtil.isEmpty(name1)) this.setLabel(name1);
        // Pending name and visibility are taken as stored even when absent, unlike the label,
        // which is only set when non-empty.
        this.pendingName = obj.getString(StringUtil.staticString("nn"));
        this.visible = obj.getBool(StringUtil.staticString("nns"));
        this.user.setUrl(obj.getString(StringUtil.staticString("au")));
        this.user.setName(obj.getString(StringUtil.staticString("ausha")));
        Node locjson = obj.getNode(StringUtil.staticString("loc"));
        if (null != locjson)
        {
            // Allocate new location and read state into it
            LocationSource loc = new GeoLocation();
            loc.readFrom(locjson);
            this.location = loc;
        }
        Node array = obj.getNode(StringUtil.staticString("tickets"));
        int ii, count;
        if (null != array)
        {
            count = array.size();
            for (ii = 0; ii < count; ++ii)
            {
                Node sub;
                TicketPrivate ticket;
                sub = array.getNodeAt(ii);
                ticket = new TicketImpl(true);
                ticket.readState(sub);
                // Each ticket goes through addTicket, so link calls, events and primary
                // recomputation run once per ticket.
                this.addTicket(ticket);
            }
        }

        // If the first ticket's progress is still empty, seed it with the stored location
        if ((null != this.location) && (this.tickets.size() > 0))
        {
            RecordList record = (RecordList)this.tickets.elementAt(0).getProgress();
            if (0 == record.getCount())
            {
                record.addRecord(this.location);
            }
        }
    }
    @Override
    public String getKey()
    {
        // Users are keyed by their label.
        return this.name;
    }

    @Override
    public String getLabel()
    {
        return this.name;
    }

    @Override
    public Sender getProfile()
    {
        return this.getUser();
    }

    @Override
    public boolean isLocal()
    {
        // The session's own user is the one flagged active (UserManager2's self user).
        return this.active;
    }

    @Override
    public void refresh()
    {
        this.updatePrimary();
    }

    @Override
    public void readFrom(Node obj)
    {
        this.readState(obj);
    }

    @Override
    public void writeTo(Node obj, int flags)
    {
        this.writeState(obj, flags);
    }
}
