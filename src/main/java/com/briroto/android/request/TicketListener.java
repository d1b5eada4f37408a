package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * Callbacks for batch results and message ids.
 */
interface TicketListener extends Identity  {
    //  Callback when a batch has completed.
    void onBatchComplete(BatchRequest2 batch);

    //  Callback when a batch has failed.
    void onBatchFailed(BatchRequest2 batch);

    //  Callback with a message id.
    void onMessage(String id);
}
