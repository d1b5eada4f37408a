package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

/* Stand-in for the Spotify Android SDK's sign-in, a sign-in service that is not rebuilt: it opens no login screen and never answers with a token. */
public class AuthenticationClient {

    public static void openLoginActivity(Activity contextActivity, int requestCode, AuthenticationRequest request) {
    }

    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        return new AuthenticationResponse();
    }
}
