/*
 * Fetches a push token on a background AsyncTask and passes it to GcmHelper on the main thread.
 * The object is itself the Runnable posted to its Handler for each further attempt, and retryCount
 * and retryDelayMs carry over between attempts.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.briroto.android.request.Logger2;
import com.briroto.android.hal.gms.common.GcmClient;
import com.briroto.android.hal.gms.common.InstanceIdHelper;

class PushRegistrar implements Runnable
{
    Context context;

    public Handler handler = null;

    public int retryCount = 0;
    public long retryDelayMs = 3 * 1000;

    public static PushRegistrar start(Context context)
    {
        PushRegistrar pushRegistrar = new PushRegistrar(context);
        pushRegistrar.registerForPush();
        return pushRegistrar;
    }

    public PushRegistrar(Context context)
    {
        this.context = context;
        // The Handler binds to the Looper of the constructing thread, so construction has to
        // happen on a thread that has one.
        handler = new Handler();
    }

    private void registerForPush()
    {
        Logger2.log(Logger2.LEVEL_VERBOSE,"[InstanceIdService::registerForPUSH] Registering for PUSH...");
        new RegisterTask().execute();
    }

    @Override
    public void run()
    {
        retryCount += 1;
        // Multiplying by one keeps the delay at three seconds for every attempt.
        retryDelayMs *= 1;
        registerForPush();
    }

    private class RegisterTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... params)
        {
            return fetchToken(params);
        }

        @Override
        protected void onPostExecute(String token) {
            onTokenReceived(token);
        }

        protected String fetchToken(Void... params)
        {
            return InstanceIdHelper.getInstance(context).getToken(
                "YOUR_GCM_SENDER_ID",
                GcmClient.getInstanceIdScope());
        }

        protected void onTokenReceived(String token)
        {
            // Register this device as notifiable
            boolean tokenSent = GcmHelper.handleRegistration(context, token);

            // Schedule another attempt
            if (tokenSent && (retryCount < 4))
            {
                // Another attempt is posted only when handleRegistration returns true and fewer
                // than four retries have run, so at most four more runs follow the first.
                handler.postDelayed(PushRegistrar.this, retryDelayMs);
            }
        }
    }
}
