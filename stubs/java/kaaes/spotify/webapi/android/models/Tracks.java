package kaaes.spotify.webapi.android.models;

import java.util.List;

/* Stand-in: a model of the Spotify Web API wrapper (kaaes spotify-web-api-android), which no registry here serves; only the fields this app reads. */
public class Tracks {
    public List<Track> tracks;
}
