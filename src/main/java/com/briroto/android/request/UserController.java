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

    Collection2<Arrival> getArrivals();

    Arrival getSelf();

    void setSorted(boolean enabled);

    boolean isEmpty();

    Collection2<Arrival> getAll();

    void setRecording(boolean enabled);

    void setLimit(int mode);

    int getCount();

    void reset();

    void resetTracking(boolean hard);

    int indexOf(Arrival user);

    int lastIndexOf(Arrival user);

    int countOf(Arrival user);

    Enumeration<Arrival> iterator();

    boolean isRunning();

    Arrival getArrival(String name);

    Arrival findArrival(String name);

    Arrival removeArrival(String code);

    Ticket findTicket(String code);
}
