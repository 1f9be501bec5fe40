/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, answering for the device's Play
 * services app: available (SUCCESS) unless a test sets another ConnectionResult code with
 * setStandInAvailability. The error dialog is a plain AlertDialog that only explains the problem.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private static volatile int availability = ConnectionResult.SUCCESS;

    private GooglePlayServicesUtil() {
    }

    /** Sets the ConnectionResult code that isGooglePlayServicesAvailable answers. */
    public static void setStandInAvailability(int connectionResultCode) {
        availability = connectionResultCode;
    }

    /**
     * The context is ignored: this stub answers the last code set, SUCCESS by default, where Play
     * services checks the app installed on the device.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    /** True for the codes a user can fix by installing, updating or enabling Play services. */
    public static boolean isUserRecoverableError(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /**
     * A dialog explaining the error, or null for a code the user cannot fix. There is no store to
     * send the user to, so its button only closes it and requestCode is not used.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (!isUserRecoverableError(errorCode)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(describe(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    private static String describe(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                return "This app needs Google Play services, which is missing from your phone.";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "This app needs a newer version of Google Play services.";
            case ConnectionResult.SERVICE_DISABLED:
                return "This app needs Google Play services, which is disabled.";
            default:
                return "Google Play services is not working on this phone.";
        }
    }
}
