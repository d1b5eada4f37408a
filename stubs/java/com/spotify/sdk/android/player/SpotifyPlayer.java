package com.spotify.sdk.android.player;

/* Stand-in for the Spotify Android SDK's streaming player (see Spotify): the members this app calls. */
public interface SpotifyPlayer extends Player {

    interface InitializationObserver {
        void onInitialized(SpotifyPlayer player);

        void onError(Throwable error);
    }

    void addConnectionStateCallback(ConnectionStateCallback callback);

    void addNotificationCallback(NotificationCallback callback);
}
