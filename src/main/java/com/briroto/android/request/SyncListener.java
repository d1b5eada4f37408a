package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * Listener for sync activity bound to a session.
 */
public interface SyncListener extends Identity
{
    public void stop();
    public void attach(BrirotoSession container);
    public void addListener(TicketListener2 listener);
    public boolean hasFlag(String filter);
    public void start();
    public boolean addEntry(String type, String code, String reason);
}
