package com.spotify.sdk.android.authentication;

/* Stand-in for the Spotify Android SDK's sign-in answer (see AuthenticationClient): always EMPTY, with no token. */
public class AuthenticationResponse {

    public enum Type {
        TOKEN, CODE, ERROR, EMPTY, UNKNOWN
    }

    public Type getType() {
        return Type.EMPTY;
    }

    public String getAccessToken() {
        return null;
    }

    public int getExpiresIn() {
        return 0;
    }
}
