/*
 * Manages a SQLite database of roads, places, countries and speed cameras, opened through the
 * jsqlite binding after copying it from the app assets when it is missing on disk. After
 * openDatabase has run, applyUpdates can run numbered SQL scripts from the assets, clearMapsData
 * empties the map tables, joinDatabases merges other database files in, and findGeoObjects looks
 * up objects around a location. The last three post their work to the single DBLoopingThread
 * handler, so they run one at a time against the shared Database and the cached prepared
 * statements. Each of them reports back through a callback posted to the main looper.
 */
package com.renrovel.libs.speedlimits;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renrovel.libs.speedlimits.GeoObjects.CountryGeoObject;
import com.renrovel.libs.speedlimits.GeoObjects.PlaceGeoObject;
import com.renrovel.libs.speedlimits.GeoObjects.RoadGeoObject;
import com.renrovel.libs.speedlimits.GeoObjects.SpeedCamObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jsqlite.Database;
import jsqlite.Stmt;
import jsqlite.TableResult;

import objc.HWCore.jni.HWError;

public class SpdDBManager {
    public static final String managerKey = "SpdDBManagerKey";
    public static final int resultLimit = 400;
    private static final int STORAGE_INTERNAL = 0;
    private static final int STORAGE_EXTERNAL = 1;
    private static final String dbVersionKey = "db_version";

    /**
     * Used for the assets, the app files directory and the DBLoopingThread work that reads
     * merge.sql.
     */
    private final Context context;
    private final String dbName;
    private final String dbFolder = "db/";
    private String storageSubdir;
    private int storageType;
    /**
     * Expected to end with a separator, because the file name is appended directly. openDatabase
     * may replace it, so getDbPath reports the location of the last open attempt.
     */
    private String dbDirPath;
    private Database database;
    /**
     * These four statements are prepared lazily on the DB thread and reused by every
     * findGeoObjects call, so they must only be touched from that thread.
     */
    private Stmt roadStmt;
    private Stmt placeStmt;
    private Stmt countryStmt;
    private Stmt speedCamStmt;

    /**
     * Written only when a findGeoObjects lookup completes without an exception. A failed or
     * skipped lookup therefore reports the value from the last successful one, or 0 before any.
     */
    private long queryDurationMs;
    /**
     * Callbacks are posted here so completion handlers run on the main thread, not on the DB
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public Database getDatabase() {
        return database;
    }

    public SpdDBManager(Context context, String dbName, String storageSubdir) {
        this.context = context;
        this.dbName = dbName;
        this.storageSubdir = storageSubdir;
        this.dbDirPath = FileManager.getBaseDirectory(context);
        this.storageType = STORAGE_EXTERNAL;
    }

    public String getDbPath() {
        return dbDirPath + dbName;
    }

    private boolean dbFileExists() {
        String outFilePath = dbDirPath + dbName;
        File file = new File(outFilePath);
        return file.exists();
    }

    // Copies the bundled database out of the assets when it is not on disk yet
    private void ensureDbFile() {
        // Only the last directory level is created by mkdir, so the parent of dbDirPath has to
        // exist already. The asset is looked up under the plain file name, without the db/ folder
        // used by the update scripts.
        if(!dbFileExists()) {
            String outFilePath = dbDirPath + dbName;
            String dbAssetsPath = dbName;
            File directory = new File(dbDirPath);
            if(!directory.exists()) {
                directory.mkdir();
            }

            if(!FileManager.copyAsset(context, dbAssetsPath, outFilePath)) {
                assert false;
            }
        }
    }

    private void enableForeignKeys() throws SQLiteException {
        try {
            this.database.exec("PRAGMA foreign_keys=ON;", null);
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
        }
    }

    private int getDbVersion() {
        // A constant, so hasUpdateScript and applyUpdates always start from version 1.
        return 1;
    }

    public void openDatabase() {
        boolean success = false;
        try {
            ensureDbFile();
            database = new Database();
            // The open flags are passed through to jsqlite unchanged.
            database.open(dbDirPath + dbName, 0x00000006);
            enableForeignKeys();
            success = true;
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
        }

        // Only a failure in ensureDbFile or open leads here, because enableForeignKeys handles its
        // own errors.
        if (!success) {
            // Retry in a directory chosen by the storage type
            if (this.storageType == STORAGE_INTERNAL) {
                this.dbDirPath = this.context.getFilesDir().getAbsolutePath() + File.separator + this.storageSubdir + File.separator;
            } else {
                this.dbDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + this.storageSubdir + File.separator;
            }

            try {
                ensureDbFile();
                database = new Database();
                database.open(dbDirPath + dbName, 0x00000006);
                enableForeignKeys();
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void closeDatabase() {
        try {
            // Throws NullPointerException if openDatabase never assigned a Database.
            database.close();
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("DefaultLocale")
    public boolean hasUpdateScript() {
        boolean isExist = true;

        int currentVersion = getDbVersion();
        // Checks only the single next step. With version 1 it looks for db/update_1_to_2.sql, and
        // the asset is opened and closed at once just to test that it exists.
        String updateFileName = String.format("update_%d_to_%d.sql", currentVersion, currentVersion + 1);
        String updateFilePath = dbFolder + updateFileName;

        try {
            InputStream fileStream = context.getAssets().open(updateFilePath);
            fileStream.close();
        } catch (IOException e) {
            isExist = false;
        }

        return isExist;
    }

    @SuppressLint("DefaultLocale")
    public void applyUpdates() {
        int currentVersion = getDbVersion();
        // The loop ends only when opening the next asset throws IOException, so a script with
        // failing statements still advances the version. With version 1 it runs update_1_to_2.sql,
        // then update_2_to_3.sql, and so on up to the first missing file.
        boolean allUpdated = false;

        // Runs update scripts one after another until the next one is missing
        while (!allUpdated) {
            int newVersion = currentVersion + 1;
            String updateFileName = String.format("update_%d_to_%d.sql", currentVersion, newVersion);
            String updateFilePath = dbFolder + updateFileName;

            try {
                InputStream fileStream = context.getAssets().open(updateFilePath);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileStream));
                String inputLine;
                StringBuilder text = new StringBuilder();
                // Empty lines and lines with "/*" separate the statements
                while ((inputLine = bufferedReader.readLine()) != null) {
                    if (!inputLine.equalsIgnoreCase("") && !inputLine.contains("/*")) {
                        text.append(" " + inputLine);
                    } else {
                        text.append("\n");
                    }
                }

                bufferedReader.close();
                fileStream.close();

                String[] list = text.toString().split("\n");
                for (String updateQuery : list) {
                    // Consecutive separators produce empty pieces, and this check skips them.
                    if (updateQuery.length() > 0) {
                        // An exception here abandons the rest of the current script, but the
                        // version still advances.
                        database.exec(updateQuery, null);
                    }
                }
                Log.d("", "Update database to version " + newVersion + " success!");
            } catch (IOException e) {
                allUpdated = true;
                // The continue skips the increment and leaves the loop, because allUpdated is now
                // true.
                continue;
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
                Log.d("", "Can't update database to version " + newVersion + " from file " + updateFilePath);
            }

            ++currentVersion;
        }
    }

    public interface IClearMapsDataCompletion {
        public void onClearMapsDataComplete();
    }

    public void clearMapsData(final IClearMapsDataCompletion completion) {
        // Runs on the DB thread, so it is ordered with the other posted database work. An
        // exception stops the remaining deletes and the VACUUM, but the completion is still
        // posted, so completion must not be null.
        DBLoopingThread.getInstance().getHandler().post(() -> {
            TableResult tableResult = new TableResult();
            try {
                getDatabase().exec("delete from roads_polygon", tableResult);
                getDatabase().exec("delete from places_polygon", tableResult);
                getDatabase().exec("delete from country_info", tableResult);
                getDatabase().exec("delete from speed_cams", tableResult);
                getDatabase().exec("VACUUM", tableResult);
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }

            mainHandler.post(() -> completion.onClearMapsDataComplete());
        });
    }

    public interface IJoinDatabasesCompletion {
        void onJoinDatabasesComplete(HWError error);
    }

    public void joinDatabases(final List<String> dbPaths, IJoinDatabasesCompletion completion) {
        DBLoopingThread.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.d("DBManager", "start joinDatabases");
                HWError error = null;
                // An empty or null list is reported with error code 610 before any file is touched
                // or deleted.
                if (dbPaths == null || dbPaths.size() == 0) {
                    error = new HWError("DBWork", 610, "regions are empty");
                    final HWError finalError = error;

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            completion.onJoinDatabasesComplete(finalError);
                        }
                    });

                    Log.d("DBManager", "regions are empty");
                    return;
                }

                for (String path: dbPaths) {
                    File file = new File(path);
                    if (file.exists()) {
                        Log.d("DBManager", "file " + path + " exists");
                    } else {
                        Log.d("DBManager", "file " + path + " doesn't exist");
                    }

                    // The merge script is read again for each path. If it is missing, the error is
                    // recorded and that path is skipped without being attached.
                    String scriptText = FileManager.readAssetFile("merge.sql", context);
                    if (scriptText != null) {
                        try {
                            // Single quotes in the path are doubled for the SQL literal, so a'b.db
                            // becomes 'a''b.db'. Locale.US keeps the formatting independent of the
                            // device locale.
                            String attachSQL = String.format(Locale.US, "ATTACH DATABASE '%s' AS second;", path.replace("'", "''"));
                            TableResult tableResult = new TableResult();
                            getDatabase().exec(attachSQL, tableResult);

                            TableResult tableResult2 = new TableResult();
                            getDatabase().exec(scriptText, tableResult2);

                        } catch (jsqlite.Exception e) {
                            e.printStackTrace();
                            error = new HWError("DBWork", 610, "db merged with error");
                            Log.d("DBManager", "db merged with error" + e.getMessage());
                        } finally {
                            try {
                                // The detach runs even after a failed merge, so the alias "second"
                                // is free for the next path's ATTACH.
                                getDatabase().exec("DETACH DATABASE second;", null);
                            } catch (jsqlite.Exception e) {
                                e.printStackTrace();
                                Log.d("DBManager", "detach database second error: " + e.getMessage());
                            }
                        }
                    } else {
                        // error keeps the last failure, and a later successful path does not clear
                        // it.
                        error = new HWError("DBWork", 610, "db merged with error");
                        Log.d("DBManager", "merge script was not found");
                    }
                }

                // Delete merged db's
                for (String path: dbPaths) {
                    FileManager.deleteFile(FileManager.getFilePath(path, context));
                }

                final HWError finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onJoinDatabasesComplete(finalError);
                    }
                });
            }
        });
    }

    public interface IGeoObjectsCompletion {
        /**
         * radius is handed back unchanged and is not bound to any query. currentLocation is the
         * first location passed to findGeoObjects.
         */
        void onGeoObjectsLoaded(double radius,
                                List<RoadGeoObject> roads,
                                PlaceGeoObject place,
                                CountryGeoObject country,
                                List<SpeedCamObject> speedCams,
                                Location currentLocation,
                                long duration);
    }

    public void findGeoObjects(final double radius, final Location location, final Location secondLocation, final IGeoObjectsCompletion completion) {
        DBLoopingThread.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();

                // Statements are prepared the first time they are needed and reused after that. If
                // preparing fails, the field stays null and the lookups below are skipped, while the
                // callback still runs.
                if (roadStmt == null) {
                    String roadSelectSQL = QueryUtils.roadsNearbyQuery();
                    try {
                        roadStmt = database.prepare(roadSelectSQL);
                    } catch (jsqlite.Exception e) {
                        e.printStackTrace();
                    }
                }

                if (placeStmt == null) {
                    String placeSelectSQL = QueryUtils.placesNearestQuery();
                    try {
                        placeStmt = database.prepare(placeSelectSQL);
                    } catch (jsqlite.Exception e) {
                        e.printStackTrace();
                    }
                }

                if (countryStmt == null) {
                    String countrySelectSQL = QueryUtils.countryQuery();
                    try {
                        countryStmt = database.prepare(countrySelectSQL);
                    } catch (jsqlite.Exception e) {
                        e.printStackTrace();
                    }
                }

                if (speedCamStmt == null) {
                    String speedCamSelectSQL = QueryUtils.speedCamsQuery();
                    try {
                        speedCamStmt = getDatabase().prepare(speedCamSelectSQL);
                    } catch (jsqlite.Exception e) {
                        e.printStackTrace();
                    }
                }

                List<RoadGeoObject> roads = new ArrayList<RoadGeoObject>();
                List<SpeedCamObject> speedCams = new ArrayList<SpeedCamObject>();
                PlaceGeoObject place = null;
                CountryGeoObject country = null;
                try {
                    // The return still runs the finally block, so the callback gets empty lists
                    // and null place and country.
                    if (countryStmt == null || placeStmt == null || roadStmt == null || speedCamStmt == null) {
                        return;
                    }
                    // The reset clears any state left by an earlier run before the new point is
                    // bound.
                    countryStmt.reset();
                    // Points are bound as "POINT(lon lat)" text with Locale.US, so the decimal
                    // point is always ".". Longitude 13.4 and latitude 52.5 give "POINT(13.400000
                    // 52.500000)".
                    countryStmt.bind(1, String.format(Locale.US, "POINT(%f %f)", location.getLongitude(), location.getLatitude()));
                    // Only the first row is read for country and place, while roads and speed
                    // cameras collect every row.
                    if (countryStmt.step()) {
                        country = CountryGeoObject.fromStatement(countryStmt);
                    }

                    placeStmt.reset();
                    placeStmt.bind(1, String.format(Locale.US, "POINT(%f %f)", location.getLongitude(), location.getLatitude()));
                    if (placeStmt.step()) {
                        place = PlaceGeoObject.fromStatement(placeStmt);
                    }

                    roadStmt.reset();
                    roadStmt.bind(1, String.format(Locale.US, "POINT(%f %f)", location.getLongitude(), location.getLatitude()));
                    // The road query takes the same point for both of its parameters.
                    roadStmt.bind(2, String.format(Locale.US, "POINT(%f %f)", location.getLongitude(), location.getLatitude()));
                    while (roadStmt.step()) {
                        RoadGeoObject road = RoadGeoObject.fromStatement(roadStmt);
                        roads.add(road);
                    }

                    // speedCams
                    speedCamStmt.reset();
                    // Speed cameras are searched around secondLocation, while everything else uses
                    // location.
                    speedCamStmt.bind(1, String.format(Locale.US, "POINT(%f %f)", secondLocation.getLongitude(), secondLocation.getLatitude()));
                    speedCams.clear();
                    while (speedCamStmt.step()) {
                        speedCams.add(new SpeedCamObject(speedCamStmt));
                    }

                    // Resetting after use leaves each statement ready for the next call on the DB
                    // thread.
                    countryStmt.reset();
                    placeStmt.reset();
                    roadStmt.reset();
                    speedCamStmt.reset();

                    long endTime = System.currentTimeMillis();
                    queryDurationMs = endTime - startTime;
                } catch (jsqlite.Exception e) {
                    e.printStackTrace();
                } finally {
                    // The values are copied into final locals so the main-thread callback can
                    // capture them. roads and speedCams are newly allocated on each call, so they
                    // can be handed to the main thread as they are.
                    final PlaceGeoObject placeResult = place;
                    final CountryGeoObject countryResult = country;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            completion.onGeoObjectsLoaded(radius, roads, placeResult, countryResult, speedCams, location, queryDurationMs);
                        }
                    });
                }
            }
        });
    }

    private static class DBError {
        public static final int errorCode = 610;
    }
}
