package com.renrovel.cast.View.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrovel.cast.BLL.AnalyticsTracker;
import com.renrovel.cast.BLL.Calls.ContactManager;
import com.renrovel.cast.BLL.Music.LocalMusicProvider;
import com.renrovel.cast.BLL.Music.MusicProviderKeeper;
import com.renrovel.cast.BLL.Calls.PhoneProviders;
import com.renrovel.cast.BLL.Route.RouteKeeper;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.Controllers.HCSplashControllerTest;
import com.renrovel.cast.android.R;
import com.renrovel.offline.geoservices.GeoServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

import objc.HWCloud.Models.jni.CloudAddress;
import objc.HWCore.jni.HWDataContext;
import objc.HWCore.jni.HWDictionary;
import objc.HWDatabase.jni.Databases;
import objc.HWDatabase.jni.HWDBManager;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGo.Models.jni.Address;
import objc.HWGo.Models.jni.AddressPropertyUtil;
import objc.HWGo.Models.jni.AddressUtil;
import objc.HWGo.Models.jni.UserManager;
import objc.HWLanguage.jni.HWLanguage;
import objc.HWLanguage.jni.HWLanguageHelper;
import objc.HWNavigation.jni.HWGeoNavigator;
import objc.HWGo.Offline.jni.TripInfoGeoNavigationModule;
import objc.HWSettings.jni.HWSettings;

/** The summary page offers the trip home or to work, by the time of day, and the last call. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HCDashboardSummaryViewTest
{
    @Test
    public void summaryOffersHomeOrWorkAndTheLastCall() throws Exception
    {
        Application context = RuntimeEnvironment.getApplication();
        PhoneProviders.install();
        PhoneProviders.contact(1, "Alice Hill", "5550001");
        PhoneProviders.call("5550001", "Alice Hill", 1000, CallLog.Calls.INCOMING_TYPE);

        // The app started as a user starts it, then this test's own data in its data context.
        HCSplashControllerTest.launchSplash();
        HCCoreAppActivity host = Robolectric.buildActivity(HCCoreAppActivity.class).setup().visible().get();

        HWDataContext data = HCApplication.instance.getDataContext();
        HWDBManager db = Databases.open(1);
        data.putObject("DBManager", db);
        HWSettings settings = new HWSettings(1);
        settings.handleDatabase(db);
        settings.reloadSettings(() -> {});
        settings.setString("AppNavigationState", "AppNavigationStateFree");
        data.putObject("Settings", settings);
        UserManager users = new UserManager(data);
        data.putObject("UserManager", users);
        AddressPropertyUtil addressProperties = new AddressPropertyUtil();
        addressProperties.installDatabase(db);
        AddressUtil addresses = new AddressUtil();
        addresses.installDatabase(db);
        addresses.installPropertyUtil(addressProperties);
        data.putObject("AddressUtil", addresses);
        for (String[] place : new String[][] {{"Home", CloudAddress.AddressSubTypeHome}, {"Office", CloudAddress.AddressSubTypeWork}}) {
            Address address = new Address();
            address.getProperties().setValueForType(place[0], CloudAddress.AddressPropTypePlaceName);
            address.setSubType(place[1]);
            addresses.saveAndCheckAddress(address, users.getCurrentUser().getLocalID(), () -> {});
        }
        HWGeoLocator locator = new HWGeoLocator();
        data.putObject("CommonDataContextKeyGeoLocator", locator);
        HWGeoNavigator navigator = new HWGeoNavigator(locator);
        navigator.addModule(new TripInfoGeoNavigationModule(new HWDictionary()), TripInfoGeoNavigationModule.ModuleKey);
        data.putObject("CommonDataContextKeyGeoNavigator", navigator);
        HWLanguage english = HWLanguage.getEnglishLanguage();
        data.putObject("CommonDataContextKeyGeoBuilder", new GeoServiceFactory(locator, settings,
                new HWLanguageHelper(new HWLanguage[] {english}, new HWLanguage[] {english}, english), 3, users));
        data.putObject("CommonDataContextKeyRouteKeeper", new RouteKeeper());
        MusicProviderKeeper music = new MusicProviderKeeper(settings, new AnalyticsTracker(context));
        music.register(new LocalMusicProvider(context));
        data.putObject("HCMusicProviderKeeperCommonKey", music);
        ContactManager contacts = new ContactManager(db, settings, context);
        data.putObject(ContactManager.CONTACT_MANAGER_TAG, contacts);
        for (long end = System.currentTimeMillis() + 5000; contacts.getRecentCalls().isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        HCDashboardSummaryView summary = new HCDashboardSummaryView(host);
        summary.setDataContext(data);
        summary.setPageManager(host);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(summary);
        shadowOf(Looper.getMainLooper()).idle();

        boolean morning = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM;
        assertEquals(host.getString(morning ? R.string.title_navigation_work : R.string.title_navigation_home),
                ((TextView) summary.findViewById(R.id.tv_map_target_name)).getText().toString());
        assertEquals(morning ? "Office" : "Home", ((TextView) summary.findViewById(R.id.tv_route_description)).getText().toString());
        assertEquals("Alice Hill", ((TextView) summary.findViewById(R.id.tv_contact_name)).getText().toString());

        // The page, as drawn, to be looked at.
        View screen = host.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/dashboard-summary.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
