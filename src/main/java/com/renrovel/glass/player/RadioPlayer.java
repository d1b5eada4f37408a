/*
 * Plays internet radio stations through an FFmpegMediaPlayer and reports changes as Observable
 * notifications, passing KEY_PLAY_STATUS when the play state changes and KEY_TAG_CHANGED when the
 * stream's tag text changes. The constructor wires the prepare and error listeners and then calls
 * loadStations, which reads bundled genre and country JSON assets into lists and maps, marks
 * favorites and restores the last station from shared preferences. play resolves the current
 * station's address on a background thread through PlaylistLoader, whose result is posted back to
 * the main looper, and starts asynchronous preparation. Once the stream is prepared, a Timer polls
 * its tag every five seconds, and a generation counter bumped by stop makes late playlist results
 * be ignored.
 */
package com.renrovel.glass.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.URLUtil;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.glass.model.radio.RadioStation;
import com.renrovel.glass.model.radio.StreamSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.FFmpegMediaPlayer;

public class RadioPlayer extends Observable {

    /**
     * Argument passed to notifyObservers whenever the play state changes, so observers can tell
     * status updates from tag updates.
     */
    public static final String KEY_PLAY_STATUS = "KeyPlayStatus";
    /**
     * Argument passed to notifyObservers when currentTag takes a new value, compared ignoring
     * case.
     */
    public static final String KEY_TAG_CHANGED = "KeyTagChanged";

    private Context context;
    private List<RadioStation> favorites;
    private List<String> countries;
    private List<String> genres;

    /**
     * Raw map from country name to the List of RadioStation read from the country asset, filled in
     * loadStations.
     */
    private Map stationsByCountry;
    /**
     * Raw map from genre name to its station list; a station listed under several genres gets a
     * separate RadioStation object in each list.
     */
    private Map stationsByGenre;

    /**
     * Station that play resolves and streams; restored from preferences by loadStations and
     * replaced through setCurrentStation.
     */
    private RadioStation currentStation;
    private String sourceName;
    /**
     * Last tag text announced to observers; never null, since setCurrentTag turns null into an
     * empty string.
     */
    private String currentTag = "";

    private PlayState state;

    /**
     * Timer driving TagPollTask; created when the stream is prepared or resumed, cancelled and set
     * to null on pause and stop.
     */
    private Timer pollTimer;
    /**
     * Counter bumped by stop; play captures it before a playlist load and drops the result if it
     * changed, e.g. captured 3, stop makes it 4, so the late callback returns without touching the
     * player.
     */
    private int loadGeneration;
    /**
     * Used by TagPollTask to hand tags fetched on the timer thread back to the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private FFmpegMediaPlayer mediaPlayer;

    /**
     * Source queried for the tag text; its address is set to the first resolved stream URL before
     * each prepare.
     */
    private StreamSource streamSource;

    private SharedPreferences preferences;

    public PlayState getState() {
        return state;
    }

    public RadioPlayer(final Context context) {
        this.context = context;
        favorites = new ArrayList<>();
        countries = new ArrayList<>();
        genres = new ArrayList<>();
        stationsByCountry = new HashMap<>();
        stationsByGenre = new HashMap<>();

        currentTag = "";
        state = PlayState.STOP;
        streamSource = new StreamSource();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // setup media player
        mediaPlayer = new FFmpegMediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Runs once prepareAsync finishes; only here is the player started and the state moved
        // from PREPARING to PLAY.
        mediaPlayer.setOnPreparedListener(new FFmpegMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(FFmpegMediaPlayer mp) {
                mediaPlayer.start();
                state = PlayState.PLAY;
                setChanged();
                notifyObservers(KEY_PLAY_STATUS);
                // Clears the "Buffering..." text shown during preparation.
                setCurrentTag("");

                // Cancels any earlier timer first so that a single polling task runs.
                if (pollTimer != null) {
                    pollTimer.cancel();
                    pollTimer.purge();
                    pollTimer = null;
                }
                // Non-daemon timer; the first poll runs at once, then every 5000 ms.
                pollTimer = new Timer(false);
                pollTimer.schedule(new TagPollTask(), 0, 5000);
            }
        });
        // On a playback error the tag is cleared and ERROR reported; play treats ERROR like STOP
        // and loads the address again.
        mediaPlayer.setOnErrorListener(new FFmpegMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(FFmpegMediaPlayer mp, int what, int extra) {
                setCurrentTag("");
                state = PlayState.ERROR;
                setChanged();
                notifyObservers(KEY_PLAY_STATUS);
                return false;
            }
        });

        loadStations();
    }

    /**
     * Only records the name in sourceName; no player setup happens here and the result is always
     * true.
     */
    public boolean setSource(String fileName) {
        this.sourceName = fileName;
        return true;
    }

    /**
     * Acts only when a current station exists: from STOP or ERROR it resolves and prepares the
     * stream, from PAUSE it resumes, and in PLAY or PREPARING it does nothing.
     */
    public void play() {
        if (currentStation != null) {
            if (state == PlayState.STOP || state == PlayState.ERROR) {
                // Snapshot of loadGeneration, compared when the background result arrives.
                final int generation = loadGeneration;
                loadUrls(currentStation.getUrl(), new UrlCallback() {
                    @Override
                    public void onUrlsLoaded(List<String> urls) {
                        // A stop issued while the playlist was loading makes this result stale.
                        if (generation != loadGeneration) return;
                        if (urls != null && urls.size() > 0) {
                            try {
                                // Only the first resolved URL is played, e.g. of a playlist with
                                // three links the first one.
                                streamSource.setUrl(new URL(urls.get(0)));
                                // reset returns the player to idle so setDataSource can be called
                                // again after an earlier stream.
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(urls.get(0));
                                mediaPlayer.prepareAsync();
                                // PREPARING lasts until onPrepared switches the state to PLAY.
                                state = PlayState.PREPARING;
                                setChanged();
                                notifyObservers(KEY_PLAY_STATUS);
                                setCurrentTag("Buffering...");

                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An empty list, from an unreachable address or a null station URL, is
                            // reported as ERROR.
                            setCurrentTag("");
                            state = PlayState.ERROR;
                            setChanged();
                            notifyObservers(KEY_PLAY_STATUS);
                        }
                    }
                });

            } else if (state == PlayState.PAUSE) {
                mediaPlayer.start();
                state = PlayState.PLAY;
                setChanged();
                notifyObservers(KEY_PLAY_STATUS);
                // Pause cancelled the timer, so resuming restarts polling; the null check keeps a
                // second timer from starting.
                if (pollTimer == null) {
                    pollTimer = new Timer(false);
                    pollTimer.schedule(new TagPollTask(), 0, 5000);
                }
            }
        }
    }

    /**
     * The loader runs on a new thread so the network read stays off the calling thread, and it
     * posts its callback back to the main looper.
     */
    private void loadUrls(String url, UrlCallback callback) {
        new Thread(new PlaylistLoader(url, callback)).start();
    }

    /**
     * Only effective from PLAY; a pause during PREPARING or in any other state is ignored.
     */
    public void pause() {
        if (state == PlayState.PLAY) {
            mediaPlayer.pause();
            state = PlayState.PAUSE;
            setChanged();
            notifyObservers(KEY_PLAY_STATUS);
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer.purge();
                pollTimer = null;
            }
        }
    }

    public void stop() {
        mediaPlayer.stop();
        mediaPlayer.reset();
        // Invalidates any playlist load still in progress, so its callback will not prepare a
        // stream after this stop.
        loadGeneration++;
        state = PlayState.STOP;
        setChanged();
        notifyObservers(KEY_PLAY_STATUS);
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
        }
    }

    /**
     * stop leaves the state at STOP, so play, if a station is set, takes the load path and
     * resolves the address again.
     */
    public void restart() {
        stop();
        play();
    }

    public boolean isPlaying() {
        // Counts buffering (PREPARING) as playing.
        return state == PlayState.PLAY || state == PlayState.PREPARING;
    }

    public boolean isError() {
        return state == PlayState.ERROR;
    }

    /**
     * Notifies observers only when the text differs ignoring case, e.g. a change from "Rock" to
     * "ROCK" is not announced and currentTag keeps "Rock".
     */
    private void setCurrentTag(String newTag) {
        if (newTag == null) newTag = "";
        if (!currentTag.equalsIgnoreCase(newTag)) {
            currentTag = newTag;
            setChanged();
            notifyObservers(KEY_TAG_CHANGED);
        }
    }

    /**
     * Builds the genre and country indexes from bundled assets, marking a station favorite when
     * its URL matches a saved favorite's ignoring case, then restores the last played station.
     */
    public void loadStations() {
        favorites = loadFavorites();

        // Expected shape: an object whose "stations" array holds station objects, each with a
        // "genres" array of names.
        String radioStationsText = readAssetText("radio_by_genre_filtered.json");
        if (radioStationsText != null && radioStationsText.length() > 0) {
            try {
                JSONObject stationsJson =  new JSONObject(radioStationsText);
                JSONArray stationsArray = stationsJson.getJSONArray("stations");
                for (int i = 0; i < stationsArray.length(); i++) {
                   JSONObject stationJson = (JSONObject) stationsArray.get(i);
                    // Get station genres
                    JSONArray genresJsonArray = stationJson.getJSONArray("genres");
                    // A new RadioStation is built per genre, so a station in two genres becomes
                    // two distinct objects with their own favorite flags.
                    for (int j = 0; j < genresJsonArray.length(); j++) {
                        String genreName = (String) genresJsonArray.get(j);
                        RadioStation radioStation = new RadioStation(stationJson);
                        for (RadioStation favorite : favorites) {
                            if (favorite.getUrl().equalsIgnoreCase(radioStation.getUrl())) {
                                radioStation.favorite = true;
                                break;
                            }
                        }
                        // genres keeps genre names in first-seen order and matches the key set of
                        // stationsByGenre.
                        if (!genres.contains(genreName)) {
                            genres.add(genreName);
                            List<RadioStation> stationList = new ArrayList<>();
                            stationList.add(radioStation);
                            stationsByGenre.put(genreName, stationList);
                        } else {
                            List<RadioStation> stationList = (List<RadioStation>) stationsByGenre.get(genreName);
                            stationList.add(radioStation);
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSON error ends parsing of this asset at that point; stations read before it
                // stay indexed.
                e.printStackTrace();
            }
        }

        // Each station object here needs a "country" string; a missing one throws and ends this
        // asset's parsing.
        radioStationsText = readAssetText("radio_by_country_filtered.json");
        if (radioStationsText != null && radioStationsText.length() > 0) {
            try {
                JSONObject stationsJson =  new JSONObject(radioStationsText);
                JSONArray stationsArray = stationsJson.getJSONArray("stations");
                for (int i = 0; i < stationsArray.length(); i++) {
                    JSONObject stationJson = (JSONObject) stationsArray.get(i);
                    // Get station country
                    String countryName = stationJson.getString("country");
                    RadioStation radioStation = new RadioStation(stationJson);
                    for (RadioStation favorite : favorites) {
                        if (favorite.getUrl().equalsIgnoreCase(radioStation.getUrl())) {
                            radioStation.favorite = true;
                            break;
                        }
                    }
                    if (!countries.contains(countryName)) {
                        countries.add(countryName);
                        List<RadioStation> stationList = new ArrayList<>();
                        stationList.add(radioStation);
                        stationsByCountry.put(countryName, stationList);
                    } else {
                        List<RadioStation> stationList = (List<RadioStation>) stationsByCountry.get(countryName);
                        stationList.add(radioStation);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The saved station is a separate object from the asset ones, so its favorite flag is
        // recomputed from the favorites list.
        currentStation = loadLastStation();
        if (currentStation != null) {
            currentStation.favorite = false;
            for (RadioStation favoriteStation : favorites) {
                if (favoriteStation.getUrl().equalsIgnoreCase(currentStation.getUrl())) {
                    currentStation.favorite = true;
                    break;
                }
            }
            setSource(currentStation.getUrl());
        }
    }

    public List<String> getGenres() {
        return genres;
    }

    public List<String> getCountries() {
        return countries;
    }

    public List<RadioStation> getFavorites() {
        return favorites;
    }

    /**
     * Returns null for a null or unknown genre; the returned list is the stored one, so changes to
     * it change the index.
     */
    public List<RadioStation> getStationsByGenre(String genre) {
        List<RadioStation> stations = null;
        if (genre != null) {
            stations = (List<RadioStation>) stationsByGenre.get(genre);
        }
        return stations;
    }

    /**
     * Returns null for a null or unknown country; the returned list is the stored one.
     */
    public List<RadioStation> getStationsByCountry(String country) {
        List<RadioStation> stations = null;
        if (country != null) {
            stations = (List<RadioStation>) stationsByCountry.get(country);
        }
        return stations;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    /**
     * Reads an asset into one string with line breaks removed; on an error it returns what was
     * read so far, possibly empty, which loadStations treats as nothing to load.
     */
    private String readAssetText(String textFile) {
        BufferedReader reader = null;
        InputStream inputStream = null;
        InputStreamReader inputReader = null;
        StringBuilder builder = new StringBuilder();
        try {
            // Opens the asset through the application instance's context rather than the context
            // field.
            inputStream = HCApplication.instance.getBaseContext().getResources().getAssets().open(textFile);
            inputReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputReader);
            String line = null;
            while((line =  reader.readLine()) != null) {
                builder.append(line);
            }

        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (inputReader != null) {
                    inputReader.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e1) {
                e1.getMessage();
            }
        }
        return builder.toString();
    }

    /**
     * Sets the flag, adds the station unless contains already finds an equal one, and persists the
     * whole list.
     */
    public void addFavorite(RadioStation station) {
        if (station != null) {
            station.favorite = true;
            if (!favorites.contains(station)) favorites.add(station);
            saveFavorites(favorites);
        }
    }

    /**
     * Clears the flag and removes by equals; the list is saved even if the station was not in it.
     */
    public void removeFavorite(RadioStation station) {
        if (station != null) {
            station.favorite = false;
            favorites.remove(station);
            saveFavorites(favorites);
        }
    }

    private interface UrlCallback {
        void onUrlsLoaded(List<String> urls);
    }

    /**
     * Resolves a station address into stream URLs by reading the response line by line and keeping
     * lines that are valid URLs; at the first line that isn't, it appends the address itself and
     * stops, e.g. a body of two link lines gives both links, while a binary stream gives just the
     * address.
     */
    class PlaylistLoader implements Runnable {

        final Handler handler = new Handler(Looper.getMainLooper());
        final String url;
        final UrlCallback callback;

        public PlaylistLoader(String url, UrlCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Stays empty for a null address or when opening the connection fails, which play
            // reports as ERROR.
            List<String> playlist = new ArrayList<>();
            if (url != null) {
                try {
                    URL url = new URL(this.url);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (URLUtil.isValidUrl(line)) {
                            playlist.add(line);
                        } else {
                            // not a playlist of links: the address itself is the stream
                            playlist.add(url.toString());
                            break;
                        }
                    }
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (callback != null) {
                // Posted to the main looper so the callback and the player calls it makes run on
                // the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUrlsLoaded(playlist);
                    }
                });
            }
        }
    }

    /**
     * Runs on the Timer's thread: refreshes the stream source and fetches its tag, then posts
     * setCurrentTag to the main thread so observers are notified there.
     */
    class TagPollTask extends TimerTask {
        @Override
        public void run() {
            // requested tag every 5 seconds
            try {
                // A failed update is only logged; the fetch below still runs.
                streamSource.update();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            try {
                final String tag = streamSource.fetchTag();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCurrentTag(tag);
                    }
                });
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * PREPARING lasts from prepareAsync until onPrepared; ERROR comes from the error listener or
     * an empty playlist.
     */
    public static enum PlayState {
        STOP,
        PLAY,
        PAUSE,
        PREPARING,
        ERROR,
    }

    public RadioStation getCurrentStation() {
        return currentStation;
    }

    /**
     * Only replaces the reference; a stream already playing continues until stop, and the next
     * play from STOP or ERROR loads this station.
     */
    public void setCurrentStation(RadioStation currentStation) {
        this.currentStation = currentStation;
    }

    /**
     * Stored under "last_radio_station" as the station's toString text, which loadLastStation
     * parses back with RadioStation.fromString.
     */
    public void saveLastStation(RadioStation station) {
        String jsonSt = station.toString();
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("last_radio_station", jsonSt);
        ed.apply();
    }

    /**
     * Saves the stations as a set of toString texts, so their order is lost and entries with
     * identical text collapse into one.
     */
    private void saveFavorites(List<RadioStation> stations) {
        List<String> stringList = new ArrayList<>();
        for (RadioStation st : stations) {
            stringList.add(st.toString());
        }

        Set<String> stringSet = new HashSet<>();
        stringSet.addAll(stringList);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putStringSet("favorite_list", stringSet);
        ed.apply();
    }

    /**
     * Rebuilds stations from the saved set in its iteration order, skipping entries for which
     * fromString returns null.
     */
    private List<RadioStation> loadFavorites() {
        List<RadioStation> favorites = new ArrayList<>();
        Set<String> favoriteSet = new HashSet<>();

        Set<String> stringSet = preferences.getStringSet("favorite_list", null);
        if (stringSet != null) {
            List<String> stringList = new ArrayList<>();
            stringList.addAll(stringSet);
            for (String stationStr : stringList) {
                RadioStation station = RadioStation.fromString(stationStr);
                if (station != null) {
                    favorites.add(station);
                }
            }
        }

        return favorites;
    }

    /**
     * Returns null when nothing was saved or fromString returns null for the saved text.
     */
    private RadioStation loadLastStation() {
        RadioStation station = null;
        String jsonSt = preferences.getString("last_radio_station", null);
        if (jsonSt != null) {
            station = RadioStation.fromString(jsonSt);
        }
        return station;
    }

    /**
     * Passes the left and right channel volumes straight to the player.
     */
    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }
}
