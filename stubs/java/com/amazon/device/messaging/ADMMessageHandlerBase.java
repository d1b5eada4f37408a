// Stand-in for Amazon Device Messaging (not served by any registry): the service that receives
// ADM intents and hands received messages to the app's handler.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService
{
    protected ADMMessageHandlerBase(String name)
    {
        super(name);
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String error);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if ((null != intent) && "com.amazon.device.messaging.intent.RECEIVE".equals(intent.getAction()))
        {
            onMessage(intent);
        }
    }
}
