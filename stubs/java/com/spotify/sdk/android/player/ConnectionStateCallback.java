package com.spotify.sdk.android.player;

/* Stand-in for the Spotify Android SDK's connection callbacks (see Spotify). */
public interface ConnectionStateCallback {
    void onLoggedIn();

    void onLoggedOut();

    void onLoginFailed(int error);

    void onTemporaryError();

    void onConnectionMessage(String message);
}
