// Stand-in for Twitter Kit, a sign-in service that no registry serves here: a user's profile.
package com.twitter.sdk.android.core.models;

public class User {
    public final String profileImageUrl;

    public User(String profileImageUrl) { this.profileImageUrl = profileImageUrl; }
}
