package com.briroto.android.request;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.ArrivalList;
import com.briroto.android.api.Participant;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Location;
import com.briroto.android.core.Node;
import com.briroto.android.core.Collection2;
import java.util.Enumeration;

/**
 * Manages ticket groups: group lifecycle callbacks, ticket linking and connection state.
 */
public interface UserController extends ArrivalList {
    public void onGroupAdded(Invite group);

    public void onGroupRemoved(Invite group);

    public void onGroupUpdated(Invite group);

    public void onGroupChanged(Invite group);

    /**
     * Returns a group, which may not be the same object passed in.
     */
    public Invite addGroup(Invite group);

    public void removeGroup(Invite group);

    public void setEnabled(boolean enabled);

    public void setOption(String option, boolean enabled);

    public void setOwner(BrirotoSession session, Node data);

    public void setNames(Invite group, String title, String icon);

    public void setFlags(Location location, boolean updateSessions, boolean notifySessions);

    public void addTicket(Ticket ticket);

    public void linkTicket(Arrival arrival, Ticket ticket);

    public Ticket findTicket(Participant member);

    /**
     * show_all widens which groups the lookup considers.
     */
    public Invite findGroup(String id, boolean show_all);

    public void connect();

    public void disconnect();

    public boolean isConnected();

    public void reconnect();

    Collection2<Arrival> getUsers();

    Arrival getSelf();

    void setSortEnabled(boolean enabled);

    boolean hasTrackedLocation();

    Collection2<Arrival> getTrackedUsers();

    void setTrackingEnabled(boolean enabled);

    void setTrackingMode(int mode);

    int getTrackingMode();

    void startAllTracking();

    void resetTracking(boolean hard);

    int startTracking(Arrival user);

    int stopTracking(Arrival user);

    int trackingState(Arrival user);

    Enumeration<Arrival> getTrackingEnumeration();

    boolean hasActiveTracking();

    Arrival findOrCreateUser(String name);

    Arrival findUser(String name);

    Arrival findUserByCode(String code);

    Ticket findTicketByCode(String code);
}
