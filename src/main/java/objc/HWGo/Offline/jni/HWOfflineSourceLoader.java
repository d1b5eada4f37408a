/*
 * Wraps a native offline map loader and keeps Java-side bookkeeping for the files/offline/L0
 * folder and the speed database held by speedDbManager. Loading hands native code a wrapped
 * callback. When that callback reports no error, one "r_" file per map folder is collected,
 * speedDbManager joins them, cacheSize is recomputed, and only then does the caller's completion
 * run. Clearing runs the native clear, then speedDbManager.clearMapsData, then deletes L0 and
 * updates the size. Region lookup and update checks pass straight through to native code with the
 * caller's callback.
 */
package objc.HWGo.Offline.jni;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.renrovel.libs.speedlimits.SpdDBManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import objc.HWCore.jni.HWError;
import objc.HWCore.jni.HWErrorCompletion;
import objc.HWGeoCore.jni.HWLocation;
import objc.jnisupport.jni.JNIObject;

public class HWOfflineSourceLoader extends JNIObject {

    /**
     * State codes to compare with getState(); they are non-final and are assigned nowhere in this
     * class.
     */
    public static int HWOfflineSourceLoaderStateStandby;
    public static int HWOfflineSourceLoaderStateLoading;
    public static int HWOfflineSourceLoaderStateCancellation;
    public static int HWOfflineSourceLoaderStateProcess;

    public static String ObservingKeyProgress;
    public static String ObservingKeyState;

    static { configure(); JNIObject.registerCallbackClass(HWOfflineSourceLoaderCheckCompletion.class, HWGeoRegion.class, HWError.class); }

    public final static String CommonDataContextKey = "OfflineSourceLoader";

    private static native long init(int apllicationContext, String propertiesLevel);

    private Context context;

    private SpdDBManager speedDbManager;

    /**
     * context and speedDbManager must be non-null, since the starting cacheSize is computed right
     * away from L0 and speedDbManager.getDbPath().
     */
    public HWOfflineSourceLoader(int apllicationContext, Context context, String propertiesLevel, SpdDBManager speedDbManager)
    {
        super(init(apllicationContext, propertiesLevel));
        this.context = context;
        this.speedDbManager = speedDbManager;
        File offlineFolder = new File(this.context.getFilesDir().getAbsolutePath() + File.separator + "offline" + File.separator + "L0");
        updateCacheSize(offlineFolder);
    }

    private long cacheSize = 0;
    public long getCacheSize() {
        return cacheSize;
    }

    public native int   getLoadedBytes();
    public native int   getTotalBytes();
    public native int   getState();
    public native double getProgress();
    public native double getPrepareDataProgress();

    public interface HWOfflineSourceLoaderCheckCompletion extends JNIArrayWithObjectCallback<HWGeoRegion, HWError>
    {
        void onCall( List<HWGeoRegion> regionsNeedUpdate, HWError error );
    };

    private native void loadGeoRegions(long[] geoRegions, long completionPtr);
    /**
     * sdbFiles is a new list on each call, and native code calls back the wrapper rather than the
     * caller's completion.
     */
    public void loadRegions(List<HWGeoRegion> geoRegions, HWErrorCompletion completion)
    {
        File docFolder = new File(this.context.getFilesDir().getAbsolutePath() + File.separator + "offline");
        if (!docFolder.exists()) {
            docFolder.mkdir();
            File l0Folder = new File(docFolder + File.separator + "L0");
            if (!l0Folder.exists()) {
                l0Folder.mkdir();
            }
        }

        List<String> sdbFiles = new ArrayList<String>();
        File offlineFolder = new File(this.context.getFilesDir().getAbsolutePath() + File.separator + "offline" + File.separator + "L0");
        HWErrorCompletion collectingCompletion = e -> collectAndJoinDatabases(offlineFolder, sdbFiles, completion, e);

        long[] regionsPtrs = JNIObject.convertToArray(geoRegions);
        long   collectingCompletionPtr = JNIObject.registerCallback(collectingCompletion);
        loadGeoRegions(regionsPtrs, collectingCompletionPtr);
     }

    /**
     * A non-null error goes straight to completion with no join and no size update; completion
     * must be non-null on both paths.
     */
    final void collectAndJoinDatabases(File offlineFolder, List<String> sdbFiles, HWErrorCompletion completion, HWError e)
    {
        if ( e == null )
        {
            // listFiles() returns null if offline/L0 does not exist, which is treated as no map
            // folders.
            File[] maps = offlineFolder.listFiles();
            if ( maps == null ) maps = new File[0];
            for( File mapFolder : maps )
            {
                Log.d("TAG", "path: " + mapFolder.getPath());
                File[] folderFiles = mapFolder.listFiles();
                if ( folderFiles != null )
                {
                    for( File file : folderFiles )
                    {
                        Log.d("TAG", "  path: " + file.getPath());

                        // The break keeps only the first r_ file in listFiles order for each map
                        // folder; e.g. a listing [tiles.bin, r_a, r_b] adds only r_a. Plain files
                        // directly in L0 give null from listFiles and are skipped.
                        if ( file.getName().startsWith( "r_" ) )
                        {
                            sdbFiles.add( file.getAbsolutePath() );
                            break;
                        }
                    }
                }
            }
            for( String sdb: sdbFiles )
            {
                Log.d("TAG", "speedData: " + sdb);
            }
            // A join error is only logged; the caller still gets e, which is null on this path,
            // after cacheSize is refreshed.
            speedDbManager.joinDatabases(sdbFiles, dbManagerCompletion -> {
                if (dbManagerCompletion != null) {
                    Log.d("TAG", "error in joining databases: " + dbManagerCompletion);
                }
                updateCacheSize(offlineFolder);

                completion.onCall(e);
            });
        } else {
            completion.onCall(e);
        }
    }

    private native void findGeoRegions(long location, long completionPtr);
    /**
     * The temporary HWLocation is marked free once findGeoRegions returns; results arrive only
     * through the callback.
     */
    public void findGeoRegionsAt(Location location, HWOfflineSourceLoaderCheckCompletion result)
    {
        HWLocation latlng = HWLocation.fromLocation(location);
        long locationPtr = JNIObject.getSafeNativePtr(latlng);
        long completionPtr = JNIObject.registerCallback(result);
        findGeoRegions(locationPtr, completionPtr);
        JNIObject.markAsFree(latlng);
    }

    private native void checkRequireUpdateRegions(long[] geoRegions, long completionPtr);
    public void checkRegionsNeedUpdate(List<HWGeoRegion> regions, HWOfflineSourceLoaderCheckCompletion completion)
    {
        long[] regionsPtrs = JNIObject.convertToArray(regions);
        long completionPtr = JNIObject.registerCallback(completion);
        checkRequireUpdateRegions(regionsPtrs, completionPtr);
    }

    private native void clearMapsData(long completionPtr);
    /**
     * onMapsCleared runs from the native callback, so Java-side clearing always follows the native
     * clear, whether or not it reported an error.
     */
    public void clearMaps(HWErrorCompletion completion)
    {
        HWErrorCompletion clearingCompletion = (e) -> {
            onMapsCleared(completion, e);
        };
        long completionPtr = JNIObject.registerCallback(clearingCompletion);
        clearMapsData(completionPtr);
    }

    public native void cancelLoading();

    private static native void configure();

    /**
     * completion may be null here and is called with null whatever e was; once L0 is deleted,
     * cacheSize reduces to the speed database size less 5836800, floored at 0.
     */
    final void onMapsCleared(HWErrorCompletion completion, HWError e)
    {
        speedDbManager.clearMapsData(() -> {
            File offlineFolder = new File(this.context.getFilesDir().getAbsolutePath() + File.separator + "offline" + File.separator + "L0");
            deleteRecursively(offlineFolder);
            updateCacheSize(offlineFolder);
            if ( completion != null )
                completion.onCall(null);
        });
    }

    /**
     * Extracts each entry into pathToTarget, creating that folder with a single mkdir if needed.
     * Returns true only when every entry was written; an IOException is printed and gives false,
     * leaving any files already extracted in place.
     */
    private static boolean unzipFileFromObjC(String pathToZip, String pathToTarget) {
        boolean result = false;
        File file;

        try {
            file = new File(pathToZip);
            if (file.exists()) {
                file.length();
            }

            FileInputStream fileInputStream = new FileInputStream(pathToZip);
            ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
            ZipEntry mapInfoEntry;

            byte[] buffer = new byte[1024];
            while ((mapInfoEntry = zipInputStream.getNextEntry()) != null) {
                String unzippingFileName = mapInfoEntry.getName();

                File tempFolder = new File(pathToTarget);
                if (!tempFolder.exists()) {
                    tempFolder.mkdir();
                }
                String unzippingFilePath = pathToTarget + File.separator + unzippingFileName;
                File unzippingFile = new File(unzippingFilePath);
                String targetCanonicalPath = tempFolder.getCanonicalPath() + File.separator;
                // Refuses an entry whose canonical path is not under the canonical target plus a
                // separator; e.g. target /t with entry ../x resolves to /x and ends the whole
                // extraction with false.
                if (!unzippingFile.getCanonicalPath().startsWith(targetCanonicalPath)) {
                    throw new IOException("Entry is outside of the target folder: " + unzippingFileName);
                }
                FileOutputStream fileOutputStream = new FileOutputStream(unzippingFile);

                int len = 0;
                while ((len = zipInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
                fileOutputStream.close();
                zipInputStream.closeEntry();
            }
            zipInputStream.close();

            result = true;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getOfflineDataPath(Context context){
        return new File(context.getFilesDir().getAbsolutePath() + File.separator + "offline" + File.separator + "L0" ).getAbsolutePath();
    }

    /**
     * Sums L0 (r_ files excluded) and the file at speedDbManager.getDbPath(), subtracts 5836800
     * and clamps at 0; e.g. 4,000,000 + 3,000,000 gives 1,163,200, while 1,000,000 + 3,000,000
     * goes negative and becomes 0.
     */
    private void updateCacheSize(File offlineFolder) {
        cacheSize = computeSize(offlineFolder);
        File sdb = new File(speedDbManager.getDbPath());
        long sdbSize = computeSize(sdb);
        cacheSize = cacheSize + sdbSize - 5836800;
        if (cacheSize < 0) {
            cacheSize = 0;
        }
    }

    /**
     * A file counts its length unless its name starts with r_; a directory sums its children; null
     * counts 0. A directory seen as a symbolic link, or one whose check throws, counts 0, so links
     * are not followed.
     */
    private long computeSize(File file) {
        long result = 0;
        if (file != null) {
            if (file.isFile()) {
                if (!file.getName().startsWith("r_")) {
                    result = file.length();
                }
            } else {
                try {
                    if (isSymlink(file)) {
                        return 0;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                }
                File[] childs = file.listFiles();
                if (childs != null) {
                    for (File child : childs) {
                        result += computeSize(child);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Only the parent is canonicalised before the name is re-attached, so the result differs from
     * the absolute path only when the last element itself resolves elsewhere.
     */
    private static boolean isSymlink(File file) throws IOException {
        if (file.getParent() != null) {
            File fileInCanonicalDir = file.getParentFile().getCanonicalFile();
            file = new File(fileInCanonicalDir, file.getName());
        }
        return !file.getCanonicalFile().equals(file.getAbsoluteFile());
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. Returns
     * whether the path is gone, and false for null or an already missing path.
     */
    private boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }

        if (file.exists()) {
            file.delete();
        }

        return (!file.exists());
    }
}
