package com.briroto.android.request;

import com.briroto.android.api.Destination;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Progress;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;

/**
 * The ticket as the request layer passes it around: what TicketImpl implements (InternalTicket),
 * with the names the requests, parsers and jobs call those members by.
 */
public interface Ticket extends InternalTicket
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

    default int getState2()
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

    default Destination getTarget()
    {
        return getDestination2();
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
        return (UserProfile)getOwner2();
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
        return getShare();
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

    default long getStartTime2()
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
}
