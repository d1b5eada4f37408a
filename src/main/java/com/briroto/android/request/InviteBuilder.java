/*
 * Share used to compose an invite: setters for sender, parent Share, target URI, from-name, title,
 * body, message and a LatLng payload. copy is declared to return an InviteBuilder, and getAddress
 * returns the Address type setSender takes.
 */
package com.briroto.android.request;

import com.briroto.android.api.SenderProfile;
import com.briroto.android.api.Share;
import com.briroto.android.core.LatLng;
import com.briroto.android.api.Address;

public interface InviteBuilder extends Share {
    public void setSender(Address sender);

    public void setParent(Share parent);

    public void setTo(String uri);

    public void setFrom(String name);

    public void setTitle(String title);

    public void setBody(String text);

    public void setMessage(String text);

    public void setPayload(LatLng payload);

    public InviteBuilder copy();

    Address getAddress();
}
