package com.spotify.sdk.android.player;

/* Stand-in for the Spotify Android SDK's playback events (see Spotify). */
public enum PlayerEvent {
    kSpPlaybackNotifyPlay,
    kSpPlaybackNotifyPause,
    kSpPlaybackNotifyTrackChanged,
    kSpPlaybackNotifyTrackDelivered
}
