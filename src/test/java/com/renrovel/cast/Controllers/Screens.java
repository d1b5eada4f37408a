package com.renrovel.cast.Controllers;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.renrovel.cast.BLL.Route.RouteKeeper;
import com.renrovel.cast.View.Navigation.HCRouteSelectorAndStartPanel;
import com.renrovel.cast.android.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** The app started with the phone at a fix (location allowed), and the dashboard's navigation opened. */
    public static HCCoreAppActivity navigationAt(double lat, double lon)
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HCSplashControllerTest.launchSplash();
        HCCoreAppActivity host = host();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        act(host, "HCDashboardSummaryController_StartNavigationFromDash");
        return host;
    }

    /** The point searched on the navigation screen and its first route started; returns once the trip runs. */
    public static void startTrip(HCCoreAppActivity host, String point) throws InterruptedException
    {
        find(host, R.id.search_buttons).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText edit = find(host, R.id.editText);
        edit.setText(point);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        HCRouteSelectorAndStartPanel routes = find(host, R.id.pager_route_selector_layout);
        RouteKeeper keeper = (RouteKeeper) host.getDataContext().get("CommonDataContextKeyRouteKeeper");
        for (int i = 0; i < 200 && !keeper.hasCurrentRoute(); i++) {
            if (routes.getRoutes() != null && !routes.getRoutes().isEmpty()) find(host, R.id.b_start_navigation).performClick();
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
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

    /** The view as it draws itself, on a bitmap of its size (at least 1 by 1). */
    public static Bitmap drawn(View view)
    {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void shot(HCCoreAppActivity host, String name) throws Exception
    {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap b = drawn(host.getWindow().getDecorView());
        new java.io.File("target/screens").mkdirs();
        try (OutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
