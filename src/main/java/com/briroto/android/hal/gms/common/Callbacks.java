/*
 * Groups two listener interfaces: one for connection lifecycle events and one for receiving a
 * PlayServicesResult.
 */
package com.briroto.android.hal.gms.common;

import android.os.Bundle;

public class Callbacks
{
    public interface LifecycleListener
    {
        void onConnected( Bundle dataBundle );
        void onError();
        void onComplete();
    }

    public interface ResultListener
    {
        void onResult( PlayServicesResult result );
    }
}
