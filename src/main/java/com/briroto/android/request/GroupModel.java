/*
 * Resettable group model inside a session that also acts as a TicketSyncSink and an Outbox.
 * Members are changed one at a time or set as a whole list. Tickets are added, completed, removed
 * and looked up by id or external id. Sync and history are steered by flags, a poll interval, a
 * history mode and history times, with refresh entry points and session attach and detach calls.
 */
package com.briroto.android.request;

import com.briroto.android.api.Group;
import com.briroto.android.core.Resettable;
import com.briroto.android.hal.VectorList;
import com.briroto.android.core.Collection2;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Filter;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.api.Invite;
import com.briroto.android.api.RosterEntry;
import com.briroto.android.api.Ticket;

public interface GroupModel extends Resettable, Group, TicketSyncSink, com.briroto.android.api.Outbox
{
    void setState(int state);

    /**
     * setSession and attachSession both take a session, detachSession is the counterpart of
     * attachSession, and onSessionChanged is the matching callback.
     */
    void setSession(BrirotoSession session);

    void addMember(GroupMemberSink member);

    void replaceMember(GroupMemberSink oldMember, GroupMemberSink newMember);

    void updateMember(GroupMemberSink member, String value);

    void setMembers(VectorList<GroupMemberSink> members);

    void setType(int type);

    void removeMember(GroupMemberSink member);

    void setId(String id);

    void setCount(int count);

    void setName(String name);

    void setTime(long time);

    void setUrl(String url);

    BrirotoSession getSession();

    String getId();

    long getTime();

    void clear();

    boolean isHistoryLoaded();

    Collection2<Ticket> getTickets();

    /**
     * hasPendingUpdates, hasPendingUpdatesSince(soon) and isUpdatePending(soon, viewed) are three
     * forms of the pending-update check with growing argument lists.
     */
    boolean hasPendingUpdates();

    boolean hasPendingUpdatesSince(boolean soon);

    boolean isUpdatePending(boolean soon, boolean viewed);

    void refreshHistory();

    void notifyTickets(EventListener listener);

    boolean isActionEnabled(Invite ticketInvite);

    void setSyncEnabled(boolean enabled);

    boolean isSyncEnabled();

    void setFullSyncRequested(boolean sync);

    boolean isFullSyncRequested();

    void setPollInterval(int intervalMs);

    int getPollInterval();

    void setHistoryMode(int mode);

    int getHistoryMode();

    /**
     * addListener takes a ticket Filter, while removeListener takes no argument, so its signature
     * cannot pick one filter among several.
     */
    void addListener(Filter ticketFilter);

    void removeListener();

    long getLastHistoryTime();

    boolean isRefreshDue();

    Ticket getTicketById(String ticketId);

    Ticket getTicketByExternalId(String id);

    void attachSession(BrirotoSession session);

    void detachSession();

    void saveTickets(boolean minimize);

    /**
     * isTicketCurrent and updateTicketStates take the current time as an argument, so the caller
     * supplies it, for example from BrirotoSession.getCurrentTime.
     */
    boolean isTicketCurrent(Ticket ticket, long currentTime);

    void updateTicketStates(long currentTime);

    void setHistoryTime(long timeLastHistoryRefreshMs);

    void startRefresh();

    void forceRefresh();

    void applyHistory(TicketCache.Snapshot snapshot, boolean isGroup);

    boolean addTicket(Ticket ticket);

    /**
     * Receives the new ticket, a location mode and a map from a long key to per-name RosterEntry
     * maps.
     */
    void onTicketCreated(TicketImpl ticket, int locationMode, HashtableMap<Long, HashtableMap<String, RosterEntry>> membersMap);

    void addTicketToList(TicketImpl ticket);

    void removeTicket(TicketImpl ticket);

    void completeTicket(TicketImpl ticket);

    void flushCompletedTickets();

    void onRefresh();

    void onAdded(Ticket ticket, Invite action);

    void onRemoved(Ticket ticket, Invite action);

    void onSessionChanged();
}
