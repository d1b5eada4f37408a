package com.renrovel.cast.BLL.ExternalScreen;

import android.app.Presentation;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import com.lanrovio.lejaproject.LejaProjectManager;
import com.renrovel.cast.Controllers.externalscreen.ExternalScreenPresentation;

import objc.HWCore.jni.HWDataContext;

/**
 * The external screen (a presentation display such as the HUD's cast screen): shows the app's
 * presentation on the first presentation display that DisplayManager has, as displays come and
 * go, and sends the brightness to the HUD. HCApplication puts it in the data context under
 * MANAGER_KEY and CONTEXT_KEY.
 */
public class ExternalScreenManager implements DisplayManager.DisplayListener {

    public static final String MANAGER_KEY = "HCExternalScreenManagerKey";
    public static final String CONTEXT_KEY = "CommonDataContextKeyExternalScreenManager";

    private final Context context;
    private final HWDataContext dataContext;
    private final DisplayManager displayManager;
    private Presentation presentation;

    public ExternalScreenManager(Context context, HWDataContext dataContext) {
        this.context = context;
        this.dataContext = dataContext;
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    public void start() {
        displayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
        show();
    }

    private void show() {
        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (presentation != null || displays.length == 0)
            return;
        presentation = createPresentation(displays[0]);
        if (presentation == null)
            return;
        try {
            presentation.show();
        } catch (WindowManager.InvalidDisplayException e) {
            presentation = null;
        }
    }

    private Presentation createPresentation(Display display) {
        ExternalScreenPresentation created = new ExternalScreenPresentation(context, display);
        created.setDataContext(dataContext);
        return created;
    }

    @Override
    public void onDisplayAdded(int displayId) {
        show();
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        if (presentation != null && presentation.getDisplay().getDisplayId() == displayId) {
            presentation.dismiss();
            presentation = null;
        }
    }

    @Override
    public void onDisplayChanged(int displayId) {
    }

    /** Whether a presentation display is connected, whether or not the presentation shows on it. */
    public boolean isConnected() {
        return displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
    }

    public boolean isActive() {
        return presentation != null && presentation.isShowing();
    }

    /** The external display's name, or "" without one. */
    public String getScreenName() {
        return presentation != null ? presentation.getDisplay().getName() : "";
    }

    public void setBrightness(int level) {
        LejaProjectManager.getInstance().sendDataByType(LejaProjectManager.LP_SEND_DATA_TYPE_ROM_SET_BRIGHTNESS, new byte[]{(byte) level}, 1, 1, null);
    }

    /** Shows the presentation again, so its widgets format distances in the new units. */
    public void setDistanceUnits(int units) {
        if (presentation != null) {
            presentation.dismiss();
            presentation = null;
        }
        show();
    }

    /** Before another app navigates: the external screen is kept up while that app is in front. */
    public void prepareForExternalNavigation() {
        show();
    }

    public void notifyNavigationStarted() {
        show();
    }
}
