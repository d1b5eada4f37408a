/*
 * Identity pairing an Arrival, from getTicket, with a RosterEntry, from getResult.
 */
package com.briroto.android.request;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.RosterEntry;
import com.briroto.android.core.Identity;

public interface ResultHolder extends Identity {
    public Arrival getTicket();

    public RosterEntry getResult();
}
