package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.core.Collection2;

/**
 * Holds the extensions of a client and attaches them to it.
 */
public interface ExtensionHost
{
    Collection2<ContactSink> getExtensions();

    void addExtension(ContactSink ext);

    void attach(Briroto context);

    void detach();

    void setEnabled(boolean enabled);

    void setOwnerId(String ownerId);
}
