/*
 * Session-bound notification center that accepts NotificationSink entries, can be enabled or
 * disabled, and can be cleared.
 */
package com.briroto.android.request;

import com.briroto.android.api.NotificationCenter;

public interface NotificationCenterSink extends NotificationCenter
{
    void setSession(BrirotoSession session);

    void addNotification(NotificationSink notification);

    void setEnabled(boolean enabled);

    void clear();
}
