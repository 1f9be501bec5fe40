/*
 * Stand-in for Google Play services' ConnectionResult: the status codes the stand-in
 * GooglePlayServicesUtil answers. SUCCESS is what the tree checks; the other codes are the ones a
 * test can set to play a device whose Play services app is missing, outdated, disabled or invalid.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;

    private ConnectionResult() {
    }
}
