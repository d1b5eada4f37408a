package com.renrovel.cast.BLL.Music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.renrovel.cast.android.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The phone's own music from MediaStore, played with MediaPlayer: artists, albums and playlists,
 * each opening its songs. The songs are read once, off the main thread.
 */
public class LocalMusicProvider extends MusicProvider {

    public static final String PROVIDER_NAME = "HCMusicProviderLocal";

    public interface LoadListener {
        void onLoaded();
    }

    private final Map<String, List<MusicItem>> artists = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, List<MusicItem>> albums = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, List<MusicItem>> playlists = new LinkedHashMap<>();
    private volatile boolean loaded;
    private LoadListener loadListener;
    private MediaPlayer player;
    private int lastCategory;
    private int lastIndex;

    public LocalMusicProvider(Context context) {
        super(context);
        this.state = ProviderState.HCMusicProviderStateInitialised;
        new Thread(this::loadSongs).start();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
        if (loaded && loadListener != null)
            loadListener.onLoaded();
    }

    private void loadSongs() {
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                MusicItem song = new MusicItem(cursor.getString(0), cursor.getString(1), (Bitmap) null, new File(cursor.getString(3)));
                add(artists, song.artist, song);
                add(albums, cursor.getString(2), song);
            }
        } catch (RuntimeException e) {
            Log.w("LocalMusicProvider", "songs not read", e);
        }
        try (Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null, MediaStore.Audio.Playlists.NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                List<MusicItem> songs = new ArrayList<>();
                Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", cursor.getLong(0));
                try (Cursor member = resolver.query(members, new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
                        null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER)) {
                    while (member != null && member.moveToNext())
                        songs.add(new MusicItem(member.getString(0), member.getString(1), (Bitmap) null, new File(member.getString(2))));
                }
                playlists.put(cursor.getString(1), songs);
            }
        } catch (RuntimeException e) {
            Log.w("LocalMusicProvider", "playlists not read", e);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            state = ProviderState.HCMusicProviderStateLoaded;
            if (loadListener != null)
                loadListener.onLoaded();
        });
    }

    private static void add(Map<String, List<MusicItem>> groups, String name, MusicItem song) {
        String key = name != null ? name : "";
        if (!groups.containsKey(key))
            groups.put(key, new ArrayList<>());
        groups.get(key).add(song);
    }

    private static List<MusicItem> names(Map<String, List<MusicItem>> groups, boolean withArtist) {
        List<MusicItem> items = new ArrayList<>();
        for (Map.Entry<String, List<MusicItem>> group : groups.entrySet())
            items.add(new MusicItem(group.getKey(), withArtist && !group.getValue().isEmpty() ? group.getValue().get(0).artist : "", "", ""));
        return items;
    }

    private Map<String, List<MusicItem>> category(int category) {
        return category == 0 ? artists : category == 1 ? albums : playlists;
    }

    @Override
    public String getKey() {
        return PROVIDER_NAME;
    }

    @Override
    public String getFirstCategoryName() {
        return context.getString(R.string.music_menu_artists_title);
    }

    @Override
    public String getSecondCategoryName() {
        return context.getString(R.string.music_menu_albums_title);
    }

    @Override
    public String getFavoritesName() {
        return context.getString(R.string.music_menu_playlists_title);
    }

    @Override
    public String getSourceName() {
        return context.getString(R.string.music_source_name_local);
    }

    @Override
    public List<MusicItem> getPrimaryItems() {
        return names(artists, false);
    }

    @Override
    public List<MusicItem> getSecondaryItems() {
        return names(albums, true);
    }

    @Override
    public List<MusicItem> getTertiaryItems() {
        return names(playlists, false);
    }

    @Override
    public List<MusicItem> loadItems(int category, int index) {
        List<List<MusicItem>> groups = new ArrayList<>(category(category).values());
        lastCategory = category;
        lastIndex = index;
        return index >= 0 && index < groups.size() ? groups.get(index) : new ArrayList<>();
    }

    /**
     * The playing track pauses and resumes; any other track of the list last loaded starts from
     * its beginning.
     */
    @Override
    public void selectTrack(int index) {
        List<MusicItem> songs = loadItems(lastCategory, lastIndex);
        if (player != null && songs == tracks && index == trackIndex) {
            if (player.isPlaying()) {
                player.pause();
                broadcastStopped();
            } else {
                player.start();
                broadcastPlayed();
            }
        } else if (index >= 0 && index < songs.size()) {
            tracks = songs;
            trackIndex = index;
            selectedCategory = lastCategory;
            selectedIndex = lastIndex;
            play(songs.get(index));
        }
        setChanged();
        notifyObservers();
    }

    private void play(MusicItem song) {
        release();
        player = new MediaPlayer();
        player.setOnCompletionListener(mp -> {
            if (changeListener != null)
                changeListener.onTrackDelivered();
            else
                broadcastStopped();
            setChanged();
            notifyObservers();
        });
        try {
            player.setDataSource(song.file.getPath());
            player.prepare();
            player.start();
            broadcastPlayed();
        } catch (IOException | RuntimeException e) {
            Log.w("LocalMusicProvider", "cannot play " + song.file, e);
            release();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void stop() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        super.stop();
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private MusicItem current() {
        return tracks != null && trackIndex >= 0 && trackIndex < tracks.size() ? tracks.get(trackIndex) : null;
    }

    @Override
    public String getCurrentArtist() {
        return current() != null ? current().artist : "";
    }

    @Override
    public String getCurrentName() {
        return current() != null ? current().title : "";
    }

    @Override
    public int getCurrentIndex() {
        return trackIndex;
    }

    @Override
    public Bitmap getCurrentArtwork() {
        return current() != null ? current().image : null;
    }

    @Override
    public String getCurrentTitle() {
        return current() != null ? current().imageUrl : null;
    }

    @Override
    public PlaybackProgress getProgress() {
        return player != null ? new PlaybackProgress(player.getDuration(), player.getCurrentPosition()) : new PlaybackProgress(0L, 0L);
    }

    @Override
    protected void duck() {
        if (player != null)
            player.setVolume(0.2f, 0.2f);
    }

    @Override
    protected void restoreVolume() {
        if (player != null)
            player.setVolume(1f, 1f);
    }
}
