/*
 * Ticket group seen as a Model, an Arrival and its own TicketEvents listener. Beyond ticket,
 * state, profile and serialization members, its default methods answer the inherited TicketEvents,
 * Arrival and Container members by forwarding each one to a declared abstract method, so an
 * implementer of those declared methods gets the inherited ones for free.
 */
package com.briroto.android.request;

import com.briroto.android.api.Arrival;
import com.briroto.android.core.DataRecord;
import com.briroto.android.core.Model;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.ContactInfo;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.core.Location;
import com.briroto.android.core.Node;
import com.briroto.android.api.Sender;
import com.briroto.android.api.Ticket;

public interface TicketGroup extends Model, Arrival, TicketEvents {
    public void setListener(BrirotoSession session);

    public void addTicket(TicketPrivate ticket);

    public void removeTicket(TicketPrivate ticket);

    public void mergeWith(TicketGroup other, BrirotoSession session);

    public void setOpen(boolean is_open);

    public void setActive(boolean is_active);

    public void setLabel(String name);

    public void setDescription(String desc);

    public void setRecord(DataRecord record);

    public BrirotoSession getSession();

    public boolean isEmpty();

    public boolean isFull();

    public void expand();

    public void collapse();

    boolean getTicket();

    Sender getUser();

    Location getTime();

    Ticket getPrimary();

    void updatePrimary();

    boolean changeName(String name);

    boolean requestImage(ContactInfo avatar);

    boolean updateProfile(String name, ContactInfo avatar);

    boolean addListener(EventListener listener);

    void addObserver(Container entry);

    void dispatch(Briroto source, int version, int id, Object info);

    void removeEntry(long key);

    void writeState(Node obj, int flags);

    void readState(Node obj);

    //
    // TicketEvents, Arrival and Container, answered by the members above
    //

    /**
     * A ticket of the group changed: the group picks its primary ticket again.
     */
    default void onRefresh()
    {
        // Refreshing does nothing but call updatePrimary; getOrigin then reads the result through
        // getPrimary.
        updatePrimary();
    }

    default Sender getSender()
    {
        // getSender is answered by getUser, and getOrigin below by getPrimary.
        return getUser();
    }

    default Ticket getOrigin()
    {
        return getPrimary();
    }

    /**
     * The group's visibility flag, the one setOpen sets.
     */
    default boolean isVisible()
    {
        // Returns whatever isEmpty returns, so an implementer changes this answer through isEmpty.
        return isEmpty();
    }

    default boolean hasTicket(String name)
    {
        // hasTicket and the two matches overloads below pass their arguments to changeName,
        // requestImage and updateProfile and return those booleans as they come.
        return changeName(name);
    }

    default boolean matches(ContactInfo avatar)
    {
        return requestImage(avatar);
    }

    default boolean matches(String name, ContactInfo avatar)
    {
        return updateProfile(name, avatar);
    }

    default void remove(long key)
    {
        // remove and putAll hand the Container calls to removeEntry and addObserver.
        removeEntry(key);
    }

    default void putAll(Container entry)
    {
        addObserver(entry);
    }

    default boolean containsListener(EventListener listener)
    {
        // Linear scan by reference rather than equals, so a distinct but equal listener is not
        // found; an empty list gives false. getListeners comes from a superinterface.
        com.briroto.android.core.Collection2<EventListener> listeners = getListeners();
        for (int ii = 0; ii < listeners.length(); ++ii)
        {
            if (listeners.at(ii) == listener)
            {
                return true;
            }
        }
        return false;
    }

    default void onEvent(Briroto source, int version, int id, Object info)
    {
        // Events received as a listener go to dispatch with the same four arguments.
        dispatch(source, version, id, info);
    }
}
