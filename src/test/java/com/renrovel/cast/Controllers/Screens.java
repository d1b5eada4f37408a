package com.renrovel.cast.Controllers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The host as a user reaches it, and a PNG of what it shows (target/screens/NAME.png). */
public class Screens
{
    public static HCCoreAppActivity host()
    {
        return Robolectric.buildActivity(HCCoreAppActivity.class).setup().visible().get();
    }

    /** Sends the action as a page or a controller would, and lets the screen come up. */
    public static void act(HCCoreAppActivity host, String action)
    {
        host.onAction(action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with the id on the topmost controller that holds one (the dashboard's pages reuse ids). */
    public static <T extends View> T find(HCCoreAppActivity host, int id)
    {
        android.view.ViewGroup controllers = host.findViewById(com.renrovel.cast.android.R.id.controller_container);
        for (int i = controllers.getChildCount() - 1; i >= 0; i--) {
            T found = controllers.getChildAt(i).findViewById(id);
            if (found != null) return found;
        }
        return null;
    }

    /** The row of the list that the holder class shows, scrolled into view. */
    public static View row(android.support.v7.widget.RecyclerView list, Class<?> holderClass)
    {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            Object holder = list.findViewHolderForAdapterPosition(i);
            if (holderClass.isInstance(holder)) return ((android.support.v7.widget.RecyclerView.ViewHolder) holder).itemView;
        }
        return null;
    }

    /** An address saved in the app's database for the current user, as the search saves one. */
    public static void saveAddress(HCCoreAppActivity host, String name, double lat, double lon, String type, String subType)
    {
        objc.HWGo.Models.jni.Address address = new objc.HWGo.Models.jni.Address();
        address.getProperties().setValueForType(name, objc.HWCloud.Models.jni.CloudAddress.AddressPropTypePlaceName);
        address.getProperties().setValueForType(lat, objc.HWCloud.Models.jni.CloudAddress.AddressPropTypeLat);
        address.getProperties().setValueForType(lon, objc.HWCloud.Models.jni.CloudAddress.AddressPropTypeLon);
        address.getProperties().setValueForType(type, objc.HWCloud.Models.jni.CloudAddress.AddressPropTypeType);
        address.setSubType(subType);
        objc.HWGo.Models.jni.UserManager users = (objc.HWGo.Models.jni.UserManager) host.getDataContext().get("UserManager");
        ((objc.HWGo.Models.jni.AddressUtil) host.getDataContext().get("AddressUtil")).saveAndCheckAddress(address, users.getCurrentUser().getLocalID(), () -> {});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up on the view, for the rows that listen to touches rather than clicks. */
    public static void tap(View view)
    {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void shot(HCCoreAppActivity host, String name) throws Exception
    {
        shadowOf(Looper.getMainLooper()).idle();
        View v = host.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new java.io.File("target/screens").mkdirs();
        try (OutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
