/*
 * Holds one participant and one status for a group entry. setShare stores the participant that
 * getParticipant returns, and addListener stores the status that getStatus returns; each call
 * replaces the earlier value.
 */
package com.briroto.android.request;

import com.briroto.android.api.Participant2;
import com.briroto.android.api.Status2;

/**
 * Implementation of elements that attach participants to statuses.
 */
class CardBindingImpl implements GroupSink
{
    private ShareSink member;
    private UserSink slot;

    public CardBindingImpl()
    {
    }

    @Override
    public Participant2 getParticipant()
    {
        return member;
    }

    @Override
    public Status2 getStatus()
    {
        return slot;
    }

    @Override
    public void setShare(ShareSink member)
    {
        this.member = member;
    }

    @Override
    public void addListener(UserSink slot)
    {
        this.slot = slot;
    }
}
