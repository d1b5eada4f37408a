// Stand-in for the native core library: answers objc.HWDatabase.jni.HWDBManager's natives under Robolectric
// on android.database.sqlite. The bundled database is the schema in assets/<name>.sql, copied by running it.
package objcstub;

import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.HWError;
import objc.HWCore.jni.HWFileManager;
import objc.HWDatabase.jni.HWDBManager;
import objc.jnisupport.jni.JNIObject;

@Implements(HWDBManager.class)
public class ShadowHWDBManager extends ShadowJNIObject {
    static final class State {
        final String name, extension; final int version;
        SQLiteDatabase db;
        State(String name, String extension, int version) { this.name = name; this.extension = extension; this.version = version; }
    }

    /** The manager whose database was opened last: the engines' view of the app's data. */
    private static long current;

    static SQLiteDatabase current() {
        SQLiteDatabase db = database(current);
        return db != null && db.isOpen() ? db : null;
    }

    /** The open database of a manager handle, or null. */
    public static SQLiteDatabase database(long managerPtr) {
        State s = Core.get(managerPtr);
        return s == null ? null : s.db;
    }

    @Implementation protected static void configure() { Core.configure(HWDBManager.class); }

    @Implementation
    protected static long init(String dbName, String extension, int version) {
        return Core.put(new State(dbName, extension, version));
    }

    private State s() { return state(); }

    private File file() {
        String dir = (String) Core.fromObjC(HWFileManager.class, "getDocumentDirectoryPathFromObjC", new Class<?>[0]);
        return new File(dir, s().name + "." + s().extension);
    }

    private static long error(int code, String reason) {
        return HWError.init("HWDBManager", code, reason);
    }

    /** Runs the bundled schema, statement by statement. */
    private void runSchema(SQLiteDatabase db) throws IOException {
        AssetManager assets = (AssetManager) Core.fromObjC(JNIObject.class, "getAssetManagerFromObjC", new Class<?>[0]);
        String sql;
        try (InputStream in = assets.open(s().name + ".sql")) {
            sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";"))
            if (!statement.trim().isEmpty()) db.execSQL(statement.trim());
    }

    /** Runs a query on the app's database: the first column of its first row, or "" (null without a database). */
    @Implementation
    protected static String runSQLQuery(String query, String reference) {
        SQLiteDatabase db = current();
        if (db == null) return null;
        try (android.database.Cursor c = db.rawQuery(query, null)) {
            return c.moveToFirst() && c.getColumnCount() > 0 && !c.isNull(0) ? c.getString(0) : "";
        }
    }

    @Implementation
    protected long getStatementPtr(String query) {
        return Core.put(new ShadowHWDBStatement.State(s().db, query));
    }

    @Implementation
    protected void createEditableCopyOfDatabaseIfNeeded() {
        File file = file();
        if (file.exists()) return;
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            runSchema(db);
        } catch (IOException | SQLiteException e) {
            file.delete();
            throw new IllegalStateException(e);
        } finally {
            db.close();
        }
    }

    @Implementation
    protected void openConnectionToDatabaseWithCompletion(long completion) {
        File file = file();
        long error = 0;
        if (!file.exists()) {
            error = error(HWDBManager.DBErrorDatabaseNotFound, "Database not found: " + file);
        } else {
            try {
                if (s().db == null || !s().db.isOpen()) s().db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                current = ptr();
            } catch (SQLiteException e) {
                error = error(0, e.getMessage());
            }
        }
        Core.callback(completion, error);
    }

    @Implementation
    protected void closeConnectionToDatabaseWithCompletion(long completion) {
        if (s().db != null) s().db.close();
        s().db = null;
        Core.callback(completion, 0L);
    }

    @Implementation
    protected void checkDatabaseForUpdateWithCompletion(long completion) {
        Core.callback(completion, s().db.getVersion() < s().version);
    }

    @Implementation
    protected void updateDatabaseForUpdateWithCompletion(long completion) {
        long error = 0;
        try {
            runSchema(s().db);
            s().db.setVersion(s().version);
        } catch (IOException | SQLiteException e) {
            error = error(0, e.getMessage());
        }
        Core.callback(completion, error);
    }
}
