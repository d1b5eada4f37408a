package com.lanrovio.lejaproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The HUD plugged in over USB, with room on the SD card for its firmware, for the tests that need
 * the projection link connected.
 */
public class UsbHud
{
    public static final UsbAccessory HUD = new UsbAccessory("Lanrovio", "HUD", "head-up display", "1", "", "1");

    public static LejaProjectManager plugIn(Application app) throws Exception
    {
        attach(app);
        ProjectionReset.reset();
        LejaProjectManager.init(app, false);
        LejaProjectManager projection = LejaProjectManager.getInstance();
        projection.start();
        return grant(app, projection);
    }

    /** The HUD on the USB port, allowed to the app, before any link asks for it. */
    public static void attach(Application app)
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).setAttachedUsbAccessory(HUD);
        shadowOf(usb).grantPermission(HUD);
    }

    /** The system grants the accessory once the link has asked for it; returns the link, connected if it listened. */
    public static LejaProjectManager grant(Application app, LejaProjectManager projection) throws Exception
    {
        for (int i = 0; i < 100 && !projection.isConnected(); i++)
        {
            app.sendBroadcast(new Intent("org.ammlab.android.app.helloadk.action.USB_PERMISSION")
                    .putExtra(UsbManager.EXTRA_ACCESSORY, HUD).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return projection;
    }

    public static void unplug(Application app, LejaProjectManager projection)
    {
        projection.stop();
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED).putExtra(UsbManager.EXTRA_ACCESSORY, HUD));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
