/*
 * Stores three boolean user settings in one private SharedPreferences file. The getters default
 * notifications and sounds to on and the challenge-info flag to off until a value is saved. Each
 * setter writes with commit, which blocks until the write ends and returns whether it worked.
 */
package com.sydetec.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SydetecSharedPreferences {
    /**
     * The file name comes from the class's canonical name, so moving or renaming the class starts
     * a new, empty file and loses the saved values.
     */
    private static final String SHARED_PREF_NAME = SydetecSharedPreferences.class.getCanonicalName() + "::SHARED_PREF_NAME";
    private static final String NOTIF_SETTING_KEY = "NOTIF_SETTING_KEY";
    private static final String SOUND_SETTING_KEY = "SOUND_SETTING_KEY";
    private static final String CHALLENGING_FRIEND_INFO_KEY = "CHALLENGING_FRIEND_INFO_KEY";

    public static boolean areNotificationsEnabled(Context context) {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_NAME, 0);
        return sp.getBoolean(NOTIF_SETTING_KEY, true);
    }

    public static boolean areSoundsEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_NAME, 0);
        return sp.getBoolean(SOUND_SETTING_KEY, true);
    }

    public static boolean setNotificationsEnabled(Context context, boolean newValue) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_NAME, 0);
        // commit writes on the calling thread and returns false if the write fails.
        return sp.edit().putBoolean(NOTIF_SETTING_KEY, newValue).commit();

    }

    public static boolean setSoundsEnabled(Context context, boolean newValue) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_NAME, 0);
        return sp.edit().putBoolean(SOUND_SETTING_KEY, newValue).commit();

    }

    public static boolean hasSeenChallengingFriendInformation(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_NAME, 0);
        return sp.getBoolean(CHALLENGING_FRIEND_INFO_KEY, false);
    }

    public static boolean setSeenChallengingFriendInformation(Context context, boolean newValue) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_NAME, 0);
        return sp.edit().putBoolean(CHALLENGING_FRIEND_INFO_KEY, newValue).commit();
    }
}
