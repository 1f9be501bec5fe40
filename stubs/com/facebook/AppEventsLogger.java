/*
 * Stand-in for the Facebook Android SDK 3.x AppEventsLogger: app activation is only logged.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "FacebookStandIn";

    private AppEventsLogger() {
    }

    /**
     * The Facebook SDK's activateApp reads the app ID from the manifest and sends an activation
     * event; this stub does neither.
     */
    public static void activateApp(Context context) {
        Log.d(TAG, "activateApp: " + context.getPackageName());
    }
}
