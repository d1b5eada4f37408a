package objc.HWGo.Offline.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.Looper;

import com.renrovel.libs.speedlimits.SpdDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jsqlite.Database;
import jsqlite.Stmt;
import objc.HWCore.jni.HWError;
import objc.HWCore.jni.HWObserverHelper;
import objc.HWDatabase.jni.Databases;

@RunWith(RobolectricTestRunner.class)
public class HWOfflineSourceLoaderTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private SpdDBManager speed;
    private final HWError[] result = new HWError[1];
    private final boolean[] done = new boolean[1];

    /** The loader as the splash screen makes it, after the database, and the region at 50 N 8 E that it finds. */
    private HWOfflineSourceLoader loader(List<HWGeoRegion> regions)
    {
        Databases.open(1);
        speed = new SpdDBManager(app, "sdata.db", "YOUR_APP_ID");
        speed.openDatabase();
        HWOfflineSourceLoader loader = new HWOfflineSourceLoader(3, app, "YOUR_APP_ID", speed);
        Location at = new Location("gps");
        at.setLatitude(50);
        at.setLongitude(8);
        loader.findGeoRegionsAt(at, (found, error) -> regions.addAll(found));
        assertEquals(1, regions.size());
        return loader;
    }

    /** The region's map archive, where its download leaves it: the entries are names and contents. */
    private File archive(HWGeoRegion region, Object... entries) throws Exception
    {
        File maps = new File(app.getFilesDir(), "maps");
        maps.mkdirs();
        File zip = new File(maps, region.getIdentifier().replace('/', '_') + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            for (int i = 0; i < entries.length; i += 2)
            {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
            }
        }
        return zip;
    }

    private void load(HWOfflineSourceLoader loader, List<HWGeoRegion> regions) throws InterruptedException
    {
        loader.loadRegions(regions, e -> {
            result[0] = e;
            done[0] = true;
        });
        for (int i = 0; i < 1000 && !done[0]; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done[0]);
    }

    @Test
    public void regionsLoadWithProgressUnzipTheirMapsAndJoinTheirSpeedData() throws Exception
    {
        List<HWGeoRegion> regions = new ArrayList<>();
        HWOfflineSourceLoader loader = loader(regions);
        String name = regions.get(0).getIdentifier().replace('/', '_');
        // The region's speed data: the shipped, empty database with one country.
        File sdb = new File(app.getCacheDir(), "r_" + name);
        Files.copy(new File(speed.getDbPath()).toPath(), sdb.toPath());
        Database region = new Database();
        region.open(sdb.getPath(), 6);
        region.exec("INSERT INTO country_info (name, city) VALUES ('DE', 50)", null);
        region.close();
        archive(regions.get(0), "tiles.map", new byte[3000], "r_" + name + ".sqlite", Files.readAllBytes(sdb.toPath()));

        List<HWGeoRegion> stale = new ArrayList<>();
        loader.checkRegionsNeedUpdate(regions, (found, error) -> stale.addAll(found));
        assertEquals(1, stale.size());

        List<Integer> states = new ArrayList<>();
        HWObserverHelper.getInstance().startNotify(this, HWOfflineSourceLoader.ObservingKeyState, loader, () -> states.add(loader.getState()));
        load(loader, regions);

        assertNull(result[0]);
        assertEquals(List.of(HWOfflineSourceLoader.HWOfflineSourceLoaderStateLoading, HWOfflineSourceLoader.HWOfflineSourceLoaderStateProcess,
                HWOfflineSourceLoader.HWOfflineSourceLoaderStateStandby), states);
        assertTrue(loader.getTotalBytes() > 0);
        assertEquals(loader.getTotalBytes(), loader.getLoadedBytes());
        assertEquals(1, loader.getProgress(), 0);
        assertEquals(1, loader.getPrepareDataProgress(), 0);
        assertEquals(3000, new File(HWOfflineSourceLoader.getOfflineDataPath(app), name + "/tiles.map").length());
        Stmt country = speed.getDatabase().prepare("SELECT name FROM country_info");
        assertTrue(country.step());
        assertEquals("DE", country.column_string(0));

        stale.clear();
        loader.checkRegionsNeedUpdate(regions, (found, error) -> stale.addAll(found));
        assertTrue(stale.isEmpty());
    }

    @Test
    public void anArchiveEntryOutsideTheMapFolderFailsTheLoad() throws Exception
    {
        List<HWGeoRegion> regions = new ArrayList<>();
        HWOfflineSourceLoader loader = loader(regions);
        archive(regions.get(0), "../outside", new byte[10]);

        load(loader, regions);

        assertEquals(500, result[0].getCode());
        assertEquals(HWOfflineSourceLoader.HWOfflineSourceLoaderStateStandby, loader.getState());
        assertFalse(new File(HWOfflineSourceLoader.getOfflineDataPath(app), "outside").exists());
    }
}
