/*
 * Relays each received broadcast to a single listener without reading the intent or context, so
 * any filtering by action has to happen where the receiver is registered; the purchases-updated
 * action string is exposed as a constant.
 */
package com.renrovel.libs.HWUtil.GooglePlay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the billing updates.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    private final BroadcastListener listener;
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    public IabBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener is allowed and turns every broadcast into a no-op.
        if (listener != null) {
            listener.onBroadcastReceived();
        }
    }
    
    /**
     * Handler interface for reacting to the billing updates.
     */
    public interface BroadcastListener {
        void onBroadcastReceived();
    }
    
}
