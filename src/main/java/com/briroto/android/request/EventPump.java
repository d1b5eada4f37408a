/*
 * Event listener that can be started and stopped and takes tickets through addTicket and handoff.
 */
package com.briroto.android.request;

import com.briroto.android.api.EventListener;

public interface EventPump extends EventListener {
    public void start();

    public void stop();

    public void addTicket(TicketPrivate ticket);

    void handoff(Share ticket);
}
