package com.briroto.android.request;

import com.briroto.android.api.Container;

public interface TicketSink2 extends Container {
    public void setListener(BrirotoSession session);

    /**
     * Callers set the listener before calling start; this interface states no other ordering.
     */
    public void start();
}
