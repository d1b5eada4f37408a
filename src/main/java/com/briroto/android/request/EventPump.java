package com.briroto.android.request;

import com.briroto.android.api.EventListener;
import com.briroto.android.api.Session;

/**
 * Event listener that feeds added tickets between start and stop.
 */
public interface EventPump extends EventListener {
    public void start();

    public void stop();

    public void addTicket(TicketPrivate ticket);

    void handoff(Share ticket);

    void eventsOccurred(Session session, int type, int flags, Object src);
}
