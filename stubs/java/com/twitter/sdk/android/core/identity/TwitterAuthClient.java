// Stand-in for Twitter Kit, a sign-in service that no registry serves here: sign-in never completes. authorize opens nothing; the result that
// comes back to the activity answers the waiting callback with a failure.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) { this.callback = callback; }

    public int getRequestCode() { return REQUEST_CODE; }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && callback != null) {
            Callback<TwitterSession> waiting = callback;
            callback = null;
            waiting.failure(new TwitterException("Authorize failed: Twitter sign-in is not available"));
        }
    }
}
