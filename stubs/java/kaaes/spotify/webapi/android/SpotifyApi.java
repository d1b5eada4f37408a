package kaaes.spotify.webapi.android;

import retrofit.RestAdapter;

/* Stand-in: the entry point of the kaaes Spotify Web API wrapper, which no registry here serves; builds SpotifyService with retrofit 1, sending the access token with each request. */
public class SpotifyApi {

    public static final String SPOTIFY_WEB_API_ENDPOINT = "https://api.spotify.com/v1";

    private String accessToken;
    private final SpotifyService service;

    public SpotifyApi() {
        service = new RestAdapter.Builder()
                .setEndpoint(SPOTIFY_WEB_API_ENDPOINT)
                .setRequestInterceptor(request -> {
                    if (accessToken != null)
                        request.addHeader("Authorization", "Bearer " + accessToken);
                })
                .build()
                .create(SpotifyService.class);
    }

    public SpotifyApi setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public SpotifyService getService() {
        return service;
    }
}
