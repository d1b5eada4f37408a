package com.briroto.android.request;

import com.briroto.android.api.Invite;
import com.briroto.android.api.Pairing;

/**
 * Read-only pairing of an id with its invite.
 */
class InviteEntry implements Pairing
{
    private String id;
    private Invite invite;

    public InviteEntry(String id, Invite invite)
    {
        this.id = id;
        this.invite = invite;
    }

    /**
     * <P>Returns the identifier of this entry.</P>
     *
     * @return identifier corresponding to the entry.
     */
    @Override
    public String getId()
    {
        return id;
    }

    /**
     * <P>Returns the invite object for this entry.</P>
     *
     * @return invite object corresponding to this entry.
     */
    @Override
    public Invite getInvite()
    {
        return invite;
    }

    /**
     * The code a pairing couples with its invite is this entry's id.
     */
    @Override
    public String getCode()
    {
        return getId();
    }
}
