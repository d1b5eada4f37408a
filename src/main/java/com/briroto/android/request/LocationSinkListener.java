/*
 * Callbacks told when a LocationSink is added or removed.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;

public interface LocationSinkListener extends Identity
{
    void onAdded(LocationSink location);

    void onRemoved(LocationSink location);
}
