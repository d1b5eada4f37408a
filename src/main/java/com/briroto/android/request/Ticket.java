package com.briroto.android.request;

import com.briroto.android.api.Alert;
import com.briroto.android.api.Arrival;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Container;
import com.briroto.android.api.Destination;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.ExtendedShareKeys;
import com.briroto.android.api.Invite;
import com.briroto.android.api.NamedItem;
import com.briroto.android.api.Progress;
import com.briroto.android.api.RosterEntry;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Dictionary;
import com.briroto.android.core.Entity;
import com.briroto.android.core.Node;
import com.briroto.android.core.Observer;
import com.briroto.android.core.PlatformListener;
import com.briroto.android.hal.StringUtil;

import java.util.Enumeration;

/**
 * The ticket as the request layer passes it around: what TicketImpl implements (InternalTicket),
 * with the names the requests, parsers and jobs call those members by.
 */
public interface Ticket extends InternalTicket, TicketPrivate
{
    /**
     * The possibly non-definitive end time last given to setEnabledAt.
     */
    long getEnabledAt();

    void refreshIfNeeded();

    boolean isNoReply();

    void setNoReply(boolean noReply);

    String getScenario();

    void setScenario(String scenario);

    default int getStoredDuration()
    {
        return getStatusValue();
    }

    default boolean isActive()
    {
        return remove();
    }

    default boolean isCompleted()
    {
        return isExpired();
    }

    default void complete()
    {
        markCompleted();
    }

    default boolean expire()
    {
        return stopSharing();
    }

    default Destination getTarget()
    {
        return getDestinationLocation();
    }

    default String getMessage()
    {
        return getDestination();
    }

    default Collection2<Invite> getInvites()
    {
        return getRecords();
    }

    default UserProfile getAppInfo()
    {
        return (UserProfile)getOwnerProfile();
    }

    default void setAppInfo(UserProfile app)
    {
        setAction(app);
    }

    default void setTravelMode(TravelMode mode)
    {
        setSlot(mode);
    }

    default void setRoute(RecordList route)
    {
        setRouteData(route);
    }

    default void setProgress(Progress route)
    {
        setRouteData(route);
    }

    default Progress getTrack()
    {
        // The location trail, which the invite parser fills; getShare is the planned route.
        return getProgress();
    }

    default String getPath()
    {
        return getPathValue();
    }

    default void setPath(String path)
    {
        setPathValue(path);
    }

    default Node getProperty(long id, String key)
    {
        return getEventData(id, key);
    }

    default void setState(int state)
    {
        hasFlag(state);
    }

    default boolean addInvite(Invite invite)
    {
        return addRecord(invite);
    }

    default void setProperty(long id, String key, Node value)
    {
        addEvent(id, key, value);
    }

    default Object getProperty(long key)
    {
        return getAttribute(key);
    }

    default void setProperty(long key, Object value)
    {
        setAttribute(key, value);
    }

    default long getStart()
    {
        return getStartTime();
    }

    default long getEndTime()
    {
        return getExpireTime();
    }

    default long getNextToken()
    {
        return getLastUpdate();
    }

    default void fireEvent(BrirotoSession session, int type, int state, Object details)
    {
        dispatch(session, type, state, details);
    }

    default void notifyEvent(BrirotoSession session, int type, int state, Object details)
    {
        dispatch(session, type, state, details);
    }

    default void raiseEvent(BrirotoSession session, int type, int state, Object details)
    {
        dispatch(session, type, state, details);
    }

    //
    // api.Ticket, answered by the members above
    //

    default String getMessageText()
    {
        return getDestination();
    }

    default String getNotes()
    {
        return getComment();
    }

    default boolean isTemporary()
    {
        return isLocal();
    }

    default Enumeration<Long> getKeys()
    {
        return keys();
    }

    default boolean isClosed()
    {
        return isExpired();
    }

    /**
     * Locked while the completion timer setLocked(true) started is still running.
     */
    default boolean isLocked()
    {
        return isCompletionDue();
    }

    /**
     * A ticket links only to the ticket it follows on from, the one setTarget gave it.
     */
    default Ticket getNext()
    {
        return getParent();
    }

    default Node getNode(long info, String account)
    {
        return getEventData(info, account);
    }

    default Invite getInvite(int index)
    {
        return (isValidIndex(index) ? getRecords().at(index) : null);
    }

    default Invite getInvite(String id)
    {
        return findRecordByRef(id);
    }

    default void setNode(String key, Node record)
    {
        setPath(key, record);
    }

    default Node getNode()
    {
        return getPayload();
    }

    /**
     * Sets the visibility mode, keeping the etag the ticket holds.
     */
    default void setOpen(boolean open)
    {
        Node old = getVisibility();
        String etag = ((null != old) ? old.getString(ExtendedShareKeys.etagKey()) : null);
        setVisibility((open ? ExtendedShareKeys.openMode() : ExtendedShareKeys.closedMode()), etag);
    }

    default boolean addDestination(int index, String name, Destination location)
    {
        return updateProgress(index, name, location);
    }

    default boolean addNode(long info, String account, Node value)
    {
        return addEvent(info, account, value);
    }

    default boolean hasInvite(Invite invite)
    {
        return containsInvite(invite);
    }

    default boolean containsInvite(Invite invite)
    {
        Collection2<Invite> records = getRecords();
        for (int ii = 0; ii < records.length(); ++ii)
        {
            if (records.at(ii) == invite)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a record of this ticket carries the user id as its code and the device id as its
     * address (a null device id matches any).
     */
    default boolean matches(String userId, String deviceId)
    {
        Invite record = findRecordByRef(userId);
        return ((null != record) && (null == deviceId || StringUtil.isEqual(deviceId, record.getAddress())));
    }

    /**
     * A first-party or own ticket is allowed while it is active and not hidden by its state.
     */
    default boolean isAllowed(boolean firstParty, boolean isSelf)
    {
        return ((firstParty || isSelf) && remove());
    }

    default RosterEntry getEntry(long id, String key)
    {
        return getEvent(id, key);
    }

    default Invite findInvite(String name)
    {
        return findRecordByName(name);
    }

    default boolean isDirty()
    {
        return isStale();
    }

    default boolean isValidIndex(int index)
    {
        return (index >= 0 && index < getRecords().length());
    }

    default boolean removeInvite(Invite invite)
    {
        return removeRecord(invite);
    }

    default boolean isEmpty()
    {
        return (0 == getRecords().length());
    }

    default void setStartTime(long startTime)
    {
        setStart(startTime);
    }

    default void setDestination(String name)
    {
        setName(name);
    }

    default boolean isComplete()
    {
        return isCompletedOrOverdue();
    }

    default void setExpireTime(long timestamp)
    {
        setEndTime(timestamp);
    }

    default Dictionary<String, RosterEntry> getEntries(long visibility)
    {
        return getEventsAt(visibility);
    }

    default NamedItem getNamedItem()
    {
        return getOwnerProfile();
    }

    default Arrival getArrival()
    {
        return getHost();
    }

    default boolean isPending()
    {
        return isCompletionDue();
    }

    default boolean isDone()
    {
        return isExpired();
    }

    default int getCount()
    {
        return getRecords().length();
    }

    default Alert getAlert()
    {
        return getTravelMode();
    }

    default Entity duplicate()
    {
        return copy();
    }

    default Ticket cloneTicket()
    {
        return copy();
    }

    default void put(long mask, Object data)
    {
        setAttribute(mask, data);
    }

    default void putAll(Container values)
    {
        Enumeration<Long> tags = values.keys();
        while (tags.hasMoreElements())
        {
            long tag = tags.nextElement();
            setAttribute(tag, values.get(tag));
        }
    }

    default boolean containsKey(long mask)
    {
        return hasAttribute(mask);
    }

    default boolean containsListener(EventListener listener)
    {
        Collection2<EventListener> listeners = getListeners();
        for (int ii = 0; ii < listeners.length(); ++ii)
        {
            if (listeners.at(ii) == listener)
            {
                return true;
            }
        }
        return false;
    }

    default Object get(long subject)
    {
        return getAttribute(subject);
    }

    default void remove(long subject)
    {
        removeAttachment(subject);
    }

    /**
     * An event reaching the ticket goes on to the ticket's own listeners.
     */
    default void onEvent(Briroto briroto, int e, int code, Object param)
    {
        dispatch(briroto, e, code, param);
    }

    //
    // TicketPrivate, answered by the members above
    //

    PlatformListener getObserver();

    default String getCode()
    {
        return getId();
    }

    default void setActive(boolean is_active)
    {
        setReadOnly(is_active);
    }

    default void refresh()
    {
        refreshIfNeeded();
    }

    default void setCallback(Observer callback)
    {
        setCallback((PlatformListener)callback);
    }

    default void setMember(Destination member)
    {
        setDest(member);
    }

    default void setTarget(com.briroto.android.api.Ticket target)
    {
        setTarget((Ticket)target);
    }

    default void removeEntry(Invite entry)
    {
        removeRecord(entry);
    }

    default boolean isBusy()
    {
        return isCompletionDue();
    }

    /**
     * The user's own ticket is the one this device created (a local ticket).
     */
    default boolean isMine()
    {
        return isLocal();
    }

    default void writeState(Node output, int flags)
    {
        writeTo(output, flags);
    }

    default void readState(Node input)
    {
        readFrom(input);
    }

    /**
     * Whether someone is viewing this ticket now (an invite reports a viewing count).
     */
    boolean isWatching();
}
