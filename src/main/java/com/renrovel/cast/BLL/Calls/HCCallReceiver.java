/*
 * Attaches a call-state listener when a phone-state broadcast arrives, and records a foreground
 * flag sent by an app broadcast. The listener turns call states into local broadcasts and launches
 * HCCallProcessingController. Ringing shows the incoming-call screen after 1.5 s if the app is in
 * the foreground and the call is still active. Going off-hook after a ring shows the dialog-call
 * screen and relaunches it every 100 ms for about 3 s. Going idle broadcasts a dismiss action
 * after 0.5 s. callActive and appInForeground are static, so they are shared across receiver
 * instances.
 */
package com.renrovel.cast.BLL.Calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renrovel.cast.Controllers.Calls.HCCallProcessingController;

public class HCCallReceiver extends BroadcastReceiver {

    /**
     * Set only by a phone-state broadcast. The listener's broadcasts and activity launches use it.
     */
    private Context context;

    private PhoneCallListener phoneListener = new PhoneCallListener();
    private boolean recallPending = false;
    private Handler handler;

    /**
     * The listener currently registered with the telephony service, kept across receiver
     * instances so the previous one can be removed before a new one is added.
     */
    private static PhoneStateListener registeredListener;

    /**
     * Set on ringing and cleared on idle. Off-hook handling acts only when a ring came first,
     * which leaves outgoing calls out.
     */
    private static boolean callActive = false;
    /**
     * Updated only when the app broadcast carries a "foreground" extra. Otherwise it keeps its
     * last value.
     */
    public static boolean appInForeground = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            this.context = context;
            handler = new Handler(Looper.getMainLooper());
            if(telephony != null) {
                // Each broadcast may reach a new receiver instance. Removing the previously
                // registered listener before adding this one keeps a single listener active.
                if(registeredListener != null)
                    telephony.listen(registeredListener, PhoneStateListener.LISTEN_NONE);
                telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                registeredListener = phoneListener;
            }
        } else if(intent.getAction().equals("com.renrovel.cast.android.app")) {
            if(intent.hasExtra("foreground")) {
                appInForeground = intent.getBooleanExtra("foreground", false);
            }

        }

    }

    public class PhoneCallListener extends PhoneStateListener {
        private int lastState = -1;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            Log.d("TAG", "onCallStateChanged: " +   state);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:

                    final Intent idleIntent = new Intent("on_call_dismiss_action");
                    callActive = false;
                    // The dismiss broadcast is sent 500 ms after the call goes idle.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> LocalBroadcastManager.getInstance(context).sendBroadcast(idleIntent), 500);

                    lastState = TelephonyManager.CALL_STATE_IDLE;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    callActive = true;
                    if(appInForeground) {
                        Intent intent = new Intent(context, HCCallProcessingController.class);
                        intent.putExtra(HCCallProcessingController.EXTRA_PHONE_NUMBER, incomingNumber);
                        intent.putExtra("action", "need_show_incoming_call");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // callActive is checked when the delay ends, so a call that goes idle
                        // within 1500 ms shows no screen.
                        handler.postDelayed(() -> {
                            if(!callActive)
                                return;
                            broadcastAction("need_show_incoming_call", incomingNumber);
                            context.startActivity(intent);
                        }, 1500);
                    }


                    lastState = TelephonyManager.CALL_STATE_RINGING;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if(callActive) {
                        recallPending = true;
                        Intent intent = new Intent(context, HCCallProcessingController.class);
                        intent.putExtra(HCCallProcessingController.EXTRA_PHONE_NUMBER, incomingNumber);
                        intent.putExtra("action", "need_show_dialog_call");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("need_show_dialog_call"));
                        context.startActivity(intent);
                        // The relaunch loop repeats every 100 ms until the delayed task below
                        // clears recallPending after 3000 ms, about 30 times.
                        scheduleRecall(context, incomingNumber);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            recallPending = false;
                        }, 3000);
                    }

                    lastState = TelephonyManager.CALL_STATE_OFFHOOK;
                    break;
            }
        }

        /**
         * Reposts itself every 100 ms for as long as recallPending stays true.
         */
        private void scheduleRecall(Context context, String incomingNumber) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if(recallPending == true) {
                    Log.d("TAGGI", "just recall");
                    Intent intent = new Intent(context, HCCallProcessingController.class);
                    intent.putExtra(HCCallProcessingController.EXTRA_PHONE_NUMBER, incomingNumber);
                    intent.putExtra("action", "need_show_dialog_call");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    LocalBroadcastManager.getInstance(HCCallReceiver.this.context).sendBroadcast(new Intent("need_show_dialog_call"));
                    context.startActivity(intent);

                    scheduleRecall(context, incomingNumber);
                }
            }, 100);
        }

        private void broadcastAction(String action, String phone) {
            Intent intent = new Intent(action);
            if(phone != null)
                intent.putExtra(HCCallProcessingController.EXTRA_PHONE_NUMBER, phone);
            // sendBroadcastSync runs the matching local receivers before it returns, so they see
            // the action before the activity is started.
            LocalBroadcastManager.getInstance(HCCallReceiver.this.context).sendBroadcastSync(intent);
        }

    }
}
