// Stand-in for Twitter Kit, a sign-in service that no registry serves here: the configuration Twitter.initialize takes.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    final Context context;
    final TwitterAuthConfig authConfig;
    final boolean debug;

    TwitterConfig(Builder b) { context = b.context; authConfig = b.authConfig; debug = b.debug; }

    public static class Builder {
        private final Context context;
        private TwitterAuthConfig authConfig;
        private boolean debug;

        public Builder(Context context) { this.context = context; }
        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) { this.authConfig = authConfig; return this; }
        public Builder debug(boolean debug) { this.debug = debug; return this; }
        public TwitterConfig build() { return new TwitterConfig(this); }
    }
}
