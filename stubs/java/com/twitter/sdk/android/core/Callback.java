// Stand-in for Twitter Kit, a sign-in service that no registry serves here: the answer to a call, success or failure.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
