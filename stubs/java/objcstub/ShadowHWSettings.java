// Stand-in for the native core library: answers objc.HWSettings.jni.HWSettings's natives under Robolectric:
// a record per (key, type), kept in the database's settings table.
package objcstub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWSettings.jni.HWSettings;

@Implements(HWSettings.class)
public class ShadowHWSettings extends ShadowJNIObject {
    static final class State {
        long db;
        final Map<String, Long> records = new HashMap<>();
    }

    @Implementation
    protected static long init(int defaultType) { return Core.put(new State()); }

    private State s() { return state(); }

    private SQLiteDatabase db() { return ShadowHWDBManager.database(s().db); }

    private long record(String key, int type, String value) {
        long ptr = ShadowHWPropertyRecord.make(key, value);
        ShadowHWPropertyRecord.State r = Core.get(ptr);
        SQLiteDatabase db = db();
        if (db != null)
            r.onChange = () -> db.execSQL("INSERT OR REPLACE INTO settings (key, type, value) VALUES (?, ?, ?)", new Object[]{key, type, r.value});
        s().records.put(type + ":" + key, ptr);
        return ptr;
    }

    /** The (key, type) record; a missing one is made empty. */
    private long record(String key, int type) {
        Long ptr = s().records.get(type + ":" + key);
        return ptr != null ? ptr : record(key, type, null);
    }

    private ShadowHWPropertyRecord.State find(String key, int type) {
        Long ptr = s().records.get(type + ":" + key);
        ShadowHWPropertyRecord.State r = ptr == null ? null : Core.get(ptr);
        return r == null || r.value == null ? null : r;
    }

    private void set(String key, int type, String value) { ShadowHWPropertyRecord.set(record(key, type), value); }

    @Implementation protected void installDatabase(long manager) { s().db = manager; }

    @Implementation
    protected void reloadSettingsWithCompletion(long completion) {
        s().records.clear();
        if (db() != null)
            try (Cursor c = db().rawQuery("SELECT key, type, value FROM settings", null)) {
                while (c.moveToNext()) record(c.getString(0), c.getInt(1), c.getString(2));
            }
        Core.callback(completion);
    }

    @Implementation public void set(String key, int value, int type) { set(key, type, String.valueOf(value)); }
    @Implementation public void set(String key, boolean value, int type) { set(key, type, value ? "1" : "0"); }
    @Implementation public void set(String key, String value, int type) { set(key, type, value); }
    @Implementation public void set(String key, double value, int type) { set(key, type, String.valueOf(value)); }

    @Implementation
    protected void setDateTime(String key, long value, int type) {
        Double seconds = Core.get(value);
        set(key, type, seconds == null ? null : String.valueOf(seconds));
    }

    /** A dictionary's numbers and strings, kept as JSON. */
    @Implementation
    protected void setDictionary(String key, long value, int type) {
        Map<String, Object> map = Core.get(value);
        JSONObject json = new JSONObject();
        try {
            if (map != null)
                for (Map.Entry<String, Object> e : map.entrySet())
                    if (e.getValue() instanceof Number || e.getValue() instanceof String) json.put(e.getKey(), e.getValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        set(key, type, map == null ? null : json.toString());
    }

    @Implementation
    public long getDictionaryPtr(String key, int type) {
        ShadowHWPropertyRecord.State r = find(key, type);
        if (r == null) return 0;
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(r.value);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String k = keys.next();
                map.put(k, json.get(k));
            }
        } catch (JSONException e) {
            return 0;
        }
        return Core.put(map);
    }

    @Implementation public int getInt(String key, int type) { ShadowHWPropertyRecord.State r = find(key, type); return r == null ? 0 : r.asInt(); }
    @Implementation public boolean getBoolean(String key, int type) { ShadowHWPropertyRecord.State r = find(key, type); return r != null && r.asDouble() != 0; }
    @Implementation public String getString(String key, int type) { ShadowHWPropertyRecord.State r = find(key, type); return r == null ? "" : r.value; }
    @Implementation public double getDouble(String key, int type) { ShadowHWPropertyRecord.State r = find(key, type); return r == null ? 0 : r.asDouble(); }

    @Implementation
    public long getDateTimePtr(String key, int type) {
        ShadowHWPropertyRecord.State r = find(key, type);
        return r == null || r.value.isEmpty() ? 0 : Core.put(r.asDouble());
    }

    @Implementation protected long getPropertyAtType(String key, int type) { return record(key, type); }
    @Implementation public boolean isHaveSettingsWithType(String key, int type) { return find(key, type) != null; }

    @Implementation
    public void removeSettingsWithType(String key, int type) {
        s().records.remove(type + ":" + key);
        if (db() != null) db().execSQL("DELETE FROM settings WHERE key = ? AND type = ?", new Object[]{key, type});
    }
}
