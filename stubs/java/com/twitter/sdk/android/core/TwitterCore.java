// Stand-in for Twitter Kit, a sign-in service that no registry serves here: its API client answers every call as not signed in.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();

    public static TwitterCore getInstance() { return instance; }

    public TwitterApiClient getApiClient() { return new TwitterApiClient(); }

    public static class TwitterApiClient {
        public AccountService getAccountService() { return new AccountService(); }
    }

    public static class AccountService {
        public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
            return callback -> callback.failure(new TwitterException("Not signed in to Twitter"));
        }
    }

    public interface Call<T> {
        void enqueue(Callback<T> callback);
    }
}
