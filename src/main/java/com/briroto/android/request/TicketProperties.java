package com.briroto.android.request;

import com.briroto.android.api.TicketRef;

/*
 * Interface that lets you set owner properties of a ticket.
 */
public interface TicketProperties extends TicketRef {

    /**
     * Owner properties are set one at a time on top of TicketRef.
     */
    void setOwnerPhone(String value);

    void setOwnerId(String value);

    void setOwnerName(String value);

    String getAddress();

    String getDisplayName();

    String getAvatarUrl();

    void setName(String name);

    void setCardId(String type);

    void setNickname(String price);
}
