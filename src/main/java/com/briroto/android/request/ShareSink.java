package com.briroto.android.request;

import com.briroto.android.api.ExtendedProfile;
import com.briroto.android.api.UserIdentity;

/**
 * A mutable share that combines the ExtendedProfile and TicketProperties views.
 */
public interface ShareSink extends ExtendedProfile, TicketProperties
{
    void setStartTime(long startTime);

    void setExpireTime(long expireTime);

    void setLabel(String label);

    boolean isReady();

    void setIdentity(UserIdentity id);

    void reset();

    void addListener(UserSink sink);

    void setSession(BrirotoSession session);

    void setActive(boolean active);

    void removeListener(UserSink sink);
}
