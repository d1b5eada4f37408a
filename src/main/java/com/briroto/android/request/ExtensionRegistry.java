package com.briroto.android.request;

/**
 * What an attached extension calls back on: it reports itself active or inactive.
 */
public interface ExtensionRegistry
{
    void activate(ContactSink ext);

    void deactivate(ContactSink ext);

    void onExtensionState(ContactSink extension, boolean active);
}
