/*
 * Mutable Sender with setters for type, name, state, id, address, ContactInfo and a
 * PermissionSink; type and name can be read back.
 */
package com.briroto.android.request;

import com.briroto.android.api.Sender;
import com.briroto.android.core.ContactInfo;

public interface SenderSink extends Sender
{
    void setType(int type);

    void setContact(ContactInfo contact);

    void setPermissions(PermissionSink permissions);

    void setName(String name);

    void setState(int state);

    void setId(String id);

    int getType();

    String getName();

    void setAddress(String address);
}
