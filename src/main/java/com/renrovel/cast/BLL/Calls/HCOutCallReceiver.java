/*
 * When placeCall has marked an outgoing call and the app process is running in the foreground,
 * launches the outgoing-call screen with the number from getResultData. It relaunches the screen
 * every 100 ms until, after 2 s, both flags are cleared.
 */
package com.renrovel.cast.BLL.Calls;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renrovel.cast.Controllers.Calls.HCCallProcessingController;
import com.renrovel.cast.Controllers.HCApplication;

import java.util.List;

public class HCOutCallReceiver extends BroadcastReceiver {

    /**
     * Set by ContactManager.placeCall. Cleared 2 s after this receiver handles a call, so later
     * calls started elsewhere are ignored.
     */
    public static boolean outgoingCallPending = false;

    private boolean recallPending = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(outgoingCallPending && isProcessRunning(context, "com.renrovel.cast.android")) {
            String number = getResultData();
            Intent nintent = new Intent(context, HCCallProcessingController.class);
            nintent.putExtra(HCCallProcessingController.EXTRA_PHONE_NUMBER, number);
            nintent.putExtra("action", "need_show_outcoming_call");
            nintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(nintent);
            recallPending = true;
            scheduleRecall(context);
            new Handler(Looper.getMainLooper()).postDelayed(()->{
                outgoingCallPending = false;
                recallPending = false;
            }, 2000);
        }
    }

    /**
     * True only when a running process has exactly this name and HCApplication.isForeground is
     * true. A null process list gives false.
     */
    private boolean isProcessRunning(Context context, String pname){
        ActivityManager amanager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = amanager.getRunningAppProcesses();
        if(procInfos == null)
            return false;
        for(ActivityManager.RunningAppProcessInfo procInfo : procInfos){
            if(procInfo.processName.equals(pname)) {
                return HCApplication.isForeground;
            }
        }
        return false;
    }

    /**
     * Each run reads the number again through getResultData and reposts itself every 100 ms while
     * recallPending is true, about twenty runs before the 2 s reset.
     */
    private void scheduleRecall(Context context) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if(recallPending) {
                String number = getResultData();
                Intent intent = new Intent(context, HCCallProcessingController.class);
                intent.putExtra(HCCallProcessingController.EXTRA_PHONE_NUMBER, number);
                intent.putExtra("action", "need_show_outcoming_call");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
                scheduleRecall(context);
            }
        }, 100);
    }
}
