package com.renrovel.cast.BLL.Music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;
import java.util.Observable;

/**
 * A music source (the phone's songs, radio, Spotify): its three categories of items, the track
 * list chosen from one of them and its playback. Observers hear every change; the external
 * screen hears "MUSIC_PROVIDER_STATE_CHANGED_KEY" when playback starts or stops.
 */
public abstract class MusicProvider extends Observable implements AudioManager.OnAudioFocusChangeListener {

    public enum ProviderState {
        HCMusicProviderStateInitialised,
        HCMusicProviderStateLoaded
    }

    public interface PlaylistListener {
        void onPlaylistLoaded(List<MusicItem> tracks);
    }

    public interface ChangeListener {
        void onTrackDelivered();
    }

    public static class PlaybackProgress {
        private final long duration;
        private final long position;

        public PlaybackProgress(long duration, long position) {
            this.duration = duration;
            this.position = position;
        }

        public long getDuration() {
            return duration;
        }

        public long getPosition() {
            return position;
        }
    }

    protected Context context;
    protected ProviderState state;
    protected List<MusicItem> tracks;
    protected int trackIndex;
    protected int selectedCategory = -1;
    protected int selectedIndex = -1;
    protected PlaylistListener playlistListener;
    protected ChangeListener changeListener;

    public MusicProvider(Context context) {
        this.context = context;
    }

    public abstract String getKey();
    public abstract String getFirstCategoryName();
    public abstract String getSecondCategoryName();
    public abstract String getFavoritesName();
    public abstract String getSourceName();
    public abstract List<MusicItem> getPrimaryItems();
    public abstract List<MusicItem> getSecondaryItems();
    public abstract List<MusicItem> getTertiaryItems();
    /** The tracks of item index of category (0 primary, 1 secondary, 2 favourites). */
    public abstract List<MusicItem> loadItems(int category, int index);
    public abstract void selectTrack(int index);
    public abstract boolean isPlaying();
    public abstract String getCurrentArtist();
    public abstract String getCurrentName();
    public abstract int getCurrentIndex();
    public abstract Bitmap getCurrentArtwork();
    /** The address of the current track's artwork. */
    public abstract String getCurrentTitle();
    public abstract PlaybackProgress getProgress();
    protected abstract void duck();
    protected abstract void restoreVolume();

    public ProviderState getState() {
        return state;
    }

    public int getSelectedCategory() {
        return selectedCategory;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setPlaylistListener(PlaylistListener playlistListener) {
        this.playlistListener = playlistListener;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public int getTrackCount() {
        return tracks != null ? tracks.size() : 0;
    }

    /** Plays track index; the dashboard's name for selectTrack. */
    public void playTrack(int index) {
        selectTrack(index);
    }

    public int getCurrentTrackIndex() {
        return getCurrentIndex();
    }

    public String getSongTitle() {
        return getCurrentName();
    }

    public String getArtistName() {
        return getCurrentArtist();
    }

    public Bitmap getAlbumArt() {
        return getCurrentArtwork();
    }

    public String getAlbumArtUri() {
        return getCurrentTitle();
    }

    /** Pauses what plays; the keeper pauses every source this way. */
    public void pause() {
        if (isPlaying())
            stop();
    }

    public void stop() {
        broadcastStopped();
        setChanged();
        notifyObservers();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
            duck();
        else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
            pause();
        else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
            restoreVolume();
    }

    protected void broadcastPlayed() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        broadcastState("MUSIC_PROVIDER_STATE_PLAYED");
    }

    protected void broadcastStopped() {
        broadcastState("MUSIC_PROVIDER_STATE_STOPPED");
    }

    private void broadcastState(String state) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("MUSIC_PROVIDER_STATE_CHANGED_KEY").putExtra("state", state));
    }
}
