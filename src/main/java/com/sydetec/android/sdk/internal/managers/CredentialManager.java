/*
 * Caches the signed-in user's identifier and access token in static fields backed by the SDK's
 * shared preferences. Writes go to preferences first and reach the cache only after a successful
 * commit. The getters refill the cache from preferences whenever it is null or blank, and reset
 * clears both.
 */
package com.sydetec.android.sdk.internal.managers;

import android.content.SharedPreferences;

import com.sydetec.android.sdk.Sydetec;

/**
 * User credential manager - provides access to the credentials as shared preferences
 */
public class CredentialManager {

    private static String userIdentifier;
    private static String accessToken;

    /**
     * Each key is the class name with the suffix appended directly, with no separator between
     * them.
     */
    private static final String KEY_SYDETEC_TOKEN = CredentialManager.class.getName()
            .concat("PREFERENCE_KEY.SYDETEC_TOKEN");
    private final static String KEY_USER_ID = CredentialManager.class.getName()
            .concat("PREFERENCE_KEY.USER_ID");

    public static void setUserCredentials(final String userIdentifier, final String accessToken) {
        final SharedPreferences.Editor editor = Sydetec.getSharedInstance().getSharedPreferences().edit();
        editor.putString(KEY_USER_ID, userIdentifier);
        editor.putString(KEY_SYDETEC_TOKEN, accessToken);
        // If the commit fails, the cached values stay as they were, so the getters keep returning
        // the previous pair.
        if (editor.commit()) {
            CredentialManager.userIdentifier = userIdentifier;
            CredentialManager.accessToken = accessToken;
        }
    }

    public static String getUserIdentifier() {
        if (userIdentifier == null || userIdentifier.trim().length() == 0) {
            userIdentifier = Sydetec.getSharedInstance().getSharedPreferences().getString(KEY_USER_ID, null);
        }

        return userIdentifier;
    }

    public static boolean hasAuthToken() {
        return getAuthToken() != null;
    }

    public static String getAuthToken() {
        if (accessToken == null || accessToken.trim().length() == 0) {
            accessToken = Sydetec.getSharedInstance().getSharedPreferences().getString(KEY_SYDETEC_TOKEN, null);
        }

        return accessToken;
    }

    public static void reset() {
        SharedPreferences.Editor editor = Sydetec.getSharedInstance().getSharedPreferences().edit();
        editor.remove(KEY_SYDETEC_TOKEN).remove(KEY_USER_ID).commit();
        // Blanks rather than null still force the next getter to reread preferences; since the
        // keys were just removed, getAuthToken then returns null and hasAuthToken becomes false.
        userIdentifier = "";
        accessToken = "";
    }

}
