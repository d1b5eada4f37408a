/*
 * Mutable side of a Ticket: setters for token, path, url, host, name, times, flags, lock, active
 * and read-only state, and links to entries, members, slots, actions, targets and observers that
 * can be added or removed. It also merges from an InternalTicket, exposes its owner and listener,
 * and writes itself to or reads itself from a Node.
 */
package com.briroto.android.request;

import com.briroto.android.api.Alert;
import com.briroto.android.api.Destination;
import com.briroto.android.api.Invite;
import com.briroto.android.api.NamedItem;
import com.briroto.android.api.Progress;
import com.briroto.android.api.RosterEntry;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Model;
import com.briroto.android.core.Node;
import com.briroto.android.core.Observer;
import com.briroto.android.hal.HashtableMap;

public interface TicketPrivate extends Model, Ticket {
    public void setToken(String token);

    public void setPath(String path);

    public void setUrl(String url);

    public void setHost(String host);

    public String getKey();

    public String getCode();

    public Node getPayload();

    public boolean isShared();

    public void setFlags(int flags);

    public void setLocked(boolean is_locked);

    public void setActive(boolean is_active);

    public void activate();

    public void refresh();

    public void setName(String name);

    public void setStart(long start_time);

    public void setExpire(long expire_time);

    public void setLabel(long id, String label);

    /**
     * Sets start and expiry in one call, where setStart and setExpire each set one.
     */
    public void setTimes(long start_time, long expire_time);

    public void setDuration(long duration);

    /**
     * Takes flags, both times, a state and a Progress action at once; setDetails below does the
     * same for both times, a name and a Node payload.
     */
    public void update(int flags, long start_time, long expire_time, int state, Progress action);

    public void setDetails(long start_time, long expire_time, String name, Node payload);

    public void setReadOnly(boolean is_read_only);

    public void setEnabledAt(long start_time, boolean is_enabled);

    public void setCallback(Observer callback);

    public void addItem(RosterEntry item);

    public void setEntry(Invite entry, boolean is_sharing);

    public void setMember(Destination member);

    public void setTarget(Ticket target);

    public void setSlot(Alert slot);

    public void setAction(NamedItem info);

    public boolean hasFlag(int flag);

    public boolean hasId(long id);

    public void removeAction(Progress action);

    public void removeSlot(Alert slot);

    public void removeEntry(Invite entry);

    public boolean isBusy();

    public boolean isCancelled();

    /**
     * Takes the InternalTicket to merge from, a session, and two boolean flags named cleared and
     * replace.
     */
    public void mergeFrom(InternalTicket from, BrirotoSession session, boolean cleared, boolean replace);

    public long getCreateTime();

    /**
     * Two-level map: a Long key leads to a map from String to RosterEntry; setMembers takes the
     * same shape.
     */
    public HashtableMap<Long, HashtableMap<String, RosterEntry>> getMembers();

    public BrirotoSession getOwner();

    public void setOwnerListener(BrirotoSession session, TicketEvents listener);

    public TicketEvents getListener();

    public Observer getObserver();

    public void cancel();

    public void setMembers(HashtableMap<Long, HashtableMap<String, RosterEntry>> map);

    public String getName();

    public int getStoredDuration();

    public long getNextToken();

    public long getEta();

    public boolean isActive();

    public boolean isMine();

    /**
     * writeState takes a target Node and integer flags; readState takes only the source Node.
     */
    public void writeState(Node output, int flags);

    public void readState(Node input);
}
