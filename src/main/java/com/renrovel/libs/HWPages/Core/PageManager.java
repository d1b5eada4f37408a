/*
 * Abstract hub that routes page actions and outside objects for the app. Actions run
 * synchronously, are posted to the main looper, or are delayed by a timer or a sleeping thread.
 * All of them end in runAction, which drops an action equal to the one still current and otherwise
 * hands it to the subclass's onUnhandledAction. Intents and URLs go to the first Receiver that
 * accepts them, whose callback may return an action, and a URL waits in one slot until external
 * actions are enabled. It also holds the activity, context, data context, toast, and the lock and
 * transition views.
 */
package com.renrovel.libs.HWPages.Core;

import android.app.Fragment;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renrovel.libs.HWPages.Core.UILockView.AppLockView;
import com.renrovel.libs.HWPages.Core.UITransiteView.TransiteView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import objc.HWCore.jni.AndroidMainOperationQueue;
import objc.HWCore.jni.HWDataContext;
import objc.HWCore.jni.HWError;
import objc.HWCore.jni.HWLog;
import objc.HWCore.jni.HWTimer;

public abstract class PageManager {

    public interface ResultCallback
    {
        void onResult(PageAction action, HWDataContext dataContext, HWError error);
    }

    public interface Listener
    {
        void accept(Object result);
    }

    public interface Receiver
    {
        boolean accepts(Object object);
        void handle(Object object, ResultCallback callback);
    }

    private AppLockView lockView;
    private HWPageActivity activity;
    private TransiteView transiteView;
    private Fragment currentFragment;
    /**
     * Static, so the guard is shared by every PageManager instance. It stays set until clearAction
     * is called.
     */
    private static PageAction currentAction;

    private Context context;
    private HWDataContext dataContext;
    private List<Receiver> receivers = new ArrayList<>();
    private boolean externalEnabled = false;
    /**
     * A single slot: a newer URL replaces one not yet dispatched.
     */
    private Object pendingExternal = null;
    private Toast toast;
    public PageManager(Context context, HWDataContext dataContext)
    {
        this.context = context;
        this.dataContext = dataContext;
    }

    public void showToast(String text)
    {
        if(this.activity != null)
        {
            // Cancels the previous toast first so that only the newest one shows. Does nothing
            // until an activity is set.
            cancelToast();
            this.toast = Toast.makeText(this.activity, text, Toast.LENGTH_LONG);
            this.toast.show();
        }
    }

    public void cancelToast()
    {
        if(this.activity != null && this.toast != null)
        {
            this.toast.cancel();
        }
    }

    public AppLockView getLockView() {
        return lockView;
    }

    public void setLockView(AppLockView lockView) {
        this.lockView = lockView;
    }

    public TransiteView getTransiteView() {
        return transiteView;
    }

    public void setTransiteView(TransiteView transiteView) {
        this.transiteView = transiteView;
    }

    public void setActivity(HWPageActivity activity)
    {
        this.activity = activity;
    }

    protected void runAction(PageAction action, HWDataContext dataContext, PageManager.Listener listener)
    {
        try{

            // Example: posting action A twice with no clearAction between runs the first and logs
            // and drops the second, since equality compares names.
            if(PageManager.currentAction != null && PageManager.currentAction.equals(action)) {
                HWLog.Error("try to call page action '" + action.getName() + "', but this action already called");
            } else {
                // Set before the handler runs, so the same action dispatched again from inside it
                // is rejected too.
                PageManager.currentAction = action;
                this.onUnhandledAction(action, dataContext, listener);
            }

        }catch (Exception e)
        {
            // Exceptions from the handler are logged, not thrown to the caller.
            HWLog.logException(e);
        }
    }

    protected void clearAction()
    {
        PageManager.currentAction = null;
    }

    /**
     * Subclasses override this to act; the base only logs.
     */
    protected void onUnhandledAction(PageAction action, HWDataContext dataContext, Listener listener) throws Exception
    {
        HWLog.Error("Page manager not processing '" + action + "', with data context:" + dataContext);
    }

    public void addTopView(View v)
    {
        // Needs setActivity first.
        this.activity.addTopView(v);
    }

    public void onStarted()
    {
    }


    public void postActionWithTimer(final PageAction action, final HWDataContext dataContext, long delayMs)
    {
        // The timer callback does not run the action itself; it posts it to the main looper.
        HWTimer.scheduleOnce(delayMs, timer -> {
            postActionOnMain(action, dataContext, null);
        });

    }

    public void postAction(PageAction action, HWDataContext dataContext)
    {
        this.postActionOnMain(action, dataContext, null);
    }

    public void postActionOnMain(final PageAction action, final HWDataContext dataContext, final Listener listener)
    {
        // A new Handler is made on each call, and the action runs on the main thread after the
        // current message.
        Handler mainLooper = new Handler(Looper.getMainLooper());
        mainLooper.post(() -> {
            try {
                runAction(action, dataContext, listener);
            }catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void dispatchAction(PageAction action, HWDataContext dataContext)
    {
        this.dispatchActionNow(action, dataContext, null);
    }

    public void dispatchActionNow(PageAction action, HWDataContext dataContext, Listener listener)
    {
        // Runs on the caller's thread with no posting.
        this.runAction(action, dataContext, listener);
    }

    public void postActionDelayed(PageAction action, HWDataContext dataContext, long duration)
    {
        // Each call starts its own thread that sleeps and then posts. An interrupt prints the
        // trace and skips the action.
        Thread thread = new Thread(() -> {
            try {
                TimeUnit.MILLISECONDS.sleep(duration);
                postActionOnMain(action, dataContext, null);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    public void logError(Error error)
    {
        HWLog.logError(error);
    }

    public void logError(HWError error)
    {
        HWLog.logHWError(error);
    }

    public void onNotification(Notification notification)
    {

    }

    public void onBackPressed()
    {
        Log.d("Key", "BackPressed");
    }

    public void handleIntent(Intent intent, boolean wasInBackGround)
    {
        // Intents go straight through the receivers and are not held for enableExternalActions.
        this.dispatchObject(intent);
    }

    public boolean canGoBack()
    {
        return true;
    }

    public void onStop() {
    }

    public Context getContext()
    {
        return context;
    }

    public HWDataContext getDataContext() {
        return dataContext;
    }

    public HWPageActivity getActivity()
    {
        return this.activity;
    }

    public void processUrl(Uri url)
    {
        HWLog.Info("Try to process URL '" + url + "'");
        // A URL that no receiver accepts is dropped after the info log.
        if(this.findReceiver(url) != null)
        {
            this.pendingExternal = url;
            this.processStoredExternalActions();
        }
    }

    public void addReceiver(Receiver receiver)
    {
        // Duplicates by equals are skipped. The order of adding sets priority, since the first
        // accepting receiver wins.
        if(!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void enableExternalActions()
    {
        this.externalEnabled = true;
        // Flushes a URL stored before enabling.
        this.processStoredExternalActions();
    }

    private void dispatchObject(Object object)
    {
        Receiver receiver = findReceiver(object);
        if(receiver != null)
        {
            // Handling is queued through AndroidMainOperationQueue, not run inline.
            AndroidMainOperationQueue.getInstance().enqueue(() -> {
                receiver.handle(object, (action, dataContext, error) -> {
                    // Only a non-null action with no error is run. An error is logged, and when
                    // both are null nothing happens.
                    if (error == null && action != null) {
                        try {
                            // Actions from receivers go straight to onUnhandledAction, bypassing
                            // runAction's duplicate guard and not setting currentAction.
                            onUnhandledAction(action, dataContext, null);
                        } catch (Exception e) {
                            HWLog.logException(e);
                        }
                    } else if (error != null) {
                        logError(error);
                    }
                });
            });
        }else{
            HWLog.Error("No found receiver for object '" + object + "'");
        }
    }

    private void processStoredExternalActions()
    {
        HWLog.Info("Check stored external actions");
        if(this.externalEnabled && this.pendingExternal != null)
        {
            HWLog.Info("Found stored external actions");
            this.dispatchObject(this.pendingExternal);
            // Cleared after dispatch so that a stored URL is handled only once.
            this.pendingExternal = null;
        }else{
            HWLog.Error("Try to call external action, when external receivers is off");
        }
    }

    private Receiver findReceiver(Object object)
    {
        // Linear scan that returns null when no receiver accepts.
        for (Receiver r : receivers) {
            if(r.accepts(object))
            {
                return r;
            }
        }
        return null;
    }

}
