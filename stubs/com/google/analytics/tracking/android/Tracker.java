/*
 * Stand-in for Google Analytics v2's Tracker: views and events are only logged.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    Tracker() {
    }

    public void sendView(String appScreen) {
        Log.d(EasyTracker.TAG, "sendView: " + appScreen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.d(EasyTracker.TAG, "sendEvent: " + category + " / " + action + " / " + label + " / " + value);
    }
}
