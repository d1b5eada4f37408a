package com.renrovel.cast.BLL;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import com.renrovel.cast.android.R;

import objc.HWSettings.jni.HWSettings;

/**
 * While another app navigates, a button floats over it that brings the user back to this app;
 * the navigation screen starts the service on the hand-off and stops it on return.
 */
public class FloatingBackButtonService extends Service {

    private static HWSettings settings;
    private Button button;

    public static void setSettings(HWSettings settings) {
        FloatingBackButtonService.settings = settings;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
            return;
        button = new Button(this);
        button.setText(R.string.floating_back_button);
        button.setOnClickListener(v -> {
            Intent back = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (back != null)
                startActivity(back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            stopSelf();
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(button, params);
    }

    @Override
    public void onDestroy() {
        if (button != null)
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(button);
        super.onDestroy();
    }
}
