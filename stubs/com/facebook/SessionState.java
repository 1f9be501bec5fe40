/*
 * Stand-in for the Facebook Android SDK 3.x SessionState: the states a stand-in Session goes
 * through. The tree compares with OPENED and CLOSED_LOGIN_FAILED; the others are the states the
 * stand-in needs on the way.
 */
package com.facebook;

/**
 * Lacks the SDK's CREATED_TOKEN_LOADED; cached sessions open directly.
 */
public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }
}
