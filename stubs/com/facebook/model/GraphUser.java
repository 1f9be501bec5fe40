/*
 * Stand-in for the Facebook Android SDK 3.x GraphUser: the user a stand-in "me" request answers.
 */
package com.facebook.model;

public interface GraphUser {

    String getId();
}
