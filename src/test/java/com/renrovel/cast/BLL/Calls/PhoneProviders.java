package com.renrovel.cast.BLL.Calls;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The phone's contacts and call log for the tests: one SQLite table a content path, queried with
 * the caller's own projection, selection and order.
 */
public class PhoneProviders extends ContentProvider
{
    private static SQLiteDatabase db;

    public static void install()
    {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER, display_name TEXT, starred INTEGER, times_contacted INTEGER, contact_presence INTEGER, photo_id INTEGER, lookup TEXT, has_phone_number INTEGER)");
        db.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT, data2 TEXT)");
        db.execSQL("CREATE TABLE calls (number TEXT, name TEXT, date INTEGER, type INTEGER)");
        Robolectric.setupContentProvider(PhoneProviders.class, "com.android.contacts");
        Robolectric.setupContentProvider(PhoneProviders.class, "call_log");
    }

    public static void contact(long id, String name, String phone)
    {
        db.execSQL("INSERT INTO contacts VALUES (?, ?, 0, 0, 0, 0, '', 1)", new Object[] {id, name});
        db.execSQL("INSERT INTO phones VALUES (?, ?, '2')", new Object[] {id, phone});
    }

    public static void call(String number, String name, long date, int type)
    {
        db.execSQL("INSERT INTO calls VALUES (?, ?, ?, ?)", new Object[] {number, name, date, type});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
    {
        String path = uri.getPath();
        if (path.startsWith("/phone_lookup/"))
            return db.rawQuery("SELECT contact_id AS _id, display_name FROM phones JOIN contacts ON contacts._id = phones.contact_id WHERE data1 = ?", new String[] {uri.getLastPathSegment()});
        String table = path.equals("/contacts") ? "contacts" : path.equals("/data/phones") ? "phones" : path.equals("/calls") ? "calls" : null;
        if (table == null)
            return null;
        return db.query(table, projection, selection, args, null, null, order == null ? null : order.replace("COLLATE LOCALIZED", ""));
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
