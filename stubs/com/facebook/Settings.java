/*
 * Stand-in for the Facebook Android SDK 3.x Settings: publishing the app install to Facebook is
 * only logged.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class Settings {

    private static final String TAG = "FacebookStandIn";

    private Settings() {
    }

    public static void publishInstallAndWait(Context context, String applicationId) {
        Log.d(TAG, "publishInstallAndWait: app " + applicationId + " (" + context.getPackageName() + ")");
    }
}
