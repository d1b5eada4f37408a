package com.briroto.android.hal;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.briroto.android.request.Logger2;
import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.SessionControl;

/**
 * Receives Amazon Device Messaging callbacks and forwards them to the running session, if there is
 * one.
 */
public class ADMMessageHandler extends ADMMessageHandlerBase
{
    protected void onRegistered(String registrationId)
    {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[ADMMessageHandler::onRegistered] Processing registration callback...");
        if (null != BrirotoService.session)
        {
            BrirotoService.session.registerTokens("kindleadm", registrationId);
        }
    }

    /**
     * Losing the messaging registration stops the running session.
     */
    protected void onUnregistered(String registrationId)
    {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[ADMMessageHandler::onUnregistered]");
        if (null != BrirotoService.session)
        {
            BrirotoService.session.stop();
        }
    }

    protected void onRegistrationError(String s)
    {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[ADMMessageHandler::onRegistrationError]");
    }

    /**
     * Only messages whose sender equals PACKAGE_NAME and that carry a non-empty payload are acted
     * on.
     */
    protected void onMessage(Intent intent)
    {
        String payload = intent.getStringExtra(EXTRA_PAYLOAD);
        String from = intent.getStringExtra(EXTRA_FROM);
        if ((null != from) && from.equals(PACKAGE_NAME) && !StringUtil.isEmpty(payload))
        {
            // With no session, a new session control is built on this handler's context to handle
            // the payload. Otherwise the live session takes it directly.
            if (null == BrirotoService.session)
            {
                SessionControl control = ModelFactory.createSessionControl(this, null);
                control.setListener(BrirotoService.session);
                control.setName(payload);
            }
            else
            {
                BrirotoService.session.handleRemoteNotification(payload);
            }
        }
    }

    /**
     * Registers with Amazon Device Messaging only if a session exists, both receiver actions
     * resolve to RECEIVER_CLASS, and no "kindleadm" registration is stored yet. Any error is
     * swallowed.
     */
    public static void register(Context context)
    {
        try
        {
            if ((null != BrirotoService.session) &&
                PlatformContext.matchesReceiver(context, ACTION_RECEIVE, RECEIVER_CLASS) &&
                PlatformContext.matchesReceiver(context, ACTION_REGISTRATION, RECEIVER_CLASS) &&
                !BrirotoService.session.hasDeviceToken("kindleadm"))
            {
                ADM adm = new ADM(context);
                // A null id means the device is not yet registered, so registration is started.
                // Otherwise the existing id is saved under "kindleadm".
                if (adm.getRegistrationId() == null)
                {
                    //  Start the registration process of Amazon Device Messaging
                    adm.startRegister();
                }
                else
                {
                    //  The device has been registered with Amazon Device Messaging
                    BrirotoService.session.registerTokens("kindleadm", adm.getRegistrationId());
                }
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    //  Constructor
    public ADMMessageHandler()
    {
        // The base class is given this class's name, which it uses to identify its worker.
        super(ADMMessageHandler.class.getName());
    }

    /**
     * Receiver that hands incoming messages to ADMMessageHandler. Its binary name must match
     * RECEIVER_CLASS.
     */
    public static class Receiver extends ADMMessageReceiver
    {
        public Receiver()
        {
            super(ADMMessageHandler.class);
        }
    }

    /**
     * This must match the nested Receiver class's binary name, or register() will never start.
     */
    public static final String RECEIVER_CLASS = "com.briroto.android.hal.ADMMessageHandler$Receiver";
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String PACKAGE_NAME = "com.briroto";
}
