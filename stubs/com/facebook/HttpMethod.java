/*
 * Stand-in for the Facebook Android SDK 3.x HttpMethod: the method of a Graph API Request.
 */
package com.facebook;

/**
 * No DELETE, unlike the SDK.
 */
public enum HttpMethod {
    GET,
    POST
}
