package com.spotify.sdk.android.player;

/* Stand-in for the Spotify Android SDK's track metadata (see Spotify). */
public class Metadata {

    public Track currentTrack;

    public static class Track {
        public String uri;
        public String name;
        public String artistName;
        public long durationMs;
    }
}
