package com.renrovel.cast.Controllers;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.lanrovio.lejaproject.LejaProjectManager;
import com.renrovel.cast.BLL.AnalyticsTracker;
import com.renrovel.cast.BLL.ExternalScreen.ExternalScreenManager;
import com.renrovel.cast.BLL.Firmware.FirmwareManager;
import com.renrovel.cast.BLL.HCMapSourceLoaderService;
import com.renrovel.cast.android.R;
import com.renrovel.libs.HWUtil.facebook2.FacebookAnalytics;
import com.renrovel.libs.HWUtil.flurry.FlurryAnalytics;
import com.renrovel.libs.HWUtil.googleanalytics.GoogleAnalyticsTracker;
import com.renrovel.libs.HWUtil.mixpanel.MixpanelAnalytics;

import objc.HWCore.jni.HWDataContext;

/**
 * The application; the instance is kept for code that reads resources and assets without a
 * context of its own.
 */
public class HCApplication extends Application {

    public static HCApplication instance;
    public static Context appContext;
    public static boolean isForeground;

    public ExternalScreenManager externalScreen;
    public HCMapSourceLoaderService mapSourceLoader;

    private HWDataContext dataContext;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // The HUD's projection link, which the settings and the dashboard ask whether it is connected;
        // started here, so a HUD plugged in over USB connects.
        LejaProjectManager.init(this, false);
        LejaProjectManager.getInstance().start();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { setForeground(true); }
            @Override public void onActivityPaused(Activity activity) { setForeground(false); }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        AnalyticsTracker analytics = new AnalyticsTracker(this);
        FlurryAnalytics.setApiKey(getString(R.string.flurry_api_key));
        MixpanelAnalytics.setToken(getString(R.string.mixpanel_token));
        GoogleAnalyticsTracker.setTrackingId(getString(R.string.google_analytics_tracking_id));
        analytics.registerTracker(new FlurryAnalytics(this));
        analytics.registerTracker(new GoogleAnalyticsTracker(this));
        analytics.registerTracker(new MixpanelAnalytics(this));
        analytics.registerTracker(new FacebookAnalytics(this, this));
        analytics.startAll();
        getDataContext().putObject(AnalyticsTracker.CONTEXT_KEY, analytics);
        externalScreen = new ExternalScreenManager(this, getDataContext());
        getDataContext().putObject(ExternalScreenManager.MANAGER_KEY, externalScreen);
        getDataContext().putObject(ExternalScreenManager.CONTEXT_KEY, externalScreen);
        getDataContext().putObject("FimrwareManager", new FirmwareManager(this));
    }

    /** Shows the app on an external (presentation) display, now and whenever one is connected. */
    public void startPresentation() {
        externalScreen.start();
    }

    /** Binds the offline map loader; mapSourceLoader is set once it is connected. */
    public void bindMapSourceLoader() {
        bindService(new Intent(this, HCMapSourceLoaderService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mapSourceLoader = ((HCMapSourceLoaderService.LocalBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mapSourceLoader = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /** Also tells HCCallReceiver, which opens the call screen only over the app. */
    private void setForeground(boolean foreground) {
        isForeground = foreground;
        sendBroadcast(new Intent("com.renrovel.cast.android.app").setPackage(getPackageName()).putExtra("foreground", foreground));
    }

    /** The one data context of the process, shared by the splash, the host and the screens. */
    public synchronized HWDataContext getDataContext() {
        if (dataContext == null) {
            dataContext = new HWDataContext();
        }
        return dataContext;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
