/*
 * Declares a container with an int state, paired setters and queries for pinned, muted, ended and
 * shared flags, and an owner Node checked with isOwner. It also has lock, hide and read-only
 * setters, start, create and expire times, and close and isOpen.
 */
package com.briroto.android.api;

import com.briroto.android.core.Node;

public interface Session extends Container
{
    int getState();
    void setState(int state);

    void setOwner(Node group);
    void setLocked(boolean locked);
    Node getOwner();
    void setHidden(boolean hidden);
    boolean isOwner(Node group);
    void setPinned(boolean pinned);
    boolean isPinned();
    void setMuted(boolean muted);
    boolean isMuted();
    void setEnded(boolean ended);
    boolean isEnded();
    void setShared(boolean shared);
    boolean isShared();
    long getStartTime();
    void setReadOnly(boolean readOnly);
    long getExpireTime();
    long getCreateTime();
    int getColor();
    int getIndex();
    int getCount();
    String getLabel();
    Node getNode();

    boolean isActive();
    boolean isReady();

    Node getTarget();

    void close();

    boolean isOpen();
}
