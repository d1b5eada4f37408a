package com.briroto.android.hal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briroto.android.request.Logger2;
import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.SessionControl;

/**
 * The legacy GCM receiver: register asks Play services for a registration id; the id that comes
 * back is sent on as the "google" token, and a received message's payload goes to the session.
 */
public class GCMReceiver extends BroadcastReceiver
{
    public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_PAYLOAD = "payload";

    public static void register(Context context)
    {
        try
        {
            Intent intent = new Intent(ACTION_REGISTER);
            intent.setPackage("com.google.android.gms");
            intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            intent.putExtra("sender", GcmHelper.SENDER_ID);
            context.startService(intent);
        }
        catch (Throwable t)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[GCMReceiver.register] " + t);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action))
        {
            GcmHelper.sendToken(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
        }
        else if (GcmHelper.RECEIVE_ACTION.equals(action))
        {
            String payload = intent.getStringExtra(EXTRA_PAYLOAD);
            if (StringUtil.isEmpty(payload))
            {
                return;
            }
            if (null == BrirotoService.session)
            {
                SessionControl control = ModelFactory.createSessionControl(context, null);
                control.setListener(BrirotoService.session);
                control.setName(payload);
            }
            else
            {
                BrirotoService.session.handleRemoteNotification(payload);
            }
        }
    }
}
