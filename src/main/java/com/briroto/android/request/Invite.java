package com.briroto.android.request;

import com.briroto.android.api.Sender;
import com.briroto.android.core.Location;
import com.briroto.android.core.Node;

/**
 * A user of the session as the user manager keeps it: a labelled group of tickets with a
 * profile. TicketManager implements it.
 */
public interface Invite extends TicketGroup
{
    /**
     * Key the user manager indexes the user by.
     */
    String getKey();

    String getLabel();

    Sender getProfile();

    boolean isLocal();

    /**
     * The user's last known location.
     */
    void setRecord(Location location);

    /**
     * Brings the group's derived state (its primary ticket) up to date.
     */
    void refresh();

    void readFrom(Node obj);

    void writeTo(Node obj, int flags);
}
