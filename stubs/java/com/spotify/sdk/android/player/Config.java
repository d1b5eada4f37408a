package com.spotify.sdk.android.player;

import android.content.Context;

/* Stand-in for the Spotify Android SDK's player settings; the streaming player is not rebuilt (see Spotify). */
public class Config {

    public final String oauthToken;
    public final String clientId;

    public Config(Context context, String oauthToken, String clientId) {
        this.oauthToken = oauthToken;
        this.clientId = clientId;
    }
}
