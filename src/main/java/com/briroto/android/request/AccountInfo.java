/*
 * Read-only account view over Identity: a string name and id, an integer type, and a Ticket
 * returned as the address.
 */
package com.briroto.android.request;

import com.briroto.android.api.Ticket;
import com.briroto.android.core.Identity;

public interface AccountInfo extends Identity {
    public String getName();

    public String getId();

    public int getType();

    public Ticket getAddress();
}
