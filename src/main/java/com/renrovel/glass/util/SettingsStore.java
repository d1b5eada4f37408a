/*
 * Keeps key/value settings in an in-memory map backed by a SQLite table named setting, and hands
 * them out through one shared instance. Typed setters turn values into strings, put them in the
 * map at once and post the database write to the LooperThread handler. Getters read only the map
 * and parse on demand, falling back to zero, false, empty text or null. reload copies every row of
 * the table into the map, so setDatabase has to be called and reload run before stored values are
 * visible. Bundles are flattened to a comma-separated text form and rebuilt when read.
 */
package com.renrovel.glass.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Observable;
import java.util.Set;

public class SettingsStore extends Observable {

    // Database
    private SQLiteDatabase database;

    // Database configuration
    private static final String TABLE_NAME = "setting";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_VALUE = "value";


    /**
     * Created lazily by getInstance on the first call; every caller then shares the same maps and
     * database handle.
     */
    private static SettingsStore INSTANCE = null;

    // Logger
    private String tag = "SETTINGS";

    // Cached values
    private HashMap<String,String> cachedValues = new HashMap<String, String>();
    /**
     * Keys known to be in the table, filled by reload, insertSetting and updateSetting; setValue
     * and setFromBundle check it to choose between an UPDATE and an INSERT, so a key absent here
     * is written with an INSERT.
     */
    private HashMap<String,String> storedValues = new HashMap<String, String>();
    /**
     * The map all getters read. Every access locks on the map itself, because it is written both
     * by the calling thread and by the posted tasks.
     */
    private HashMap<String,String> values = new HashMap<String, String>();

    private SettingsStore()
    {

    }

    public static SettingsStore getInstance() {
        if (INSTANCE==null)
            INSTANCE = new SettingsStore();
        return INSTANCE;
    }

    /**
     * Until a database is set, reload, insertSetting and updateSetting log a warning and return,
     * so setters only change the in-memory map.
     */
    public void setDatabase(SQLiteDatabase db)
    {
        database = db;
    }

    /**
     * Returns null for an unknown key; the typed getters rely on that to fall back to their
     * defaults.
     */
    private String getValue(String key)
    {
        synchronized (values) {
            return values.get(key);
        }
    }



    /**
     * The map is updated before the write is posted, so a getter called right after sees the new
     * value even though the row is written later, when the posted task runs.
     */
    public void setValue(final String key, final String value)
    {

        synchronized (values) { values.put(key,value); }
        LooperThread.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.i(tag, "changeSettingsWithName: '" + key + "' value = " + value);

                // storedValues is read inside the task, so the choice between insert and update
                // reflects earlier posted inserts, which add their key once they have run.
                if (storedValues.containsKey(key)) {
                    // If the key exists, update it
                    updateSetting(key,value);

                } else {
                    // Other wise insert the setting
                    insertSetting(key, value);
                }
            }
        });

    }

    /**
     * Unlike setValue, the bundle is serialized and the map updated only when the posted task
     * runs. Until then getBundle may still return the old value, and any change made to the bundle
     * before the task runs is captured.
     */
    public void setFromBundle(final String key, final Bundle bundle){
        LooperThread.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {

                final String value = bundleToString(bundle);

                if (storedValues.containsKey(key)) {
                    // If the key exists, update it
                    updateSetting(key, value);

                } else {
                    // Other wise insert the setting
                    insertSetting(key, value);
                }

                // A null bundle still writes an empty string to the table but leaves the in-memory
                // value as it was.
                if (bundle != null) {

                    synchronized (values) { values.put(key, value); }

                }
            }
        });

    }

    /**
     * Numbers and booleans are stored through String.valueOf, so 2.5 becomes "2.5" and true
     * becomes "true", which the matching getters parse back.
     */
    public void setDouble(String key, double value)
    {
        setValue(key,String.valueOf(value));
    }

    public void setFloat(String key, float value)
    {
        setValue(key,String.valueOf(value));
    }

    public void setBoolean(String key, boolean value)
    {
        setValue(key,String.valueOf(value));
    }

    public void setInt(String key, int value)
    {
        setValue(key,String.valueOf(value));
    }

    public void setLong(String key, long value)
    {
        setValue(key,String.valueOf(value));
    }



    private interface LoadCallback {
        void onLoaded();
    }

    /**
     * callback.onLoaded runs on the main looper only after reload has finished. Because the reload
     * is queued behind earlier posts on the same handler, writes posted before this call reach the
     * table before it is read.
     */
    public void reloadThen(final LoadCallback callback){
        // Reload on the worker thread, then notify on the main thread
        LooperThread.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                reload();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded();
                    }
                });
            }
        });
    }


    public int getInt(String key)
    {
        int result = 0;

        // A missing key passes null to parseInt, which throws, and non-integer text such as "1.5"
        // throws as well; both are swallowed and 0 is returned.
        try {
            result = Integer.parseInt(getValue(key));
        } catch (Exception e)
        {
        }

        return result;
    }

    public long getLong(String key)
    {
        long result = 0;

        try {
            result = Long.parseLong(getValue(key));
        } catch (Exception e)
        {
        }

        return result;
    }

    public double getDouble(String key)
    {
        double result = 0.0;

        // Double.parseDouble also throws on null, so a missing key yields 0.0 the same way.
        try {
            result = Double.parseDouble(getValue(key));
        } catch (Exception e)
        {
        }

        return result;
    }

    public float getFloat(String key)
    {
        float result = 0.0f;

        try {
            result = Float.parseFloat(getValue(key));
        } catch (Exception e)
        {
        }

        return result;
    }

    public boolean getBoolean(String key)
    {
        boolean result = false;

        try {
            // Boolean.parseBoolean does not throw: null, or any text other than "true" in any
            // letter case, gives false.
            result = Boolean.parseBoolean(getValue(key));
        } catch (Exception e)
        {
        }

        return result;
    }

    public String getString(String key)
    {
        String result = getValue(key);

        return (result==null)?"":result;
    }

    /**
     * A missing key becomes "", which stringToBundle turns into null. A malformed number in a
     * stored entry throws NumberFormatException out of this method, since nothing here catches it.
     */
    public Bundle getBundle(String key){
        String value = getValue(key);
        value = value == null ? "" : value;
        return stringToBundle(value);
    }

    public void reload()
    {
        if (database == null)
        {
            Log.w(tag,"database is not installed");
            return;
        }

        try {


            // Get setting values from database
            Cursor cursor = database.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_VALUE}, null, null, null, null, null);

            if (cursor != null) {
                // Rows are collected in a separate map first and then replace values in one locked
                // step, so readers never see a half-filled map; if the query throws, the trace is
                // printed and values keeps its old contents.
                HashMap<String,String> loaded = new HashMap<String, String>();
                while (cursor.moveToNext()) {
                    // Indexes 1 and 2 follow the projection order of id, name, value.
                    String name = cursor.getString(1);
                    String value = cursor.getString(2);

                    loaded.put(name, value);
                    // storedValues and cachedValues are only added to, never cleared, so a key
                    // removed from the table stays marked as stored.
                    storedValues.put(name, value);
                    cachedValues.put(name, value);

                    Log.i(tag, String.format("Load db settings with key '%s' and value '%s'", name, value));
                }
                cursor.close();
                synchronized (values) {
                    values.clear();
                    values.putAll(loaded);
                }
            }

        } catch(Exception e)
        {
            e.printStackTrace();
        }




    }

    public void broadcastChange(final String key)
    {
        // notifyObservers does nothing unless setChanged was called first, and it clears the flag
        // afterwards; the key is passed to each Observer as the argument. None of the setters call
        // this, so callers broadcast changes themselves.
        setChanged();
        notifyObservers(key);
    }


    public static interface SettingsListener
    {
        void onSettingsChanged();
    }


    private void insertSetting(String key,String value)
    {

        if (this.database== null)
        {
            Log.w(tag,"database is not installed");
            return;
        }


        ContentValues values = new ContentValues();

        values.put(COLUMN_VALUE, value);
        values.put(COLUMN_NAME, key);
        // insert returns -1 on failure. The key is still recorded in storedValues below, so the
        // next write for it goes through updateSetting.
        int rowId = (int) database.insert(TABLE_NAME, null, values);
        if (rowId < 0) {
            Log.e("", "error inserting setting name");
        }

        storedValues.put(key, value);
        cachedValues.put(key, value);

    }

    private void updateSetting(String key,String value)
    {
        if (this.database== null)
        {
            Log.w(tag,"database is not installed");
            return;
        }


        ContentValues args = new ContentValues();

        args.put(COLUMN_VALUE, value);
        // Rows are matched by name only. If no row matches and 0 is returned, the value is not
        // recorded in storedValues or cachedValues.
        long rows = database.update(TABLE_NAME, args ,"name = ?", new String[] { key });

        if (rows > 0) {

            storedValues.put(key, value);
            cachedValues.put(key, value);
        } else {
            Log.e(tag, "failed to update settings with message");
        }
    }

    /**
     * Produces entries of the form key:type:value, joined by commas in keySet order; an int
     * speed=5 and a string name="a" give "speed:integer:5,name:string:a". Only double, float, int,
     * boolean and String entries are written; entries of other types and null values are skipped.
     */
    private String bundleToString(Bundle bundle) {
        String result = "";

        if (bundle != null) {
            Set<String> keys = bundle.keySet();

            for (String key : keys) {
                String value = "";

                Object object = bundle.get(key);

                if (object instanceof Double) {
                    // A value equal to the lookup default is dropped. A double of exactly
                    // Double.MIN_VALUE is therefore not written, and the same holds for
                    // Float.MIN_VALUE, Integer.MIN_VALUE and a string equal to "!" ignoring case.
                    if (bundle.getDouble(key, Double.MIN_VALUE) != Double.MIN_VALUE) {
                        value = key + ":double:" + bundle.getDouble(key);
                        if (result.length() > 0) {
                            result = result + "," + value;
                        } else {
                            result = result + value;
                        }
                    }
                } else if (object instanceof Float) {
                    if (bundle.getFloat(key, Float.MIN_VALUE) != Float.MIN_VALUE) {
                        value = key + ":float:" + bundle.getFloat(key);
                        if (result.length() > 0) {
                            result = result + "," + value;
                        } else {
                            result = result + value;
                        }
                    }
                } else if (object instanceof Integer) {
                    if (bundle.getInt(key, Integer.MIN_VALUE) != Integer.MIN_VALUE) {
                        value = key + ":integer:" + bundle.getInt(key);
                        if (result.length() > 0) {
                            result = result + "," + value;
                        } else {
                            result = result + value;
                        }
                    }
                } else if (object instanceof Boolean) {
                    // For a stored Boolean one of these two lookups is always true, so every
                    // boolean entry is written.
                    if (bundle.getBoolean(key, false) || bundle.getBoolean(key, true) == false) {
                        value = key + ":boolean:" + bundle.getBoolean(key);
                        if (result.length() > 0) {
                            result = result + "," + value;
                        } else {
                            result = result + value;
                        }
                    }
                } else if (object instanceof String) {
                    if (bundle.getString(key, "!").equalsIgnoreCase("!") == false) {
                        value = key + ":string:" + bundle.getString(key);
                        if (result.length() > 0) {
                            result = result + "," + value;
                        } else {
                            result = result + value;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reverses bundleToString: each comma-separated part is split on ':' and its type name is
     * matched ignoring case. Only the third piece is used as the value, so "note:string:a:b"
     * yields "a". Parts with an unknown type are skipped, but the first part with fewer than three
     * pieces ends the loop.
     */
    private static Bundle stringToBundle(String string) {
        boolean empty = true;
        Bundle bundle = new Bundle();
        String split[] = string.split(",");

        for (int i = 0; i < split.length; i++) {
            String[] eachSplit = split[i].split(":");
            if (eachSplit.length >= 3) {
                if (eachSplit[1].equalsIgnoreCase("double")) {
                    bundle.putDouble(eachSplit[0], Double.parseDouble(eachSplit[2]));
                    empty = false;
                } else if (eachSplit[1].equalsIgnoreCase("float")) {
                    bundle.putFloat(eachSplit[0], Float.parseFloat(eachSplit[2]));
                    empty = false;
                } else if (eachSplit[1].equalsIgnoreCase("integer")) {
                    bundle.putInt(eachSplit[0], Integer.parseInt(eachSplit[2]));
                    empty = false;
                } else if (eachSplit[1].equalsIgnoreCase("boolean")) {
                    bundle.putBoolean(eachSplit[0], Boolean.parseBoolean(eachSplit[2]));
                    empty = false;
                } else if (eachSplit[1].equalsIgnoreCase("string")) {
                    bundle.putString(eachSplit[0], eachSplit[2]);
                    empty = false;
                }
            } else {
                // Break at the first null or un-wanted string
                break;
            }
        }

        // Returns null rather than an empty Bundle when nothing was added; the input "" splits
        // into one empty part and ends here with null.
        return empty ? null : bundle;
    }

}
