package com.briroto.android.request;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.Destination;
import com.briroto.android.api.Progress;

/**
 * A ticket as the share side (sync parsers, directions, user manager) calls it: the same object
 * TicketImpl implements, with the names those callers use.
 */
public interface Share extends Ticket
{
    default boolean isShared()
    {
        return isSharing();
    }

    default boolean addTarget(int duration, String message, Destination destination)
    {
        return updateProgress(duration, message, destination);
    }

    default void setId(String id)
    {
        setHost(id);
    }

    default void postEvent(BrirotoSession session, int type, int state, Object details)
    {
        dispatch(session, type, state, details);
    }

    default String getInviteCode()
    {
        return getId();
    }

    default Progress getRecordList()
    {
        return getProgress();
    }

    default boolean isVisible()
    {
        return isOpen();
    }

    default void setVisible(boolean visible)
    {
        setOpen(visible);
    }

    default void setText(String text)
    {
        setName(text);
    }

    default Arrival getLinkedInvite()
    {
        return getHost();
    }
}
