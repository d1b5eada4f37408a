package com.spotify.sdk.android.player;

/* Stand-in for the Spotify Android SDK's player interface (see Spotify): the members this app calls. */
public interface Player {

    interface NotificationCallback {
        void onPlaybackEvent(PlayerEvent event);

        void onPlaybackError(Error error);
    }

    void playUri(String uri, int index, int positionMs);

    void pause();

    void resume();

    Metadata getMetadata();

    PlaybackState getPlaybackState();
}
