package kaaes.spotify.webapi.android;

import java.util.Map;

import kaaes.spotify.webapi.android.models.ArtistsCursorPager;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.PlaylistSimple;
import kaaes.spotify.webapi.android.models.PlaylistTrack;
import kaaes.spotify.webapi.android.models.SavedAlbum;
import kaaes.spotify.webapi.android.models.Tracks;
import kaaes.spotify.webapi.android.models.UserPrivate;
import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/* Stand-in: the Spotify Web API calls of the kaaes wrapper, which no registry here serves, that this app makes; retrofit 1 carries them. */
public interface SpotifyService {

    @GET("/me")
    void getMe(Callback<UserPrivate> callback);

    @GET("/me/playlists")
    void getMyPlaylists(Callback<Pager<PlaylistSimple>> callback);

    @GET("/me/albums")
    void getMySavedAlbums(@QueryMap Map<String, Object> options, Callback<Pager<SavedAlbum>> callback);

    @GET("/me/following?type=artist")
    void getFollowedArtists(Callback<ArtistsCursorPager> callback);

    @GET("/artists/{id}/top-tracks")
    void getArtistTopTrack(@Path("id") String artistId, @Query("country") String country, Callback<Tracks> callback);

    @GET("/users/{user_id}/playlists/{playlist_id}/tracks")
    void getPlaylistTracks(@Path("user_id") String userId, @Path("playlist_id") String playlistId, @QueryMap Map<String, Object> options, Callback<Pager<PlaylistTrack>> callback);
}
