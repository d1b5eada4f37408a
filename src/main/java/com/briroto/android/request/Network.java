package com.briroto.android.request;

import com.briroto.android.core.Identity;

interface Network extends Identity  {
    //  Connects to the specified context.
    void connect(BrirotoSession session);

    /**
     * Gets the URL.
     */
    String getUrl();

    //  Reconnects.
    void reconnect();
}
