package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Group;
import com.briroto.android.api.GroupList;
import com.briroto.android.core.Collection2;
import java.util.Enumeration;

/**
 * The session's group list: the members GroupManager implements.
 */
public interface TicketGroupSink extends GroupList
{
    boolean isReady();

    boolean isValid(String address);

    int validate(String address);

    Group getGroup(String address);

    Collection2<Group> getGroups();

    boolean isActive();

    boolean isRetainedActive();

    Group findGroup(String id);

    Enumeration<Group> getRetainedGroups();

    int retainGroup(Group group);

    int releaseGroup(Group group);

    void retainAll();

    void releaseAll(boolean forceClear);

    boolean isRetained(Group group);

    void start(BrirotoSession session);

    void stop();

    void addGroup(TicketModel group);

    void removeGroup(TicketModel obj);

    void syncGroup(TicketModel group);

    void createInvite(TicketModel group, ParticipantSink param);

    void requestEvents(TicketModel obj);

    void leaveGroup(TicketModel obj);

    void refreshReady();

    boolean addListener(EventListener listener);

    boolean removeListener(EventListener listener);

    Collection2<EventListener> getListeners();

    void dispatchEvent(Briroto object, int changes, int reason, Object extra);

    boolean hasAttribute(long index);

    void setAttribute(long index, Object value);

    Object getAttribute(long index);

    void removeAttribute(long index);

    Enumeration<Long> getAttributeKeys();

    void copyAttributesFrom(Container container);
}
