package com.briroto.android.request;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.RosterEntry;

/**
 * Pairs a user with a linked roster entry for ResultHolder consumers.
 */
class UserPair implements ResultHolder
{
    private Arrival user;
    private RosterEntry linkedAccount;

    public UserPair(Arrival user, RosterEntry linkedAccount)
    {
        this.user = user;
        this.linkedAccount = linkedAccount;
    }

    //
    // ResultHolder methods
    //

    @Override
    public Arrival getTicket()
    {
        return this.user;
    }

    @Override
    public RosterEntry getResult()
    {
        return this.linkedAccount;
    }

}
