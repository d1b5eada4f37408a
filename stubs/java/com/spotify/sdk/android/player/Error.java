package com.spotify.sdk.android.player;

/* Stand-in for the Spotify Android SDK's playback errors (see Spotify). */
public enum Error {
    kSpErrorFailed
}
