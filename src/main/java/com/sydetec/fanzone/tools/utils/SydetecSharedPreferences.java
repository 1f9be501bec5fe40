/*
 * Reads and writes three boolean settings in one private SharedPreferences file named after this
 * class: notifications, sounds and Play services availability. Every accessor opens the file again
 * by name. Every setter writes with commit and returns whether the write succeeded.
 */
package com.sydetec.fanzone.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SydetecSharedPreferences {
    private static final String SHARED_PREF_NAME = SydetecSharedPreferences.class.getCanonicalName() + "::SHARED_PREF_NAME";

    private static final String NOTIF_SETTING_KEY = "NOTIF_SETTING_KEY";
    private static final String SOUND_SETTING_KEY = "SOUND_SETTING_KEY";

    private static final String PLAY_SERVICES_AVAILABILITY_KEY = "PLAY_SERVICES_AVAILABILITY_KEY";

    /**
     * Returns the same private file that every accessor below reads and writes.
     */
    public static SharedPreferences getSharedPreferences(Context ctx) {
        return ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to true when never set, so notifications count as on until they are turned off.
     */
    public static boolean areNotificationsEnabled(Context ctx) {
        return ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(NOTIF_SETTING_KEY, true);
    }

    /**
     * Sounds likewise default to on until a value is stored.
     */
    public static boolean areSoundsEnabled(Context ctx) {
        return ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(SOUND_SETTING_KEY, true);
    }

    public static boolean setNotificationsEnabled(Context ctx, boolean newValue) {
        SharedPreferences preferences = ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously and returns false when the write fails.
        return preferences.edit().putBoolean(NOTIF_SETTING_KEY, newValue).commit();
    }

    public static boolean setSoundsEnabled(Context ctx, boolean newValue) {
        SharedPreferences preferences = ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return preferences.edit().putBoolean(SOUND_SETTING_KEY, newValue).commit();
    }

    public static boolean setPlayServiceAvailibility(Context ctx, boolean newValue) {
        SharedPreferences preferences = ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return preferences.edit().putBoolean(PLAY_SERVICES_AVAILABILITY_KEY, newValue).commit();
    }

    /**
     * Unlike the other settings this defaults to false, so Play services count as unavailable
     * until setPlayServiceAvailibility stores true.
     */
    public static boolean isPlayServiceAvailible(Context ctx) {
        return ctx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(PLAY_SERVICES_AVAILABILITY_KEY, false);
    }

}
