package com.briroto.android.request;

import com.briroto.android.api.Status;

/**
 * Subscription status that can be enabled, paused and resumed.
 */
public interface Subscription extends Status {
    public void setListener(BrirotoSession session);

    public void setEnabled(boolean enabled);

    public void pause();

    public void resume();
}
