package com.renrovel.offline.views;

import android.app.Activity;
import android.widget.TextView;

import com.renrovel.cast.android.R;
import com.renrovel.libs.speedlimits.SpdDBManager;
import com.renrovel.offline.dialogs.SpeedInfoNavigatorModule;
import com.renrovel.offline.views.UITravelWidgets.Map.UIMapDistanceWidget;
import com.renrovel.offline.views.UITravelWidgets.Map.UIMapSpeedWidget;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import objc.HWCore.jni.HWDictionary;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGeoCore.jni.HWGeoManualLocationProvider;
import objc.HWGeoCore.jni.UIGeo;
import objc.HWGo.Offline.jni.TripInfoGeoNavigationModule;
import objc.HWNavigation.jni.HWGeoNavigator;
import objc.HWSettings.jni.HWSettings;

@RunWith(RobolectricTestRunner.class)
public class UICarouselWidgetContainerTest
{
    @Test
    public void theCarouselShowsTheNavigatorsTripDataAndMovesOnByClick() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HWGeoLocator locator = new HWGeoLocator();
        HWGeoManualLocationProvider provider = new HWGeoManualLocationProvider();
        locator.setLocationProvider(provider);
        HWGeoNavigator navigator = new HWGeoNavigator(locator);
        TripInfoGeoNavigationModule tripInfo = new TripInfoGeoNavigationModule(new HWDictionary());
        navigator.addModule(tripInfo, TripInfoGeoNavigationModule.ModuleKey);
        SpdDBManager db = new SpdDBManager(activity, "sdata.db", "speed");
        db.openDatabase();
        SpeedInfoNavigatorModule speedInfo = new SpeedInfoNavigatorModule(db, navigator);
        navigator.addModule(speedInfo, SpeedInfoNavigatorModule.MODULE_KEY);
        navigator.startNavigation();

        UICarouselWidgetContainer container = new UICarouselWidgetContainer(activity);
        activity.setContentView(container);
        HWSettings settings = new HWSettings(1);
        container.show(activity, tripInfo, speedInfo, settings, 2, "SettingsKeyMapWidget1Type");
        Assert.assertTrue(container.getWidget() instanceof UIMapDistanceWidget);
        Assert.assertEquals("MapWidgetTypeDistance", settings.getString("SettingsKeyMapWidget1Type"));

        provider.setLongitude(37.0);
        provider.setLatitude(55.0);
        provider.startEmulation();
        provider.setLatitude(55.01);
        TextView value = container.getWidget().findViewById(R.id.value);
        Assert.assertTrue(tripInfo.getTraveledDistance() > 1);
        Assert.assertEquals(UIGeo.getValueForDistance(tripInfo.getTraveledDistance(), UIGeo.getCurrentDistanceSystem()), value.getText().toString());

        // Index 4 is the last widget: a click wraps round to the speed widget, fed by the speed module.
        container.selectWidget(4);
        container.performClick();
        Assert.assertTrue(container.getWidget() instanceof UIMapSpeedWidget);
        Assert.assertSame(speedInfo, container.getWidget().data);
    }
}
