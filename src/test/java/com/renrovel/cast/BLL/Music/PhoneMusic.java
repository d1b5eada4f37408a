package com.renrovel.cast.BLL.Music;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's music store for the tests: songs and playlists in SQLite, queried with the caller's
 * projection, selection and order; each song's file plays for its length in ShadowMediaPlayer.
 */
public class PhoneMusic extends ContentProvider
{
    private static SQLiteDatabase db;

    public static void install()
    {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, _data TEXT, is_music INTEGER)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE members (playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        Robolectric.setupContentProvider(PhoneMusic.class, "media");
    }

    public static long song(String title, String artist, String album, int lengthMs)
    {
        String path = "/sdcard/Music/" + title + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("_data", path);
        values.put("is_music", 1);
        return db.insert("media", null, values);
    }

    public static void playlist(String name, long... songs)
    {
        long id = db.insert("playlists", null, values("name", name));
        for (int i = 0; i < songs.length; i++)
            db.execSQL("INSERT INTO members VALUES (?, ?, ?)", new Object[] {id, songs[i], i});
    }

    private static ContentValues values(String key, String value)
    {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
    {
        String path = uri.getPath();
        if (path.endsWith("/members"))
            return db.rawQuery("SELECT title, artist, _data FROM members JOIN media ON media._id = audio_id WHERE playlist_id = ? ORDER BY play_order",
                    new String[] {uri.getPathSegments().get(3)});
        return db.query(path.endsWith("/audio/media") ? "media" : "playlists", projection, selection, args, null, null, order);
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
