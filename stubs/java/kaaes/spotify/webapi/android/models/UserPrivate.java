package kaaes.spotify.webapi.android.models;

/* Stand-in: a model of the Spotify Web API wrapper (kaaes spotify-web-api-android), which no registry here serves; only the fields this app reads. */
public class UserPrivate extends UserPublic {
    public String country;
    public String email;
    public String product;
}
