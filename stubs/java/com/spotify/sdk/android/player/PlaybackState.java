package com.spotify.sdk.android.player;

/* Stand-in for the Spotify Android SDK's playback state (see Spotify). */
public class PlaybackState {

    public boolean isPlaying;
    public long positionMs;
}
