package com.spotify.sdk.android.authentication;

/* Stand-in for the Spotify Android SDK's sign-in request (see AuthenticationClient). */
public class AuthenticationRequest {

    private final String clientId;
    private final String redirectUri;
    private final String[] scopes;

    private AuthenticationRequest(String clientId, String redirectUri, String[] scopes) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.scopes = scopes;
    }

    public static class Builder {
        private final String clientId;
        private final String redirectUri;
        private String[] scopes = new String[0];

        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
            this.clientId = clientId;
            this.redirectUri = redirectUri;
        }

        public Builder setScopes(String[] scopes) {
            this.scopes = scopes;
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(clientId, redirectUri, scopes);
        }
    }
}
