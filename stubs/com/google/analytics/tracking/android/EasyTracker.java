/*
 * Stand-in for Google Analytics v2's EasyTracker: nothing is sent anywhere; the activity starts and
 * stops are only logged. getTracker answers null until a context is set, then a logging Tracker.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

    static final String TAG = "GoogleAnalyticsStandIn";

    private static EasyTracker instance;
    private static Tracker tracker;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance() {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public static synchronized Tracker getTracker() {
        return tracker;
    }

    /**
     * No analytics.xml or tracking id is read; the context serves only the log line.
     */
    public void setContext(Context context) {
        synchronized (EasyTracker.class) {
            if (tracker == null) {
                tracker = new Tracker();
            }
        }
        Log.d(TAG, "setContext: " + context.getPackageName());
    }

    public void activityStart(Activity activity) {
        Log.d(TAG, "activityStart: " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop: " + activity.getClass().getName());
    }
}
