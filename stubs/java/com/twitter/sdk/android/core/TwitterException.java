// Stand-in for Twitter Kit, a sign-in service that no registry serves here: why a call failed.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) { super(message); }
}
