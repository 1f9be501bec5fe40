/*
 * Stand-in for the Facebook Android SDK 3.x FacebookRequestError: why a stand-in Request failed.
 * The tree only passes it around and prints it.
 */
package com.facebook;

public class FacebookRequestError {

    /**
     * No getters, unlike the SDK class; only toString shows these.
     */
    private final String errorType;
    private final String errorMessage;

    FacebookRequestError(String errorType, String errorMessage) {
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError{type: " + errorType + ", message: " + errorMessage + "}";
    }
}
