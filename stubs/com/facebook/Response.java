/*
 * Stand-in for the Facebook Android SDK 3.x Response: the answer of a stand-in Request, an error
 * or (for a "me" request) the held user.
 */
package com.facebook;

import com.facebook.model.GraphUser;

public class Response {

    private final Request request;
    private final GraphUser graphUser;
    private final FacebookRequestError error;

    Response(Request request, GraphUser graphUser, FacebookRequestError error) {
        this.request = request;
        this.graphUser = graphUser;
        this.error = error;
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
}
