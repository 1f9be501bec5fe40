/*
 * Stand-in for the Facebook Android SDK 3.x SessionLoginBehavior. The stand-in session signs in
 * without any login UI, so the behaviour is only carried by the requests.
 */
package com.facebook;

/**
 * Only SUPPRESS_SSO exists, unlike the SDK.
 */
public enum SessionLoginBehavior {
    SUPPRESS_SSO
}
