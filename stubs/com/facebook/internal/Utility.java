/*
 * Stand-in for the Facebook Android SDK 3.x internal Utility: reads the Facebook application id
 * from the application's <meta-data android:name="com.facebook.sdk.ApplicationId">.
 */
package com.facebook.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class Utility {

    private static final String APPLICATION_ID_META_DATA = "com.facebook.sdk.ApplicationId";

    private Utility() {
    }

    /** The id, or null when the application declares none. */
    public static String getMetadataApplicationId(Context context) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (info == null || info.metaData == null) {
            return null;
        }
        // A value written as a bare number in the manifest arrives as an Integer.
        Object value = info.metaData.get(APPLICATION_ID_META_DATA);
        return value != null ? value.toString() : null;
    }
}
