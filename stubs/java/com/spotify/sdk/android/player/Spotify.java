package com.spotify.sdk.android.player;

/* Stand-in for the Spotify Android SDK's player factory. Spotify's streaming player is a sign-in and streaming service that is not rebuilt: no player is ever made, and the observer hears an error. */
public class Spotify {

    public static SpotifyPlayer getPlayer(Config config, Object owner, SpotifyPlayer.InitializationObserver observer) {
        observer.onError(new UnsupportedOperationException("The Spotify player is not available"));
        return null;
    }
}
