/*
 * Controllable client over Attributes: connect and stop, plus setters for a session listener, an
 * Attribute-typed ticket listener and a ProfileList-typed slot listener.
 */
package com.briroto.android.request;

import com.briroto.android.api.Attribute;
import com.briroto.android.api.Attributes;
import com.briroto.android.api.ProfileList;

public interface ClientSettings extends Attributes {
    public void connect();

    public void setListener(BrirotoSession session);

    public void setTicketListener(Attribute listener);

    public void setSlotListener(ProfileList listener);

    public void stop();
}
