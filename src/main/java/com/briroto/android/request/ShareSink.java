/*
 * Shared-profile participant combining ExtendedProfile, TicketProperties and Participant2. It
 * holds identity, names, avatar, peer target, card id, flags, times, primary and secondary
 * UserSink items, and status and location records. It links to a session through setSession or
 * attach and detach, and carries an event-listener list with a long-keyed attribute map.
 */
package com.briroto.android.request;

import com.briroto.android.api.ExtendedProfile;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Clock;
import com.briroto.android.core.Collection2;
import com.briroto.android.api.Container;
import java.util.Enumeration;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Identity;
import com.briroto.android.api.Status2;

public interface ShareSink extends ExtendedProfile, TicketProperties, com.briroto.android.api.Participant2
{
    void setStartTime(long startTime);

    void setExpireTime(long expireTime);

    void setLabel(String label);

    boolean isReady();

    void setIdentity(Identity id);

    void reset();

    /**
     * addListener and removeListener here take UserSink objects, unlike getListeners below, which
     * returns EventListener objects.
     */
    void addListener(UserSink sink);

    void setSession(BrirotoSession session);

    void setActive(boolean active);

    void removeListener(UserSink sink);

    boolean isOnline();

    String getAddress();

    String getDisplayName();

    String getAvatarUrl();

    com.briroto.android.api.Peer getPeer();

    Status2 getStatusRecord();

    Status2 getLastStatus();

    Clock getLocationRecord();

    long getLastSeen();

    long getJoinedAt();

    void attach(BrirotoSession host);

    void detach();

    /**
     * Returns a String, unlike the void removeValue(long) further down.
     */
    String remove();

    void setName(String name);

    void setCardId(String cardId);

    void setNickname(String nickname);

    void setTarget(com.briroto.android.api.Peer target);

    void setAvatarUrl(String url);

    void setPrimaryItem(UserSink primaryItem);

    void setSecondaryItem(UserSink secondaryItem);

    void setCreatedTime(long seen);

    void setUpdatedTime(long joined);

    void setFlagged(boolean flagged);

    boolean isFlagged();

    Collection2<EventListener> getListeners();

    void dispatchEvent(Briroto obj, int type, int code, Object extra);

    /**
     * containsKey, put, get, removeValue, keys and copyAttributesFrom follow CommonSink's
     * attribute methods, keyed by long.
     */
    boolean containsKey(long key);

    void put(long key, Object val);

    Object get(long key);

    void removeValue(long key);

    Enumeration<Long> keys();

    void copyAttributesFrom(Container extra);
}
