// Stand-in for Twitter Kit, a sign-in service that no registry serves here: keeps the configuration it is given.
package com.twitter.sdk.android.core;

public class Twitter {
    static TwitterConfig config;

    public static void initialize(TwitterConfig config) { Twitter.config = config; }
}
