package com.briroto.android.hal;

import android.content.Context;
import android.os.Build;

import com.briroto.android.hal.gms.common.InstanceIdHelper;
import com.briroto.android.request.Logger2;
import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.SessionControl;
import com.briroto.android.request.Member;

/**
 * Chooses and starts a push messaging registration path from the services and receiver that the
 * app manifest declares.
 */
public class GcmHelper
{
    /**
     * SENDER_ID is a placeholder value that the app has to replace.
     */
    public static final int SENDER_ID_UNUSED = 4;
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final int MODE_NONE = 0;
    public static final int MODE_RECEIVER_ONLY = 1;
    public static final int MODE_INSTANCE_ID = 2;

    public static final String RECEIVER_CLASS = "com.briroto.android.hal.GCMReceiver";
    public static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";
    public static final String INSTANCE_ID_SERVICE = "com.briroto.android.push.InstanceIdService";
    public static final String LISTENER_SERVICE = "com.briroto.android.push.GCMListenerService";

    private static Class<?> instanceIdClass;
    private static Class<?> listenerClass;

    public static int getMessagingMode(Context context)
    {
        // Below API level 8 no messaging mode is offered.
        if (Build.VERSION.SDK_INT >= 8)
        {
            boolean hasInstanceId = false;
            boolean hasListener = false;
            try
            {
                // Find both service classes and check that they are declared.
                if (instanceIdClass == null)
                {
                    instanceIdClass = Class.forName(INSTANCE_ID_SERVICE);
                }
                hasInstanceId = PlatformContext.hasService(context, instanceIdClass);

                if (listenerClass == null)
                {
                    listenerClass = Class.forName(LISTENER_SERVICE);
                }
                hasListener = PlatformContext.hasService(context, listenerClass);
            }
            catch (Throwable ignore) {}

            // Message handling also requires access to Instance ID
            boolean hasInstanceIdApi = false;
            if (hasInstanceId && hasListener)
            {
                // Even with both services declared, the mode needs the InstanceID library to be
                // loadable through reflection.
                hasInstanceIdApi = (InstanceIdHelper.getInstance(context) != null);
            }

            // Check the declared receiver
            boolean hasReceiver = false;
            try
            {
                hasReceiver = PlatformContext.matchesReceiver(context, RECEIVE_ACTION, RECEIVER_CLASS);
            }
            catch (Throwable ignore) {}

            // Pick the messaging mode from what is available
            int mode = MODE_NONE;
            // The two modes exclude each other: declaring both the services and the receiver, or
            // only one of the two services, gives MODE_NONE.
            if (hasInstanceIdApi && hasInstanceId && hasListener && !hasReceiver)
            {
                // Use the Instance ID API if everything is available.
                mode = MODE_INSTANCE_ID;
            }
            else if (!hasInstanceId && !hasListener && hasReceiver)
            {
                // Use legacy GCM Receiver API
                mode = MODE_RECEIVER_ONLY;
            }
            return mode;
        }

        return MODE_NONE;
    }

    public static void registerIfAvailable()
    {
        if (BrirotoService.session != null)
        {
            // Only register if there is no "google" entry yet.
            if (((Member) BrirotoService.session.getSessionInfo()).getPushId("google") == null)
            {
                Context context = BrirotoService.session.getContextHolder().getContext();
                switch (getMessagingMode(context))
                {
                    case MODE_RECEIVER_ONLY:
                    {
                        // Register with receiver only.
                        GCMReceiver.register( context );
                        break;
                    }

                    case MODE_INSTANCE_ID:
                    {
                        // Register with Instance ID.
                        PushRegistrar.start( context );
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the token is empty; a non-empty token that was registered still
     * returns false.
     */
    public static boolean handleRegistration(Context context, String token)
    {
        boolean handled = false;
        try
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[GCM::handleRegistration] Processing token...");
            if (BrirotoService.session != null)
            {
                if (StringUtil.isEmpty(token) )
                {
                    Logger2.log(Logger2.LEVEL_VERBOSE, "[GCMReceiver::handleRegistration] token is empty.");
                    handled = true;
                }
                else
                {
                    BrirotoService.session.registerTokens("google", token);
                }
            }
        }
        catch (Throwable ignore) {}
        return handled;
    }

    public static void sendToken(Context context, String token)
    {
        // Empty tokens are dropped without any action.
        if (!StringUtil.isEmpty(token))
        {
            // If there's no session, create one to deliver the token.
            if (BrirotoService.session == null)
            {
                // The new control is not kept and is handed the (absent) running session; the token
                // is set as its name, and registerIfAvailable asks again once a session runs.
                SessionControl session = ModelFactory.createSessionControl(context, null);
                session.setListener(BrirotoService.session);
                session.setName(token);
            }
            else
            {
                // Push token to the server
                BrirotoService.session.registerTokens("google", token);
            }
        }
    }
}
