package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.hal.ContextHolder;

/**
 * A Briroto with priority, retry count and enabled state, plus access to its stores and sinks.
 */
public interface BrirotoSink extends Briroto
{
    void setPriority(int priority);

    boolean isInitialized();

    ObjectStore getObjectStore();

    void setOption(String key, String type);

    ContextHolder getContextHolder();

    FriendStore getFriendStore();

    MemberList getMemberList();

    void setRetryCount(int retries);

    int getPriority();

    void setEnabled(boolean enabled);

    ErrorSink getErrorSink();

    int getRetryCount();

    PermissionSink getPermissionSink();
}
