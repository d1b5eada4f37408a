package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.core.LatLng;
import com.briroto.android.api.Destination;

//! @cond INTERNAL
interface TicketSession extends Identity  {
    //  Starts the session.
    void start();

    //  Sets the owning context.
    void attach(BrirotoSession session);

    //  Adds a ticket.
    void addTicket(Ticket ticket);

    //  Sets the active flag.
    void setActive(boolean active);

    //  Gets the location.
    LatLng getLocation();

    //  Removes a ticket.
    void removeTicket(Ticket ticket);

    //  Retrieves the running status.
    boolean isRunning();

    //  Stops the session.
    void stop();

    void setPaused(boolean paused);

    Destination getDestination();

    boolean hasTickets();

    void refresh();
}
//! @endcond
