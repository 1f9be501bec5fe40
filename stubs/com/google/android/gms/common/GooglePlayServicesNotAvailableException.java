/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException (checked): Play
 * services is not on the device and the user cannot fix it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services is not available (code " + errorCode + ")");
        this.errorCode = errorCode;
    }
}
