/*
 * Keeps a process-wide stack of live activities in creation order, filled by lifecycle callbacks
 * once register has been given the Application, so getPreviousActivity can return the one created
 * just before the newest.
 */
package com.gw.swipeback.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

public class ActivityTracker extends ActivityLifecycleAdapter {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private Stack<Activity> activityStack = new Stack<>();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStack.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 获取上一个 Activity
     */
    public Activity getPreviousActivity() {
        // Picks the second entry from the top: with activities A, B and C alive it returns B, and
        // with one or none it returns null.
        if (activityStack.size() >= 2) {
            return activityStack.get(activityStack.size() - 2);
        }
        return null;
    }
}
