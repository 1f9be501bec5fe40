/*
 * Stand-in for the Facebook Android SDK 3.x GraphUser: the user a stand-in "me" or friends request
 * answers.
 */
package com.facebook.model;

public interface GraphUser {

    String getId();

    String getFirstName();

    String getLastName();
}
