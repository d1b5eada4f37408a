package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.InvitationHandler;
import com.briroto.android.core.Node;
import com.briroto.android.hal.ContextHolder;

/**
 * An InvitationHandler with keyed entries and titles. Each entry is added with a time.
 */
public interface InvitationSink extends InvitationHandler
{
    void addEntry(Node data, String key, long time);

    void setSession(Briroto briroto);

    void setTitle(ContextHolder taskRunner, String title);

    void removeTitle(String key);

    void reset();
}
