package kaaes.spotify.webapi.android.models;

/* Stand-in: a model of the Spotify Web API wrapper (kaaes spotify-web-api-android), which no registry here serves; only the fields this app reads. */
public class ArtistSimple {
    public String id;
    public String name;
    public String uri;
}
