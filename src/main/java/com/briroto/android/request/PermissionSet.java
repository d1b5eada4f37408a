package com.briroto.android.request;

import com.briroto.android.hal.AudioPlayer;

/**
 * A PermissionSink that also grants and denies by name and AudioPlayer, with its own queue and
 * cache.
 */
public interface PermissionSet extends PermissionSink
{
    void clear();

    void setEnabled(boolean enable);

    void setSession(BrirotoSession session);

    boolean isDenied(String group, AudioPlayer source);

    void refresh();

    boolean grant(String name, AudioPlayer player);

    WorkerTaskQueue getQueue();

    ObjectCache getCache();

    void revoke(String target);

    boolean grant(String name, AudioPlayer player, boolean allow);

    /**
     * Whether the session holds a granted permission (NotificationProcessor applies sync flags
     * then); refresh asks to re-read the permissions first.
     */
    boolean check(boolean refresh);
}
