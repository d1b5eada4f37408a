/*
 * Adapts Spotify to the MusicProvider contract for browsing and playback. login opens Spotify's
 * auth activity, and onLoginResult takes the token, builds a SpotifyPlayer and the web API
 * service, then fetches the user to set premium and country. The load methods then fill the
 * artist, saved-album and playlist caches asynchronously and signal the PlaybackListener. The
 * get*Items methods turn those caches into MusicItem rows, loadItems turns a chosen row into the
 * shared tracks list, and selectTrack plays or toggles a track from it. The service is only set
 * once the player has initialised, so every load method needs a completed login first.
 */
package com.renrovel.cast.BLL.Music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.android.R;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.SpotifyService;
import kaaes.spotify.webapi.android.models.Artist;
import kaaes.spotify.webapi.android.models.ArtistsCursorPager;
import kaaes.spotify.webapi.android.models.Image;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.PlaylistSimple;
import kaaes.spotify.webapi.android.models.PlaylistTrack;
import kaaes.spotify.webapi.android.models.SavedAlbum;
import kaaes.spotify.webapi.android.models.Track;
import kaaes.spotify.webapi.android.models.TrackSimple;
import kaaes.spotify.webapi.android.models.Tracks;
import kaaes.spotify.webapi.android.models.UserPrivate;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Main logic for playing and scanning Spotify Stream
 * */
public class SpotifyMusicProvider extends MusicProvider implements ConnectionStateCallback, Player.NotificationCallback {
    /**
     * Request code handed to openLoginActivity so the caller can recognise the login result;
     * onLoginResult itself does not check it.
     */
    public static final int LOGIN_REQUEST_CODE = 100;
    public static final String PROVIDER_NAME = "HCMusicProviderSpotify";

    /**
     * Created in the constructor without a token; onInitialized gives it the token and takes
     * service from it.
     */
    private SpotifyApi api = null;
    /**
     * Null until the player initialises after login, and nulled again by onLoggedOut; isLoggedIn
     * tests it.
     */
    private SpotifyService service = null;
    private SpotifyPlayer player = null;
    private UserPrivate user = null;

    /**
     * Saved-album pages of 20, kept sorted by offset with no duplicate offsets; loadItems indexes
     * them positionally with index / 20.
     */
    private List<Pager<SavedAlbum>> savedAlbumPages = new ArrayList<>();
    private List<Artist> followedArtists = new ArrayList<>();
    /**
     * Stays null until loadPlaylists succeeds, and getTertiaryItems and the playlist branch of
     * loadItems dereference it.
     */
    private List<PlaylistSimple> playlists = null;

    private PlaybackListener listener;
    /**
     * Snapshot of tracks taken by selectTrack; loadItems hands it back when the same category and
     * index are requested again.
     */
    private List<MusicItem> previousItems;
    private boolean premium;
    /**
     * Market for artist top tracks, set only for premium users and defaulting to "US" when the
     * account has no country.
     */
    private String country;
    /**
     * Playback position in milliseconds captured by stop() just before pausing.
     */
    private long lastPosition;
    /**
     * Category and index of the last loadItems call, copied into selectedIndex and
     * selectedCategory when a track is picked.
     */
    private int lastOffset;
    private int lastKind;

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public SpotifyMusicProvider(Context context) {
        super(context);
        api = new SpotifyApi();
        this.state = ProviderState.HCMusicProviderStateInitialised;
    }

    /**
     * UI-facing callbacks; most call sites check the listener for null first.
     */
    public interface PlaybackListener {
        void onReady ();
        void onPremiumRequired();
        void onSpotifyLoginFailed (int error);
        void onSpotifyTemporaryError();
        void onPlaybackStopped();
        void onSpotifyConnectionMessage (String message);
        void onSpotifyLoggedOut();

        void onArtistsLoaded ();
        void onPlaylistsLoaded ();

        /**
         * Here offset is the saved-album page offset that is now available, or -1 when the fetch
         * failed; items is always null from this class.
         */
        void onItemsLoaded (int offset, List<MusicItem> items);
    }

    @Override
    public String getKey() {
        return PROVIDER_NAME;
    }

    @Override
    public String getFirstCategoryName() {
        return HCApplication.instance.getBaseContext().getResources().getString(R.string.music_menu_artists_title);
    }

    @Override
    public String getSecondCategoryName() {
        return HCApplication.instance.getBaseContext().getResources().getString(R.string.music_menu_albums_title);
    }

    @Override
    public String getFavoritesName() {
        return HCApplication.instance.getBaseContext().getResources().getString(R.string.music_menu_playlists_title);
    }

    @Override
    public String getSourceName() {
        return HCApplication.instance.getBaseContext().getResources().getString(R.string.music_source_name_spotify);
    }

    /**
     * One row per followed artist, in list order, so row n is index n for loadItems category 0.
     * The artist's first image URL is passed in the uri position and imageUrl is empty, and each
     * artist needs at least one image.
     */
    @Override
    public List<MusicItem> getPrimaryItems() {
        List<MusicItem> result = new ArrayList<>();

        if (!this.followedArtists.isEmpty()) {
            for (Artist a : followedArtists) {
                result.add(new MusicItem(a.name, "", "", a.images.get(0).url));
            }
        }

        return result;
    }

    @Override
    public List<MusicItem> getSecondaryItems() {
        List<MusicItem> result = new ArrayList<>();

        // Pages are flattened in offset order, the order loadItems counts them in, so row n here
        // matches index n there.
        if (!savedAlbumPages.isEmpty()) {
            for (Pager<SavedAlbum> page : this.savedAlbumPages) {

                for (SavedAlbum saved : page.items) {
                    // Takes the album's first artist and first image, so both lists must be
                    // non-empty.
                    result.add(new MusicItem(saved.album.name, saved.album.artists.get(0).name, "", saved.album.images.get(0).url));
                }

            }
        }

        return result;
    }

    /**
     * One row per playlist in list order. It prefers the second image, falls back to the first,
     * and leaves the URL null when there are none (for example, 3 images give index 1 and 1 image
     * gives index 0). The URL goes in the uri position.
     */
    @Override
    public List<MusicItem> getTertiaryItems() {
        List<MusicItem> result = new ArrayList<>();

        if (!playlists.isEmpty()) {
            for (PlaylistSimple p : playlists) {

                String url = null;

                if (p.images != null && p.images.size() > 0) {
                    if (p.images.size() > 1) {
                        url = p.images.get(1).url;
                    } else {
                        url = p.images.get(0).url;
                    }
                }

                result.add(new MusicItem(p.name, "", "", url));
            }
        }

        return result;
    }

    /**
     * Category 0 is followed artists, 1 is saved albums, anything else is playlists; index is the
     * row within that category's list. Only saved albums are filled synchronously. For artists and
     * playlists the return value is whatever tracks held before the call, and the new list arrives
     * later through playlistListener.onPlaylistLoaded.
     */
    @Override
    public List<MusicItem> loadItems(final int category, final int index) {
        final List<MusicItem> items = new ArrayList<>();

        // Repeating the last selected category and index reuses the track list that was playing,
        // so trackIndex is kept and nothing is fetched.
        if (this.selectedCategory == category && this.selectedIndex == index) {
            tracks = this.previousItems;
        } else {

            if (category == 1) {
                // saved albums are stored in pages of 20
                List<TrackSimple> ts = this.savedAlbumPages.get(index / 20).items.get(index % 20).album.tracks.items;

                for (TrackSimple t : ts) {
                    // Example: index 45 reads page 45 / 20 = 2, entry 45 % 20 = 5. Each track
                    // takes the album's second image URL, so the album needs at least two images.
                    items.add(new MusicItem(t.name, t.artists.get(0).name, this.savedAlbumPages.get(index / 20).items.get(index % 20).album.images.get(1).url, t.uri));
                }

                // A fresh list starts at its first track.
                this.trackIndex = 0;
                tracks = items;
            } else {

                if (category == 0) {

                    // Top tracks come from the artist's id and the country set at login. The
                    // callback fills the captured items list and publishes it through tracks and
                    // playlistListener.
                    service.getArtistTopTrack(followedArtists.get(index).id, this.country, new Callback() {

                        // Each track uses its album's second image URL. success receives the raw
                        // Object from the untyped Callback and casts it to Tracks.
                        void handleTracks(Tracks tracks, Response response) {
                            for (Track t : tracks.tracks) {
                                List<Image> ims = t.album.images;
                                items.add(new MusicItem(t.name, t.artists.get(0).name, ims.get(1).url, t.uri));
                            }

                            SpotifyMusicProvider.this.trackIndex = 0;
                            SpotifyMusicProvider.this.tracks = items;

                            if (SpotifyMusicProvider.this.playlistListener != null) {
                                SpotifyMusicProvider.this.playlistListener.onPlaylistLoaded(items);
                            }
                        }

                        @Override
                        public void success(Object o, Response response) {
                            handleTracks((Tracks)o, response);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (SpotifyMusicProvider.this.listener != null) {
                                SpotifyMusicProvider.this.listener.onSpotifyTemporaryError();
                            }
                        }
                    });

                } else {
                    // This branch reads user.country directly and does not apply the "US" fallback
                    // used for country.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("market", user.country);

                    // Tracks are requested by the playlist owner's id and the playlist id. Only
                    // the items of the single page that comes back are turned into rows.
                    service.getPlaylistTracks(playlists.get(index).owner.id, playlists.get(index).id, params, new Callback<Pager<PlaylistTrack>>() {

                        void handlePlaylistTracks(Pager<PlaylistTrack> pager, Response response) {
                            for (PlaylistTrack pl : pager.items) {
                                items.add(new MusicItem(pl.track.name, pl.track.artists.get(0).name, pl.track.album.images.get(1).url, pl.track.uri));
                            }

                            SpotifyMusicProvider.this.trackIndex = 0;

                            SpotifyMusicProvider.this.tracks = items;

                            if (SpotifyMusicProvider.this.playlistListener != null) {
                                SpotifyMusicProvider.this.playlistListener.onPlaylistLoaded(items);
                            }
                        }

                        @Override
                        public void success(Pager<PlaylistTrack> pager, Response response) {
                            handlePlaylistTracks(pager, response);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.d("TAG", "failure: ");
                            if (SpotifyMusicProvider.this.listener != null) {
                                SpotifyMusicProvider.this.listener.onSpotifyTemporaryError();
                            }
                        }
                    });

                }
            }
        }

        // Recorded on every call, including the reuse path, so the next selectTrack commits
        // whichever pair was loaded last.
        this.lastOffset = index;
        this.lastKind = category;
        return tracks;
    }

    /**
     * Picking the track that is already loaded toggles between pause and resume; any other valid
     * index starts that track. Example: with trackIndex 2 playing tracks[2].uri, selectTrack(2)
     * pauses and broadcasts stopped, while selectTrack(3) plays tracks[3]. The selection
     * bookkeeping below runs in both cases.
     */
    @Override
    public void selectTrack(int index) {

        // The index and state tests come first, so player metadata is read only once a playUri has
        // set the Loaded state.
        if (index == this.trackIndex && this.state == ProviderState.HCMusicProviderStateLoaded &&
                this.player.getMetadata().currentTrack != null && this.player.getMetadata().currentTrack.uri.equals(this.tracks.get(index).uri)) {

            if (this.isPlaying()) {
                this.player.pause();
                this.broadcastStopped();
            } else {
                this.player.resume();
            }

        } else {
            // An empty list, a null list or an index out of range plays nothing and leaves state
            // unchanged.
            if (this.tracks != null && this.tracks.size() > 0) {
                if (index >= 0 && this.tracks != null && index < this.tracks.size()) {
                    this.player.playUri(this.tracks.get(index).uri, 0, 0);
                    this.state = ProviderState.HCMusicProviderStateLoaded;
                }
            }
        }

        // Recorded even when nothing was played, so getCurrentIndex can return an index out of
        // range.
        this.trackIndex = index;
        this.previousItems = tracks;
        // The selection now points at the list that was last loaded, which lets loadItems
        // recognise it later through previousItems.
        this.selectedIndex = this.lastOffset;
        this.selectedCategory = this.lastKind;

        this.setChanged();
        this.notifyObservers();
    }

    /**
     * Saves the position and pauses Spotify before the base stop; before login there is no player
     * and only the base stop runs.
     */
    @Override
    public void stop() {
        if (this.player != null) {
            this.lastPosition = this.player.getPlaybackState().positionMs;
            this.player.pause();
        }

        super.stop();
    }

    private String accessToken = null;

    /**
     * Skips authentication when a token and service exist and the account is premium; otherwise it
     * opens Spotify's login activity expecting a TOKEN response. The context is cast to Activity
     * for that call.
     */
    public void login(Context activity) {

        if (this.isLoggedIn() && this.premium) {
            this.listener.onReady();
        } else {

            AuthenticationRequest.Builder builder = new AuthenticationRequest.Builder(HCApplication.instance.getBaseContext().getResources().getString(R.string.spotify_client_id),
                    AuthenticationResponse.Type.TOKEN,
                    HCApplication.instance.getBaseContext().getResources().getString(R.string.spotify_redirect_uri));
            // Covers what the other methods use: streaming for the player, user-library-read for
            // saved albums, user-follow-read for followed artists and playlist-read-private for
            // playlists.
            builder.setScopes(new String[]{"user-read-private", "user-read-birthdate", "user-read-email", "streaming", "playlist-read-private", "user-library-read", "user-read-playback-state", "user-read-currently-playing", "user-follow-read"});
            AuthenticationRequest request = builder.build();

            AuthenticationClient.openLoginActivity((Activity) activity, LOGIN_REQUEST_CODE, request);
        }

    }

    /**
     * Acts only on a TOKEN response; any other response type leaves login state unchanged.
     */
    public void onLoginResult (Context activity, int requestCode, int resultCode, Intent intent) {

        AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, intent);

        if (response.getType() == AuthenticationResponse.Type.TOKEN) {
            Config playerConfig = new Config(HCApplication.instance.getBaseContext(), response.getAccessToken(), HCApplication.instance.getBaseContext().getResources().getString(R.string.spotify_client_id));
            this.accessToken = response.getAccessToken();

            Date d = new Date();
            // expiresIn is in seconds, so 3600 gives a date one hour from now in milliseconds.
            final Date expiredDate = new Date(d.getTime()+ response.getExpiresIn() * 1000);

            // Player creation is asynchronous; isLoggedIn stays false until onInitialized assigns
            // service.
            Spotify.getPlayer(playerConfig, this, new SpotifyPlayer.InitializationObserver() {
                @Override
                public void onInitialized (SpotifyPlayer p) {
                    Log.i("Spotify", "success");
                    player = p;
                    player.addConnectionStateCallback(SpotifyMusicProvider.this);
                    player.addNotificationCallback(SpotifyMusicProvider.this);

                    // The token is set before getService so the service's requests carry it.
                    api.setAccessToken(accessToken);
                    service = api.getService();

                    // get user data
                    api.getService().getMe(new Callback<UserPrivate>() {

                        void handleUser (UserPrivate user, Response response) {
                            SpotifyMusicProvider.this.user = user;

                            // Only the product value "premium" counts. Otherwise premium stays
                            // false, country is not set and onPremiumRequired is raised.
                            if (!"premium".equals(user.product)) {
                                SpotifyMusicProvider.this.premium = false;
                                SpotifyMusicProvider.this.listener.onPremiumRequired();
                            } else {
                                SpotifyMusicProvider.this.premium = true;

                                if (SpotifyMusicProvider.this.listener != null) {
                                    SpotifyMusicProvider.this.listener.onReady();
                                }

                                SpotifyMusicProvider.this.country = TextUtils.isEmpty(user.country)?"US":user.country;
                            }
                        }

                        @Override
                        public void success(UserPrivate user, Response response) {
                            this.handleUser(user, response);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.d("TAG", "failure: ");
                            if (SpotifyMusicProvider.this.listener != null) {
                                SpotifyMusicProvider.this.listener.onSpotifyTemporaryError();
                            }
                        }
                    });


                }

                @Override
                public void onError(Throwable error) {
                    // An initialisation failure is only logged; the listener is not told.
                    Log.e("Spotify", "Could not initialize player: " + error.getMessage());
                }
            });

        }

    }

    /**
     * Replaces playlists with the single page the service returns, then raises onPlaylistsLoaded;
     * on failure it raises onSpotifyTemporaryError.
     */
    public void loadPlaylists (final int index) {
        this.service.getMyPlaylists(new Callback<Pager<PlaylistSimple>>() {

            void handlePlaylists (Pager<PlaylistSimple> pager, Response response) {
                SpotifyMusicProvider.this.playlists = pager.items;
                SpotifyMusicProvider.this.listener.onPlaylistsLoaded();
            }

            @Override
            public void success(Pager<PlaylistSimple> pager, Response response) {
                this.handlePlaylists(pager, response);
            }

            @Override
            public void failure(RetrofitError error) {
                SpotifyMusicProvider.this.listener.onSpotifyTemporaryError();
            }
        });
    }

    /**
     * Fetches 20 saved albums at offset unless a page with that offset is already cached, and
     * raises onItemsLoaded(offset, null) either way. loadItems uses index / 20 as a list position,
     * so pages for offsets 0, 20, 40 and so on must all be loaded, in order, before their rows are
     * opened.
     */
    public void loadSavedAlbums (final int offset) {
        Map<String, Object> options = new HashMap<>();
        options.put("offset", offset);
        options.put("limit", 20);

        boolean newPage = true;

        // An offset already cached skips the request, but two calls made before the first reply
        // both fetch; the handler's insert check then drops the duplicate.
        if (savedAlbumPages.size() > 0) {
            for (Pager<SavedAlbum> p : savedAlbumPages) {
                if (p.offset == offset) {
                    newPage = false;
                    break;
                }
            }
        }

        if (newPage) {
            this.service.getMySavedAlbums(options, new Callback<Pager<SavedAlbum>>() {

                void handleSavedAlbums (Pager<SavedAlbum> pager, Response response) {
                    // Pages are kept in offset order, each offset once, however their replies arrive.
                    List<Pager<SavedAlbum>> pages = SpotifyMusicProvider.this.savedAlbumPages;
                    // Example: cached offsets [0, 40] and a reply for 20 stop at position 1,
                    // giving [0, 20, 40]. A second reply for 40 stops at the equal entry and is
                    // not added.
                    int at = 0;
                    while (at < pages.size() && pages.get(at).offset < offset)
                        at++;
                    if (at == pages.size() || pages.get(at).offset != offset)
                        pages.add(at, pager);

                    if (SpotifyMusicProvider.this.listener != null) {
                        SpotifyMusicProvider.this.listener.onItemsLoaded(offset, null);
                    }
                }

                @Override
                public void success(Pager<SavedAlbum> pager, Response response) {
                    handleSavedAlbums(pager, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed page is reported as offset -1.
                    SpotifyMusicProvider.this.listener.onItemsLoaded(-1, null);
                }
            });
        } else {

            if (listener != null) {
                listener.onItemsLoaded(offset, null);
            }

        }
    }

    /**
     * Replaces followedArtists with the artists page the service returns and raises
     * onArtistsLoaded. Failures are ignored, so the previous list stays.
     */
    public void loadFollowedArtists () {
        Map<String, Object> options = new HashMap<>();
        options.put("offset", 1);
        options.put("limit", 20);

        service.getFollowedArtists(new Callback<ArtistsCursorPager>() {

            void handleArtists (ArtistsCursorPager pager, Response response) {
                SpotifyMusicProvider.this.followedArtists = pager.artists.items;

                if (SpotifyMusicProvider.this.listener != null) {
                    SpotifyMusicProvider.this.listener.onArtistsLoaded();
                }
            }

            @Override
            public void success(ArtistsCursorPager pager, Response response) {
                handleArtists(pager, response);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * True only after onInitialized has set the service and until onLoggedOut clears it.
     */
    public boolean isLoggedIn () {
        return this.service != null && this.accessToken != null;
    }

    @Override
    public void onLoggedIn() {
    }

    /**
     * Clearing the token and service makes the next login open the auth activity again; the player
     * is kept.
     */
    @Override
    public void onLoggedOut() {
        if (listener != null) {
            listener.onSpotifyLoggedOut();
        }

        this.accessToken = null;
        this.service = null;
    }

    @Override
    public void onLoginFailed(int error) {
        if (this.listener != null) {
            this.listener.onSpotifyLoginFailed(error);
        }
    }

    @Override
    public void onTemporaryError() {
        if (listener != null) {
            listener.onSpotifyTemporaryError();
        }
    }

    @Override
    public void onConnectionMessage(String s) {
        if (listener != null) {
            listener.onSpotifyConnectionMessage(s);
        }
    }

    @Override
    protected void duck() {

    }

    @Override
    protected void restoreVolume() {

    }

    /**
     * A delivered track goes to changeListener, and play or track-change events broadcast played.
     * Every event then notifies observers so the UI can refresh its state.
     */
    @Override
    public void onPlaybackEvent(PlayerEvent playerEvent) {
        if (playerEvent == PlayerEvent.kSpPlaybackNotifyTrackDelivered) {
            if (this.changeListener != null) {
                this.changeListener.onTrackDelivered();
            }
        }

        if (playerEvent == PlayerEvent.kSpPlaybackNotifyPlay || playerEvent == PlayerEvent.kSpPlaybackNotifyTrackChanged) {
            this.broadcastPlayed();
        }

        this.setChanged();
        this.notifyObservers();
    }

    @Override
    public void onPlaybackError(com.spotify.sdk.android.player.Error error) {

    }

    @Override
    public boolean isPlaying() {
        // Reports false when there is no player or no playback state yet.
        return this.player != null && player.getPlaybackState() != null ? player.getPlaybackState().isPlaying : false;
    }

    @Override
    public String getCurrentArtist() {
        return this.player != null && this.player.getMetadata() != null && this.player.getMetadata().currentTrack != null ? this.player.getMetadata().currentTrack.artistName : "";
    }

    @Override
    public String getCurrentName() {
        return this.player != null && this.player.getMetadata() != null && this.player.getMetadata().currentTrack != null ? this.player.getMetadata().currentTrack.name : "";
    }

    @Override
    public int getCurrentIndex() {
        return this.trackIndex;
    }

    /**
     * Returns the row's Bitmap, which stays null for rows this class builds from URLs. It requires
     * trackIndex to be within tracks.
     */
    @Override
    public Bitmap getCurrentArtwork() {
        return this.tracks != null && !this.tracks.isEmpty() ? this.tracks.get(trackIndex).image : null;
    }

    @Override
    public String getCurrentTitle() {
        return this.tracks != null && !this.tracks.isEmpty() ? this.tracks.get(trackIndex).imageUrl : null;
    }

    /**
     * Returns duration and position in milliseconds, or (0, 0) when nothing is loaded; it needs a
     * player, so it must not be called before login.
     */
    @Override
    public MusicProvider.PlaybackProgress getProgress() {
        return this.player.getMetadata().currentTrack != null ? new MusicProvider.PlaybackProgress(this.player.getMetadata().currentTrack.durationMs, this.player.getPlaybackState().positionMs) : new MusicProvider.PlaybackProgress(0L, 0L);
    }
}
