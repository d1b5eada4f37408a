// Stand-in for Twitter Kit, a sign-in service that no registry serves here: a signed-in user's token; none is ever issued here.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) { this.token = token; this.secret = secret; }
}
