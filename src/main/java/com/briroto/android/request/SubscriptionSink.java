/*
 * Session-bound Subscription with paused, enabled and active switches, a refresh call and an
 * enabled check.
 */
package com.briroto.android.request;

import com.briroto.android.request.Subscription;

public interface SubscriptionSink extends Subscription
{
    void setSession(BrirotoSession session);

    void setPaused(boolean paused);

    void setEnabled(boolean enabled);

    void setActive(boolean active);

    void refresh();

    boolean isEnabled();
}
