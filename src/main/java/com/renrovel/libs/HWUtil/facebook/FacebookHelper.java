/*
 * Wraps Facebook login for an activity. login() clears earlier state and starts the SDK login, and
 * the activity must forward its results through onActivityResult so that the callback manager can
 * deliver them to the login callback registered in the constructor. On success that callback
 * fetches the user's profile and collects the token and profile fields in one shared map. When the
 * profile has a picture, it is downloaded on a separate thread and added to the map before the
 * LoginCallback stored by login() is notified. Cancellation, SDK errors and an empty profile
 * response reach that same callback as an error with a null map.
 */
package com.renrovel.libs.HWUtil.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import objc.HWCore.jni.HWError;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {

    /**
     * FacebookHelper
     */
    
    public static final String CONTEXT_KEY = "CommonDataContextKeyFacebookHelper";
    public static final String PROVIDER_NAME = "Facebook";
    
    public static final String USER_ID_KEY = "FacebookUserIDKey";
    public static final String USER_NAME_KEY = "FacebookUserNameKey";
    public static final String USER_EMAIL_KEY = "FacebookUserEmailKey";
    public static final String USER_AVATAR_KEY = "FacebookUserAvatarKey";
    public static final String USER_ACCESS_TOKEN_KEY = "FacebookUserAccessTokenKey";
    
    /**
     * Facebook helper
     */
    
    private static String accessToken = null;
    
    /**
     * A process-wide static value that is separate from the token stored in userData on login;
     * only this setter assigns it.
     */
    public static void setAccessToken(String accessToken) { FacebookHelper.accessToken = accessToken; }
    public static String getAccessToken() { return FacebookHelper.accessToken; }

    /**
     * Initialized in constructor
     */
    
    private Activity activity;
    /**
     * Login results reach the callbacks registered on this manager only through the
     * onActivityResult calls forwarded to it.
     */
    private CallbackManager callbackManager;

    /**
     * Shared result map, cleared by login and logout and filled during a successful login;
     * getUserData returns this same live map, not a copy.
     */
    private Map<String, Object> userData;
    /**
     * Replaced by each login call and read only when a result arrives, so a second login before
     * the first completes sends the results of both to the newest callback.
     */
    private LoginCallback callback;
    
    /**
     * Constructor
     */
    
    public FacebookHelper(Activity activity) {

        this.activity = activity;
        this.userData = new HashMap<>();
        
        // The SDK is initialized with the application context first, before the callback manager
        // and the login callback below are created.
        FacebookSdk.sdkInitialize( this.activity.getApplicationContext() );
        this.callbackManager = CallbackManager.Factory.create();
        
        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            
            @Override
            public void onSuccess(LoginResult loginResult) {
                
                Log.d("FacebookHelper", "onSuccess()");

                // The token is stored before the profile request, so it stays in the map even if
                // the profile fetch later fails.
                putUserData(loginResult.getAccessToken().getToken(), USER_ACCESS_TOKEN_KEY);
                
                GraphRequest request = GraphRequest.newMeRequest( loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject me, GraphResponse response) {

                        String email = null;
                        String userName = null;
                        String userId = null;
                        String userAvatarLink = null;

                        // A null profile is reported under the unknown code, with the response's
                        // error rendered as text for the message, and no user data is passed.
                        if ( me == null ) {
                            HWError error = new HWError( PROVIDER_NAME, FacebookError.FacebookErrorUnknown.getCode(), String.valueOf(response.getError()));
                            if ( callback != null ) {
                                callback.onComplete(null, error);
                            }
                            return;
                        }
                        
                        // Each field is read in its own try, so a missing email, name or id leaves
                        // only that value null and does not stop the others.
                        try { email = me.getString("email"); } catch (JSONException e) { e.printStackTrace(); }
                        try { userName = me.getString("name"); } catch (JSONException e) { e.printStackTrace(); }
                        try { userId = me.getString("id"); } catch (JSONException e) { e.printStackTrace(); }

                        try {
                            // The expected shape is picture.data.url, matching the fields
                            // parameter set below; a missing level leaves the avatar link null.
                            if ( me.has("picture") ) {
                                JSONObject pic = me.getJSONObject("picture");
                                JSONObject pic_data = pic.getJSONObject("data");
                                userAvatarLink = pic_data.getString("url");
                            }
                        } catch (JSONException e) { e.printStackTrace(); }

                        // putUserData skips nulls, so an absent field is left out of the map
                        // entirely rather than stored as a null entry.
                        putUserData(email, USER_EMAIL_KEY);
                        putUserData(userName, USER_NAME_KEY);
                        putUserData(userId, USER_ID_KEY);
                        
                        // The login callback is reached through the avatar load, or directly when
                        // the response has no picture.
                        if ( userAvatarLink != null ) {
                            // loadAvatar delivers on the main thread. A failed download still
                            // arrives with a null bitmap, which putUserData skips, so the login
                            // still completes, just without an avatar.
                            loadAvatar(userAvatarLink, new BitmapCallback() {
                                
                                @Override
                                public void onBitmap(final Bitmap bitmap) {
                                    
                                    putUserData(bitmap, USER_AVATAR_KEY);
                                    
                                    if ( callback != null ) {
                                        callback.onComplete(userData, null);
                                    }
                                    
                                }
                                
                            } );
                        } else if ( callback != null ) {
                            callback.onComplete(userData, null);
                        }

                    }
                } );
                
                Bundle parameters = new Bundle();
                // Requests the large picture variant, whose nested url is parsed above.
                parameters.putString("fields", "id,name,email,picture.type(large)");
                request.setParameters(parameters);
                // The request runs asynchronously, so onSuccess returns before the profile
                // arrives, and the login callback is notified later from onCompleted.
                request.executeAsync();
                
            }
            
            @Override
            public void onCancel() {
                
                Log.d("FacebookHelper", "onCancel()");

                // A cancelled login is reported under the user-cancel code with an empty message.
                HWError error = new HWError( PROVIDER_NAME, FacebookError.FacebookErrorUserCancelLogin.getCode(), "");
                
                if ( callback != null ) {
                    callback.onComplete(null, error);
                }
                
            }
            
            @Override
            public void onError(FacebookException exception) {
                
                Log.d("FacebookHelper", "onError() exception = "+ exception);

                // The exception's message, which may be null, becomes the error text under the
                // generic unknown code.
                String exceptionMessage = exception.getMessage();
                
                HWError error = new HWError( PROVIDER_NAME, FacebookError.FacebookErrorUnknown.getCode(), exceptionMessage);
                
                if ( callback != null ) {
                    callback.onComplete(null, error);
                }
                
            }
            
        });

    }

    public Map<String, Object> getUserData() {
        return this.userData;
    }

    public void login(LoginCallback callback) {

        this.callback = callback;
        
        // The previous user's data and the SDK's current token are cleared first, so nothing stale
        // survives into the new session.
        this.userData.clear();
        AccessToken.setCurrentAccessToken((AccessToken)null);
        
        LoginManager.getInstance().logInWithReadPermissions(this.activity, (Collection) null);
        
    }
    
    public void logout() {
        
        LoginManager.getInstance().logOut();
        this.userData.clear();
        
    }

    /**
     * Returns whether the callback manager consumed the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        
        return this.callbackManager.onActivityResult(requestCode, resultCode, data);
        
    }
    
    /**
     * Helper functions
     */
    
    private void putUserData(Object data, String key) {
        
        // Null values and keys are ignored, so any key in the map holds a real value.
        if ( data == null || key == null ) {
            return;
        }
        
        userData.put(key, data);
        
    }

    /**
     * AsyncAvatarLoader
     */
    
    private class AvatarLoader implements Runnable {

        private String url;
        private BitmapCallback callback;
        
        public AvatarLoader(String url, BitmapCallback callback) {
            this.callback = callback;
            this.url = url;
        }
        
        /**
         * Runs on a background thread; any failure while connecting, reading or decoding is caught
         * and leaves the bitmap null, and the callback is called once either way.
         */
        @Override
        public void run() {
            
            Bitmap bitmap = null;
            
            try {
                
                URL url = new URL(this.url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // BitmapFactory returns null for data it cannot decode, which also reaches the
                // callback as null.
                bitmap = BitmapFactory.decodeStream(input);
                
            } catch (Exception e) {

                e.printStackTrace();
                
            }
            
            if ( callback != null ) {
                callback.onBitmap(bitmap);
            }
            
        }

    }
    
    /**
     * Downloads on a new thread and posts the result back to the main looper, so the caller's
     * callback runs on the main thread.
     */
    private void loadAvatar(String url, BitmapCallback callback) {
        
        AvatarLoader avatarLoader = new AvatarLoader(url, new BitmapCallback() {
            
            @Override
            public void onBitmap(final Bitmap bitmap) { 
                
                Handler handler = new Handler( Looper.getMainLooper() );
                handler.post( new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        if ( callback != null ) {
                            callback.onBitmap(bitmap);
                        }
                        
                    }
                    
                } );

            }
            
        } );
        
        // Each avatar gets a fresh thread, which nothing here tracks or joins.
        Thread thread = new Thread( avatarLoader );
        thread.start();
        
    }
    
    private interface BitmapCallback {
        public void onBitmap(Bitmap bitmap);
    }

    /**
     * Plain int constants that match the FacebookError codes value for value.
     */
    public static class ErrorCodes {
        public static final int ERROR_UNKNOWN = 1100;
        public static final int ERROR_OS_LOGIN_NOT_CONFIGURED = 1101;
        public static final int ERROR_OS_LOGIN_APP_DISABLED = 1102;
        public static final int ERROR_USER_CANCEL_LOGIN = 1104;
        public static final int ERROR_USER_REJECT_APP_ACCESS = 1105;
    }
    
}
