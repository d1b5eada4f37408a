package com.renrovel.libs.HWUtil.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import objc.HWCore.jni.HWError;

/**
 * Helper class encapsulate twitter login logick
 */
public class TwitterHelper {
    /**
     * Keys of the userData map follow; a key is missing when its value was null.
     */
    public static final String CONTEXT_KEY = "CommonDataContextKeyTwitterHelper";
    public static final String PROVIDER_NAME = "Twitter";
    public static final String USER_ID_KEY = "TwitterUserID";
    public static final String USER_NAME_KEY = "TwitterUserName";
    public static final String USER_AVATAR_KEY = "TwitterUserAvatar";
    public static final String ACCESS_TOKEN_KEY = "TwitterUserAccessToken";
    public static final String ACCESS_TOKEN_SECRET_KEY = "TwitterUserAccessTokenSecret";
    /**
     * User data
     */
    private Map<String, Object> userData;
    /**
     * Reference to the current activity
     */
    private Activity activity;
    /**
     * Twitter auth client
     */
    private TwitterAuthClient authClient;
    /**
     * Twitter session callback
     */
    private Callback<TwitterSession> sessionCallback;
    /**
     * Current login callback
     */
    private TwitterLoginCallback loginCallback;

    /**
     * Class contains twitter errors codes
     */
    public class TwitterErrorCodes {
        /**
         * Error - login or profile request failed
         */
        public final static int ERROR_LOGIN = 1200;
        /**
         * Only ERROR_LOGIN is used below, for both the login and the profile failure.
         */
        public final static int ERROR_PROFILE = 1201;
        public final static int ERROR_AVATAR = 1202;
        public final static int ERROR_OTHER = 1203;
    }

    /**
     * That method initializes tw sdk
     * that will work with twitter sdk
     * @param context
     *                pointer to the application context
     */
    public static void initTwitter(Context context, String consumerKey, String consumerSecret) {
        // init
        Twitter.initialize(new TwitterConfig.Builder(context)
                .twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
                .debug(true)
                .build());
    }

    /**
     * @param activity
     *                 activity for twitter auth
     */
    public TwitterHelper(Activity activity) {
        this.activity = activity;
        // init twitter auth client
        authClient = new TwitterAuthClient();

        // create map
        userData = new HashMap<>();
        // create callback
        sessionCallback = new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> krs) {
                // On success the token, secret, name and id are stored first, and the caller is
                // told only after the profile and avatar steps finish.
                TwitterSession authResult = krs.data;
                // extract token
                TwitterAuthToken token = authResult.getAuthToken();

                String accessToken = token.token;
                String secretToken = token.secret;

                // extract username
                String userName = authResult.getUserName();

                // get user id
                String userId = String.valueOf(authResult.getUserId());

                // save token
                putUserData(accessToken, ACCESS_TOKEN_KEY);
                putUserData(secretToken, ACCESS_TOKEN_SECRET_KEY);
                putUserData(userName, USER_NAME_KEY);
                putUserData(userId, USER_ID_KEY);

                // load user's avatar
                TwitterCore
                        .getInstance()
                        .getApiClient()
                        .getAccountService()
                        .verifyCredentials(true, false, true)
                        .enqueue(new Callback<User>() {
                    @Override
                    public void success(Result<User> resultProfile) {
                        // get profile url
                        String profileURL = resultProfile.data.profileImageUrl;

                        // Removing "_normal" from the profile image URL asks for the full-size
                        // picture instead of the small one.
                        if (profileURL.contains("_normal")) {
                            profileURL=profileURL.replace("_normal","");
                        }

                        // log
                        Log.d("TwitterKit", "user's profile url is " + profileURL);

                        // load avatar
                        loadAvatar(profileURL, new ImageCallback() {
                            // Runs on the main thread. The bitmap can be null if the download
                            // failed; then no avatar is stored but success is still reported.
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                // save avatar
                                putUserData(bitmap, USER_AVATAR_KEY);

                                // notify
                                if (loginCallback != null) {
                                    loginCallback.onResult(userData, null);
                                }
                            }
                        });
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        // log
                        Log.d("TwitterKit", "exception is " + exception);

                        HWError e = new HWError(PROVIDER_NAME, TwitterErrorCodes.ERROR_LOGIN, exception.getMessage());
                        // notify
                        if (loginCallback != null) {
                            // Profile failure still passes userData, which already holds the
                            // token, secret, name and id.
                            loginCallback.onResult(userData, e);
                        }
                    }
                });
            }

            @Override
            public void failure(TwitterException exception) {
                // log
                Log.d("TwitterKit", "Login with Twitter failure", exception);

                String fErrorMessage = exception.getMessage();
                HWError error = new HWError(PROVIDER_NAME, TwitterErrorCodes.ERROR_LOGIN, fErrorMessage);

                // notify
                if (loginCallback != null) {
                    // On login failure the data map is null, not empty.
                    loginCallback.onResult(null, error);
                }
            }
        };
    }

    /**
     * Method returns cuurent user data map
     * @return
     *         User data map
     */
    public Map<String, Object> getUserData() {
        // Returns the live map, so a later clearUserData or login changes what the caller holds.
        return userData;
    }

    /**
     * Loads twitter auth page
     * @param callback
     */
    public void login(TwitterLoginCallback callback) {
        // remember callback
        loginCallback = callback;
        // auth
        authClient.authorize(activity, sessionCallback);
    }

    /**
     * Method allows to remove local user data
     * after logout is done
     */
    public void clearUserData() {
        userData.clear();
    }

    /**
     * Process callback
     * @param requestCode
     *                    request code
     * @param resultCode
     *                   result code
     * @param data
     *             user data
     * @return
     *         true if event was processed
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;

        // Only results with the auth client's request code are handled; all others return false so
        // the caller can pass them on.
        if (requestCode == authClient.getRequestCode()) {
            // perform processing of result
            authClient.onActivityResult(requestCode, resultCode, data);
            // set processed flag
            result = true;
        }

        return result;
    }

    /**
     * Helper save values inside userdata map
     * @param value
     *              value for saving
     * @param key
     *            key for saving
     */
    private void putUserData(Object value, String key) {
        // Null values or keys are skipped, so a missing field leaves no entry in the map.
        if (value != null && key != null) {
            userData.put(key, value);
        }
    }

    /**
     * Image loader callback
     */
    private interface ImageCallback {
        /**
         * Callback when loading complete
         */
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Method loads avatar
     * @param url
     *            avatar's url
     * @param callback
     *                 method for called on the main thread when loading complete or failed
     */
    private void loadAvatar(final String url, final ImageCallback callback) {
        ImageCallback c = new ImageCallback() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                // The callback is posted to the main looper, so it never runs on the loader
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onBitmapLoaded(bitmap);
                        }
                    }
                });
            }
        };

        // A new thread for each load; the network call must stay off the main thread.
        new Thread(new ImageLoader(url, c)).start();
    }

    /**
     * Loads a bitmap from a url
     */
    private class ImageLoader implements Runnable {
        /**
         * Current url for loading
         */
        private String url;
        /**
         * Loading callback
         */
        private ImageCallback callback;

        /**
         * @param url
         *            image's url
         * @param callback
         *                 loading completed callback
         */
        public ImageLoader(String url, final ImageCallback callback) {
            // remeber callback
            this.callback = callback;
            // memorize url
            this.url = url;
        }

        @Override
        public void run() {
            // Stays null when any step fails, and the callback is still called, so a caller always
            // gets an answer.
            Bitmap result = null;
            // convert web url to bitmap
            try {
                URL url = new URL(this.url);
                // create connections
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // connect
                connection.setDoInput(true);
                // No timeout is set, so a stalled connection can block this thread for a long
                // time.
                connection.connect();
                // stream
                InputStream input = connection.getInputStream();
                // facts input options
                BitmapFactory.Options options = new BitmapFactory.Options();
                // set sample option
                options.inSampleSize = 2;
                // get bitmap
                result = BitmapFactory.decodeStream(input, null, options);
                // resize
                result = Bitmap.createScaledBitmap(result, 200, 200, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached on both success and failure, so the login callback can fire without an
            // avatar.
            if (callback != null) {
                callback.onBitmapLoaded(result);
            }
        }
    }
}
