/*
 * Stand-in for the Facebook Android SDK 3.x Response: the answer of a stand-in Request, an error
 * or (for a "me" request) the held user, or (for a friends request) the held friends.
 */
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.List;

/**
 * Carries no graph object or connection, unlike the SDK class; Request's callbacks read the user
 * or list from it.
 */
public class Response {

    private final Request request;
    private final GraphUser graphUser;
    private final FacebookRequestError error;
    private List<GraphUser> graphUsers;

    Response(Request request, GraphUser graphUser, FacebookRequestError error) {
        this.request = request;
        this.graphUser = graphUser;
        this.error = error;
    }

    Response(Request request, List<GraphUser> graphUsers) {
        this(request, null, null);
        this.graphUsers = graphUsers;
    }

    /** Null when the request succeeded. */
    public FacebookRequestError getError() {
        return error;
    }

    Request getRequest() {
        return request;
    }

    GraphUser getGraphUser() {
        return graphUser;
    }

    List<GraphUser> getGraphUsers() {
        return graphUsers;
    }
}
