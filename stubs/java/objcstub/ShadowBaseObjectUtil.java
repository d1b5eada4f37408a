// Stand-in for the native core library: answers objc.HWGo.Models.jni.BaseObjectUtil's natives under
// Robolectric: a store's objects (table objects, kind = model class, user_id = the filter) and their
// properties (table properties) on android.database.sqlite.
package objcstub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.BaseObjectUtil;

@Implements(BaseObjectUtil.class)
public class ShadowBaseObjectUtil extends ShadowJNIObject {
    static final class State { long db, propertyUtil, addressUtil; }

    public static long make() { return Core.put(new State()); }

    protected State s() { return state(); }

    protected SQLiteDatabase db() { return ShadowHWDBManager.database(s().db); }

    /** The model class's name, from BaseObjectUtil<T>. */
    protected String kind() {
        return ((Class<?>) ((ParameterizedType) real.getClass().getGenericSuperclass()).getActualTypeArguments()[0]).getSimpleName();
    }

    protected void save(long object, int filter) { save(kind(), object, filter); }

    protected void save(String kind, long object, int filter) { save(db(), kind, object, filter); }

    /** Stores an object of a kind with its properties for a user, as save does. */
    static void save(SQLiteDatabase db, String kind, long object, int filter) {
        ShadowCloudBaseObject.State o = Core.get(object);
        ContentValues row = new ContentValues();
        row.put("kind", kind);
        row.put("user_id", filter);
        row.put("server_id", o.serverID);
        row.put("server_parent_id", o.serverParentID);
        row.put("local_parent_id", o.localParentID);
        if (o.localID == 0) o.localID = (int) db.insertOrThrow("objects", null, row);
        else db.update("objects", row, "local_id = ?", new String[]{String.valueOf(o.localID)});
        db.delete("properties", "parent_id = ?", new String[]{String.valueOf(o.localID)});
        for (Map.Entry<String, Long> e : ShadowHWPropertyArray.records(o.properties).entrySet()) {
            ShadowHWPropertyRecord.State r = Core.get(e.getValue());
            ContentValues property = new ContentValues();
            property.put("parent_id", o.localID);
            property.put("type", e.getKey());
            property.put("value", r.value);
            r.localID = (int) db.insertOrThrow("properties", null, property);
            r.parentID = o.localID;
        }
        o.markSaved();
    }

    /** The stored objects that match a where clause on objects, oldest first, as new handles. */
    protected List<Long> load(boolean withProperties, String where, Object... args) { return load(kind(), withProperties, where, args); }

    protected List<Long> load(String kind, boolean withProperties, String where, Object... args) { return load(db(), kind, withProperties, where, args); }

    /** The stored objects of a kind in a database, as load does. */
    static List<Long> load(SQLiteDatabase db, String kind, boolean withProperties, String where, Object... args) {
        String[] values = new String[args.length + 1];
        values[0] = kind;
        for (int i = 0; i < args.length; i++) values[i + 1] = String.valueOf(args[i]);
        List<Long> out = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT local_id, server_id, server_parent_id, local_parent_id FROM objects WHERE kind = ?"
                + (where.isEmpty() ? "" : " AND " + where) + " ORDER BY local_id", values)) {
            while (c.moveToNext()) {
                long ptr = ShadowCloudBaseObject.make();
                ShadowCloudBaseObject.State o = Core.get(ptr);
                o.localID = c.getInt(0);
                o.serverID = c.getString(1);
                o.serverParentID = c.getString(2);
                o.localParentID = c.getInt(3);
                if (withProperties)
                    try (Cursor p = db.rawQuery("SELECT local_id, type, value FROM properties WHERE parent_id = ? ORDER BY local_id", new String[]{String.valueOf(o.localID)})) {
                        while (p.moveToNext()) {
                            long record = ShadowHWPropertyRecord.make(p.getString(1), p.getString(2));
                            ShadowHWPropertyRecord.State r = Core.get(record);
                            r.localID = p.getInt(0);
                            r.parentID = o.localID;
                            ShadowHWPropertyArray.records(o.properties).put(r.type, record);
                        }
                    }
                o.markSaved();
                out.add(ptr);
            }
        }
        return out;
    }

    protected void delete(String where, Object... args) {
        String[] values = new String[args.length + 1];
        values[0] = kind();
        for (int i = 0; i < args.length; i++) values[i + 1] = String.valueOf(args[i]);
        String objects = "kind = ?" + (where.isEmpty() ? "" : " AND " + where);
        db().delete("properties", "parent_id IN (SELECT local_id FROM objects WHERE " + objects + ")", values);
        db().delete("objects", objects, values);
    }

    private static long first(List<Long> objects) { return objects.isEmpty() ? 0 : objects.get(0); }

    @Implementation protected void installDatabase(long db) { s().db = db; }
    @Implementation public void uninstallDatabase() { s().db = 0; }
    @Implementation protected void installPropertyUtil(long propertyUtil) { s().propertyUtil = propertyUtil; }

    @Implementation
    protected void loadObjectsFromDB(int filter, long callback) { Core.callback(callback, Core.handles(load(false, "user_id = ?", filter))); }

    @Implementation
    protected void loadObjectsWithPropertiesFromDB(int filter, long callback) { Core.callback(callback, Core.handles(load(true, "user_id = ?", filter))); }

    @Implementation
    protected void loadObjectWithPropertiesFromDB(int filter, long callback) { Core.callback(callback, first(load(true, "user_id = ?", filter))); }

    @Implementation
    protected void loadObjectWithPropertiesFromDB(String serverID, long callback) { Core.callback(callback, first(load(true, "server_id = ?", serverID))); }

    @Implementation
    protected void saveObjectWithPropertiesOnDB(long object, int filter, long callback) {
        save(object, filter);
        Core.callback(callback);
    }

    @Implementation
    protected void saveObjectsWithPropertiesOnDB(long[] objects, int filter, long callback) {
        for (long object : objects) save(object, filter);
        Core.callback(callback);
    }

    @Implementation
    protected void deleteFromDBObjects(int filter, long callback) {
        delete("user_id = ?", filter);
        Core.callback(callback);
    }

    @Implementation
    protected void deleteFromDBObjects(long callback) {
        delete("");
        Core.callback(callback);
    }

    @Implementation
    protected void deleteFromDBObject(long object, long callback) {
        ShadowCloudBaseObject.State o = Core.get(object);
        delete("local_id = ?", o.localID);
        o.localID = 0;
        Core.callback(callback);
    }
}
