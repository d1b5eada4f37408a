package com.briroto.android.request;

import com.briroto.android.hal.AudioPlayer;

/**
 * An image request made for an invite or contact: the fetch task reports its state (1 built, 2
 * done, 3 failed) and result, and permission changes go to a sink.
 */
interface InviteModel
{
    void setState(int state);

    void setResult(AudioPlayer result);

    void eventsOccurred(BrirotoSession session, int type, int code, Object source);

    void setPermissionSink(PermissionSink sink);
}
