package com.briroto.android.request;

import com.briroto.android.api.Briroto;

/**
 * An extension: attached to a client with the registry it reports its state to, and handing the
 * client its handler id while it is active.
 */
public interface ContactSink
{
    void attach(Briroto context, ExtensionRegistry registry);

    void detach();

    void setEnabled(boolean enabled);

    String getName();

    String getHandler();
}
