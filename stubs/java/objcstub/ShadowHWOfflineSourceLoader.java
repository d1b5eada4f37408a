// Stand-in for the native core library: answers objc.HWGo.Offline.jni.HWOfflineSourceLoader's natives under
// Robolectric. The map server is not rebuilt: a region's map archive is the file its download leaves,
// <documents>/maps/<region>.zip (the region's tile "10/x/y" named 10_x_y). A load goes through the given
// regions' archives on the main looper, one a step: Loading counts their bytes (ObservingKeyProgress), then
// Process unzips each through unzipFileFromObjC into <documents>/offline/L0/<region>. A missing archive, a
// failed unzip or cancelLoading ends it with an error. A region needs an update while it is not unzipped or
// its archive is newer than its folder; the region at a location is the tile that holds it.
package objcstub;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.HWError;
import objc.HWCore.jni.HWFileManager;
import objc.HWGo.Offline.jni.HWOfflineSourceLoader;

@Implements(HWOfflineSourceLoader.class)
public class ShadowHWOfflineSourceLoader extends ShadowJNIObject {
    static final String DOMAIN = "HWOfflineSourceLoader";
    /** Error codes: no archive (as a download's 404), an archive that does not unzip, a cancelled load. */
    static final int NOT_FOUND = 404, UNZIP_FAILED = 500, CANCELLED = -999;

    static final class State {
        long self;
        int state = HWOfflineSourceLoader.HWOfflineSourceLoaderStateStandby;
        long loaded, total;
        int unzipped, count;
        final Handler handler = new Handler(Looper.getMainLooper());
    }

    @Implementation protected static void configure() { Core.configure(HWOfflineSourceLoader.class); }

    @Implementation
    protected static long init(int applicationContext, String propertiesLevel) {
        State s = new State();
        s.self = Core.put(s);
        return s.self;
    }

    private State s() { return state(); }

    private static File folder(String sub) {
        String dir = (String) Core.fromObjC(HWFileManager.class, "getDocumentDirectoryPathFromObjC", new Class<?>[0]);
        return new File(dir, sub);
    }

    private static File archive(String region) { return new File(folder("maps"), region + ".zip"); }

    private static File mapFolder(String region) { return new File(folder("offline" + File.separator + "L0"), region); }

    private static List<String> regions(long[] ptrs) {
        List<String> out = new ArrayList<>();
        for (long p : ptrs) out.add(Core.<String>get(p).replace('/', '_'));
        return out;
    }

    private static void set(State s, int state) {
        s.state = state;
        Core.changed(s.self, HWOfflineSourceLoader.ObservingKeyState);
    }

    private static void finish(State s, long completion, long error) {
        set(s, HWOfflineSourceLoader.HWOfflineSourceLoaderStateStandby);
        Core.callback(completion, error);
    }

    @Implementation public int getLoadedBytes() { return (int) s().loaded; }
    @Implementation public int getTotalBytes() { return (int) s().total; }
    @Implementation public int getState() { return s().state; }
    @Implementation public double getProgress() { return s().total == 0 ? 0 : (double) s().loaded / s().total; }
    @Implementation public double getPrepareDataProgress() { return s().count == 0 ? 0 : (double) s().unzipped / s().count; }

    @Implementation
    protected void loadGeoRegions(long[] geoRegions, long completionPtr) {
        State s = s();
        List<String> regions = regions(geoRegions);
        s.loaded = s.total = s.unzipped = 0;
        s.count = regions.size();
        for (String r : regions) s.total += archive(r).length();
        set(s, HWOfflineSourceLoader.HWOfflineSourceLoaderStateLoading);
        s.handler.post(() -> step(s, regions, 0, completionPtr));
    }

    /** Steps 0..n-1 load the archives, steps n..2n-1 unzip them. */
    private static void step(State s, List<String> regions, int i, long completion) {
        int n = regions.size();
        if (s.state == HWOfflineSourceLoader.HWOfflineSourceLoaderStateCancellation) {
            finish(s, completion, HWError.init(DOMAIN, CANCELLED, "Loading cancelled"));
            return;
        }
        if (i == 2 * n) {
            finish(s, completion, 0);
            return;
        }
        String region = regions.get(i % n);
        File zip = archive(region);
        if (i < n) {
            if (!zip.isFile()) {
                finish(s, completion, HWError.init(DOMAIN, NOT_FOUND, "No map archive for region " + region));
                return;
            }
            s.loaded += zip.length();
            Core.changed(s.self, HWOfflineSourceLoader.ObservingKeyProgress);
            if (i == n - 1) set(s, HWOfflineSourceLoader.HWOfflineSourceLoaderStateProcess);
        } else {
            File target = mapFolder(region);
            target.getParentFile().mkdirs();
            boolean done = (Boolean) Core.fromObjC(HWOfflineSourceLoader.class, "unzipFileFromObjC",
                    new Class<?>[]{String.class, String.class}, zip.getPath(), target.getPath());
            if (!done) {
                finish(s, completion, HWError.init(DOMAIN, UNZIP_FAILED, "Cannot unzip the map of region " + region));
                return;
            }
            s.unzipped++;
            Core.changed(s.self, HWOfflineSourceLoader.ObservingKeyProgress);
        }
        s.handler.post(() -> step(s, regions, i + 1, completion));
    }

    @Implementation
    protected void findGeoRegions(long location, long completionPtr) {
        double[] at = Core.get(location);
        Core.callback(completionPtr, new long[]{Core.put(Geo.tile(at[0], at[1]))}, 0L);
    }

    @Implementation
    protected void checkRequireUpdateRegions(long[] geoRegions, long completionPtr) {
        List<Long> out = new ArrayList<>();
        for (String r : regions(geoRegions)) {
            File folder = mapFolder(r), zip = archive(r);
            if (!folder.isDirectory() || zip.lastModified() > folder.lastModified()) out.add(Core.put(r.replace('_', '/')));
        }
        Core.callback(completionPtr, Core.handles(out), 0L);
    }

    @Implementation
    protected void clearMapsData(long completionPtr) {
        State s = s();
        s.loaded = s.total = s.unzipped = s.count = 0;
        Core.changed(s.self, HWOfflineSourceLoader.ObservingKeyProgress);
        Core.callback(completionPtr, 0L);
    }

    @Implementation
    public void cancelLoading() {
        int state = s().state;
        if (state == HWOfflineSourceLoader.HWOfflineSourceLoaderStateLoading || state == HWOfflineSourceLoader.HWOfflineSourceLoaderStateProcess)
            set(s(), HWOfflineSourceLoader.HWOfflineSourceLoaderStateCancellation);
    }
}
