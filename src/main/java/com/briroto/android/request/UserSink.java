package com.briroto.android.request;

import com.briroto.android.api.User;
import com.briroto.android.api.UserIdentity;

/**
 * Setters for the fields of a User, including its ticket and owner identity.
 */
public interface UserSink extends User
{
    void setOwnerIdentity(UserIdentity id);

    void setValue(long value);

    void setPhone(String phone);

    void setName(String name);

    void setEmail(String email);

    void setTicket(TicketEntry ticket);

    void setUrl(String url);

    void setCode(String code);
}
