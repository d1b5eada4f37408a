/*
 * Mutable participant that is also an Invite and a Resettable. It holds session and group links,
 * sender and route, contact, owner message, target ticket, status, state, type, flags, counters,
 * times, identifying strings, lock and visibility, two TokenStore attachments, and Node
 * serialization. tryStart and complete(success) return booleans.
 */
package com.briroto.android.request;

import com.briroto.android.api.BrirotoContext;
import com.briroto.android.api.Participant;
import com.briroto.android.api.Sender;
import com.briroto.android.core.Resettable;
import com.briroto.android.core.Identity;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Message2;
import com.briroto.android.core.Node;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.TokenStore;

public interface ParticipantSink extends Resettable, Participant, Invite
{
    String getUrl();

    void setStatus(int status);

    void setJoinTime(long time);

    void setSender(Sender sender);

    void setContext(BrirotoContext context);

    void setSession(BrirotoSession session);

    /**
     * merge and copyStateFrom both take a session, then another ParticipantSink, in the same
     * order.
     */
    void merge(BrirotoSession session, ParticipantSink participant);

    void setState(int state);

    /**
     * setFlags has two overloads: one takes visible and active booleans, the other a raw int, and
     * getFlags returns the int form.
     */
    void setFlags(boolean visible, boolean active);

    void setFlags(int flags);

    void setPriority(int priority);

    void setLastUpdate(long time);

    void setCount(int count);

    void setLimit(int limit);

    void setId(String id);

    void setName(String name);

    void setLabel(String label);

    void setUrl(String url);

    void setKey(String key);

    void setNote(String note);

    void setPhone(String phone);

    void setEmail(String email);

    BrirotoSession getSession();

    String getId();

    int getState();

    Sender getSender();

    int getType();

    String getSubtype();

    String getAddress();

    String getName();

    void setLabelIfUnset(String label);

    String getLabel();

    void setVisible(boolean visible);

    boolean isVisible();

    boolean isLocked();

    void setLocked(boolean locked);

    String getCode();

    String getReference();

    void setReference(String reference);

    int getStatus();

    long getCreatedTime();

    long getUpdatedTime();

    int getCount();

    int getFlags();

    TokenStore getPrimaryAttachment();

    TokenStore getSecondaryAttachment();

    boolean complete(boolean success);

    boolean tryStart();

    String getText();

    void setTarget(Ticket target);

    Ticket getTicket();

    Message2 getOwner();

    Invite copy();

    /**
     * setGroup and getGroup use BrirotoSession, the same type as setSession and getSession.
     */
    void setGroup(BrirotoSession group);

    BrirotoSession getGroup();

    void setType(int type);

    void setSubtype(String subtype);

    void setAddress(String address);

    void setCode(String code);

    void setCreatedTime(long createdTime);

    void setUpdatedTime(long updatedTime);

    String getNote();

    void setText(String text);

    void setOwner(Message2 owner);

    void setContact(Contact extra);

    Contact getContact();

    /**
     * setRoute and setSender both take a Sender, read back by getRoute and getSender.
     */
    void setRoute(Sender route);

    Sender getRoute();

    void setHint(String hint);

    String getHint();

    void copyStateFrom(BrirotoSession session, ParticipantSink ticket);

    void ensureAttachments(boolean force, boolean offline);

    boolean isSameAs(Identity src);

    /**
     * writeTo takes an int mask along with the Node, while readFrom takes only the Node.
     */
    void writeTo(Node node, int mask);

    void readFrom(Node node);
}
