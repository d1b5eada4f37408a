package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Enqueue reports whether the request was accepted.
 */
public interface Requester extends Common
{
    int getPendingCount();
    boolean enqueue(String endpoint, String payload, RequestCallback callback);
}
