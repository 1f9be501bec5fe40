/*
 * Stand-in for the Crashlytics crash reporter: no reports are collected or sent; start is only
 * logged.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "CrashlyticsStandIn";

    private Crashlytics() {
    }

    /**
     * The Crashlytics library sets up crash reporting in start; here nothing is installed and no
     * key is read.
     */
    public static void start(Context context) {
        Log.d(TAG, "start: " + context.getPackageName());
    }
}
