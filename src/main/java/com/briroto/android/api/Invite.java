/*
 * Declares an invitation entity with a type, sender, address, note and target, read and accepted
 * flags, and create and expire times. It also has a priority and a status, and links to a Ticket,
 * a Message2, a parent Invite and two TokenStore objects.
 */
package com.briroto.android.api;

import com.briroto.android.core.Entity;

public interface Invite extends Entity
{
    int getType();

    void setTicket(Ticket ticket);
    void setNote(String note);
    void setAccepted(boolean accepted);
    String getSenderName();
    void setSenderName(String name);
    void setRead(boolean read);
    String getCode();
    void setAddress(String address);
    /**
     * Unlike the plain setters nearby, this takes a notify flag and returns a boolean result.
     */
    boolean toggleSilent(boolean notify);
    String getAddress();
    String getUrl();
    boolean isAccepted();
    boolean isRead();
    String getName();
    String getDetails();
    String getTarget();
    int getPriority();
    long getCreateTime();
    long getExpireTime();
    int getCount();
    int getStatus();
    TokenStore getTokenStore();
    TokenStore getPendingTokens();
    boolean isValid();
    String getKey();
    Ticket getTicket();
    Message2 getMessage();
    Invite getParent();
}
