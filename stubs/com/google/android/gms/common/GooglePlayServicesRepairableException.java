/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException (checked): Play
 * services is not usable but the user can fix it (install, update, enable).
 */
package com.google.android.gms.common;

/**
 * This class extends Exception directly and carries no Intent, whereas the library's class extends
 * UserRecoverableException and offers getIntent.
 */
public class GooglePlayServicesRepairableException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
