package com.renrovel.cast.BLL.Music;

import android.content.Context;
import android.graphics.Bitmap;

import com.renrovel.cast.android.R;
import com.renrovel.glass.model.radio.RadioStation;
import com.renrovel.glass.player.RadioPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internet radio over RadioPlayer: stations by genre and by country, and the favourites it keeps.
 * A station is a track; its artist is the title the stream is playing.
 */
public class RadioMusicProvider extends MusicProvider implements Observer {

    public static final String PROVIDER_NAME = "HCMusicProviderRadio";

    private final RadioPlayer radioPlayer;
    private List<RadioStation> stations = new ArrayList<>();
    private int lastCategory;
    private int lastIndex;

    public RadioMusicProvider(Context context) {
        super(context);
        radioPlayer = new RadioPlayer(context);
        radioPlayer.addObserver(this);
        this.state = ProviderState.HCMusicProviderStateLoaded;
    }

    @Override
    public void update(Observable observable, Object key) {
        if (RadioPlayer.KEY_PLAY_STATUS.equals(key)) {
            if (radioPlayer.getState() == RadioPlayer.PlayState.PLAY)
                broadcastPlayed();
            else if (radioPlayer.getState() == RadioPlayer.PlayState.ERROR)
                broadcastStopped();
        }
        setChanged();
        notifyObservers();
    }

    public void addFavorite(int position) {
        if (position >= 0 && position < stations.size())
            radioPlayer.addFavorite(stations.get(position));
    }

    public void removeFavorite(int position) {
        if (position >= 0 && position < stations.size())
            radioPlayer.removeFavorite(stations.get(position));
    }

    @Override
    public String getKey() {
        return PROVIDER_NAME;
    }

    @Override
    public String getFirstCategoryName() {
        return context.getString(R.string.music_menu_genres_title);
    }

    @Override
    public String getSecondCategoryName() {
        return context.getString(R.string.music_menu_countries_title);
    }

    @Override
    public String getFavoritesName() {
        return context.getString(R.string.music_menu_favorites_title);
    }

    @Override
    public String getSourceName() {
        return context.getString(R.string.music_source_name_radio);
    }

    private static List<MusicItem> names(List<String> names) {
        List<MusicItem> items = new ArrayList<>();
        for (String name : names)
            items.add(new MusicItem(name, "", "", ""));
        return items;
    }

    @Override
    public List<MusicItem> getPrimaryItems() {
        return names(radioPlayer.getGenres());
    }

    @Override
    public List<MusicItem> getSecondaryItems() {
        return names(radioPlayer.getCountries());
    }

    @Override
    public List<MusicItem> getTertiaryItems() {
        return loadItems(2, 0);
    }

    /** The stations of genre index (category 0), of country index (1), or the favourites (2). */
    @Override
    public List<MusicItem> loadItems(int category, int index) {
        List<String> groups = category == 0 ? radioPlayer.getGenres() : radioPlayer.getCountries();
        List<RadioStation> found = category == 2 ? radioPlayer.getFavorites()
                : index >= 0 && index < groups.size() ? category == 0 ? radioPlayer.getStationsByGenre(groups.get(index)) : radioPlayer.getStationsByCountry(groups.get(index))
                : null;
        stations = found != null ? new ArrayList<>(found) : new ArrayList<>();
        lastCategory = category;
        lastIndex = index;
        selectedCategory = category;
        selectedIndex = index;
        List<MusicItem> items = new ArrayList<>();
        for (RadioStation station : stations)
            items.add(new MusicItem(name(station), "", "", station.getUrl(), station.favorite));
        return items;
    }

    private static String name(RadioStation station) {
        try {
            String name = new JSONObject(station.toString()).optString("name");
            return name.isEmpty() ? station.getUrl() : name;
        } catch (JSONException e) {
            return station.getUrl();
        }
    }

    /** The station playing stops; any other station of the list last loaded starts. */
    @Override
    public void selectTrack(int index) {
        if (index < 0 || index >= stations.size())
            return;
        RadioStation station = stations.get(index);
        if (station.equals(radioPlayer.getCurrentStation()) && radioPlayer.isPlaying()) {
            stop();
        } else {
            radioPlayer.stop();
            radioPlayer.setCurrentStation(station);
            radioPlayer.saveLastStation(station);
            radioPlayer.play();
        }
        tracks = loadItems(lastCategory, lastIndex);
        trackIndex = index;
        selectedCategory = lastCategory;
        selectedIndex = lastIndex;
        setChanged();
        notifyObservers();
    }

    @Override
    public void stop() {
        radioPlayer.stop();
        super.stop();
    }

    @Override
    public boolean isPlaying() {
        return radioPlayer.isPlaying();
    }

    @Override
    public String getCurrentArtist() {
        return radioPlayer.getCurrentTag();
    }

    @Override
    public String getCurrentName() {
        return radioPlayer.getCurrentStation() != null ? name(radioPlayer.getCurrentStation()) : "";
    }

    @Override
    public int getCurrentIndex() {
        return trackIndex;
    }

    @Override
    public Bitmap getCurrentArtwork() {
        return null;
    }

    @Override
    public String getCurrentTitle() {
        return null;
    }

    /** A live stream has no length. */
    @Override
    public PlaybackProgress getProgress() {
        return new PlaybackProgress(0L, 0L);
    }

    @Override
    protected void duck() {
        radioPlayer.setVolume(0.2f, 0.2f);
    }

    @Override
    protected void restoreVolume() {
        radioPlayer.setVolume(1f, 1f);
    }
}
