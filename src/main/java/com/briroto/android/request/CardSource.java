package com.briroto.android.request;

import com.briroto.android.api.StateController;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.StateListener;
import com.briroto.android.hal.TrackingController;

/**
 * Connects a ticket and a session to tracking and state listening, which refresh, start and stop
 * control.
 */
public interface CardSource extends StateController
{
    public void setTicket(Ticket destination);
    public void setSession(BrirotoSession session);
    public TrackingController getTrackingController();
    public StateListener getStateListener();
    public void refresh();
    public void start();
    public void stop();
}
