/*
 * Mutable user status combining User and Status2. It has setters for contact and identifying
 * fields, a ticket entry, a card and a timestamp, and Peer links are added one at a time through
 * addEntry and returned by getLinks. It also holds caption, body and footer text.
 */
package com.briroto.android.request;

import com.briroto.android.api.User;
import com.briroto.android.core.Primitive;
import com.briroto.android.api.Identity;
import com.briroto.android.core.ItemList;
import com.briroto.android.api.Ticket;

public interface UserSink extends User, com.briroto.android.api.Status2
{
    void setOwnerIdentity(Primitive id);

    void setValue(String value);

    void setPhone(String phone);

    void setName(String name);

    void setEmail(String email);

    void setTicket(TicketEntry ticket);

    void setUrl(String url);

    void setCode(String code);

    int getCount();

    String getKey();

    Ticket getPoint();

    String getUrl();

    com.briroto.android.core.Collection2<com.briroto.android.api.Peer> getLinks();

    String getCaption();

    String getBody();

    String getFooter();

    long getUpdatedAt();

    void setId(String id);

    void setCard(Share card);

    void setToken(String token);

    void setType(String type);

    void addEntry(com.briroto.android.api.Peer identity);

    void setTimestamp(long timestamp);
}
