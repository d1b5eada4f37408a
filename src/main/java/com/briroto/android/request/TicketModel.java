package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Member;
import com.briroto.android.api.Sender;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.VectorList;
import java.util.Enumeration;

/**
 * The group as the session keeps it: the members GroupImpl implements.
 */
public interface TicketModel
{
    String getId();

    int getState();

    String remove();

    Sender getType();

    Collection2<Member> getMembers();

    Collection2<Member> getMembers(boolean sort);

    Collection2<Invite> getInvites();

    void clearInvites();

    Member getMember(String memberId);

    void setNameAndType(String name, Sender type);

    boolean addInvite(Invite invite, String text);

    void abort();

    void setSession(BrirotoSession session);

    BrirotoSession getSession();

    void setId(String id);

    void setTag(String tag);

    String getTag();

    void setState(int state);

    void setName(String getName);

    void setUpdatedAt(long updatedAt);

    long getUpdatedAt();

    void addMember(TicketSource source);

    void removeMember(TicketSource source);

    void updateMembers(VectorList<TicketSource> members);

    void updateMember(TicketSource currentSource, TicketSource newSource);

    void setMemberName(TicketSource source, String name);

    void removeAllMembers();

    void onEventA(int eventCode);

    void onEventB(int eventCode);

    /**
     * The group manager's reference count for this group went up.
     */
    default void onRetained(int count)
    {
        onEventA(count);
    }

    /**
     * The group manager's reference count for this group went down.
     */
    default void onReleased(int count)
    {
        onEventB(count);
    }

    void writeTo(Node node, int options);

    void readFrom(Node node);

    boolean addListener(EventListener listener);

    boolean removeListener(EventListener listener);

    Collection2<EventListener> getListeners();

    void dispatchEvent(Briroto briroto, int type, int code, Object obj);

    boolean containsKey(long key);

    void put(long key, Object value);

    Object get(long key);

    void removeExtra(long key);

    Enumeration<Long> keys();

    void addCallback(Container callback);
}
