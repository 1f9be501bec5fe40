/*
 * Keeps Twitter credentials across app runs in a private SharedPreferences file. storeAccessToken
 * writes the token, secret and user name together, getAccessToken rebuilds an AccessToken from
 * them, and resetAccessToken removes all three. Every write uses commit, so it is on disk when the
 * method returns.
 */
package com.sydetec.android.sdk.remote.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

/**
 * Keeps the Twitter access token, its secret and the user name in SharedPreferences.
 */
public class TwitterSession {
    private static final String SHARED_PREFERENCES_NAME = "com.sydetec.twitter";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_TOKEN_SECRET = "access_token_secret";
    private static final String KEY_USERNAME = "username";

    private SharedPreferences sharedPreferences;

    public TwitterSession(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void storeAccessToken(AccessToken accessToken, String username) {
        sharedPreferences.edit()
                .putString(KEY_TOKEN, accessToken.getToken())
                .putString(KEY_TOKEN_SECRET, accessToken.getTokenSecret())
                .putString(KEY_USERNAME, username)
                .commit();
    }

    public void resetAccessToken() {
        sharedPreferences.edit()
                .remove(KEY_TOKEN)
                .remove(KEY_TOKEN_SECRET)
                .remove(KEY_USERNAME)
                .commit();
    }

    public String getUsername() {
        // Returns "" rather than null before any store and after resetAccessToken.
        return sharedPreferences.getString(KEY_USERNAME, "");
    }

    /**
     * Null when no token and secret are stored.
     */
    public AccessToken getAccessToken() {
        String token = sharedPreferences.getString(KEY_TOKEN, null);
        String tokenSecret = sharedPreferences.getString(KEY_TOKEN_SECRET, null);

        // Both parts are needed; a token without its secret counts as no token at all.
        if (token != null && tokenSecret != null) {
            return new AccessToken(token, tokenSecret);
        }
        return null;
    }
}
