package com.renrovel.cast.BLL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.libs.speedlimits.SpdDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import objc.HWDatabase.jni.Databases;
import objc.HWGeoCore.jni.AndroidLocationProvider;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGo.Offline.jni.HWGeoRegion;
import objc.HWGo.Offline.jni.HWOfflineSourceLoader;

@RunWith(RobolectricTestRunner.class)
public class HCMapSourceLoaderServiceTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theMapOfWhereTheCarIsLoadsOnceAndIsReportedLoaded() throws Exception
    {
        // The loader and the locator as the splash puts them in the data context.
        Databases.open(1);
        SpdDBManager speed = new SpdDBManager(app, "sdata.db", "YOUR_APP_ID");
        speed.openDatabase();
        HWOfflineSourceLoader loader = new HWOfflineSourceLoader(3, app, "YOUR_APP_ID", speed);
        HCApplication.instance.getDataContext().putObject(HWOfflineSourceLoader.CommonDataContextKey, loader);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HWGeoLocator locator = new HWGeoLocator();
        locator.setLocationProvider(new AndroidLocationProvider(app));
        locator.start(HWGeoLocator.HWGeoLocatorServiceModeForNavigation, "traveling");
        HCApplication.instance.getDataContext().putObject(HWGeoLocator.CommonDataContextKeyGeoLocator, locator);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50);
        fix.setLongitude(8);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // The region's map archive, where its download leaves it.
        List<HWGeoRegion> regions = new ArrayList<>();
        loader.findGeoRegionsAt(fix, (found, error) -> regions.addAll(found));
        String name = regions.get(0).getIdentifier().replace('/', '_');
        File maps = new File(app.getFilesDir(), "maps");
        maps.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(maps, name + ".zip"))))
        {
            zip.putNextEntry(new ZipEntry("tiles.map"));
            zip.write(new byte[2000]);
        }

        HCMapSourceLoaderService service = Robolectric.buildService(HCMapSourceLoaderService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HCMapSourceLoaderService.class), service.onBind(null));
        HCApplication.instance.bindMapSourceLoader();
        shadowOf(Looper.getMainLooper()).idle();
        HCMapSourceLoaderService mapSourceLoader = HCApplication.instance.mapSourceLoader;
        List<Float> progress = new ArrayList<>();
        mapSourceLoader.addListener(new HCMapSourceLoaderService.LoaderListener()
        {
            @Override public void onProgress(float value) { progress.add(value); }
            // The end comes with no error once loaded.
            @Override public void onError(objc.HWCore.jni.HWError error) { progress.add(error == null ? 1f : -1f); }
        });
        assertFalse(mapSourceLoader.isLoaded());

        mapSourceLoader.loadSourcesIfMoved();
        for (int i = 0; i < 400 && !mapSourceLoader.isLoaded() && !progress.contains(-1f); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(mapSourceLoader.isLoaded());
        assertEquals(1f, progress.get(progress.size() - 1), 0);
        assertEquals(2000, new File(HWOfflineSourceLoader.getOfflineDataPath(app), name + "/tiles.map").length());

        // Without moving, nothing is loaded again.
        int reports = progress.size();
        mapSourceLoader.loadSourcesIfMoved();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reports, progress.size());
    }
}
