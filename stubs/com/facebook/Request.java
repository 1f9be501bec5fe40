/*
 * Stand-in for the Facebook Android SDK 3.x Request: a Graph API call answered in memory, from the
 * session's held data. A POST (a feed or photo post) is kept in a process-wide list that a run can
 * read (getPostedRequests); a GET of "me" answers a GraphUser with the held user id. Any request
 * needs an open session with a token; other paths answer an error.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private static final List<Request> postedRequests = new ArrayList<Request>();

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted(response.getGraphUser(), response);
                }
            }
        });
    }

    public RequestAsyncTask executeAsync() {
        RequestAsyncTask task = new RequestAsyncTask(this);
        task.execute();
        return task;
    }

    /** The POST requests executed so far in this process, oldest first. */
    public static List<Request> getPostedRequests() {
        synchronized (postedRequests) {
            return Collections.unmodifiableList(new ArrayList<Request>(postedRequests));
        }
    }

    public static void clearPostedRequests() {
        synchronized (postedRequests) {
            postedRequests.clear();
        }
    }

    public Session getSession() {
        return session;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public Bundle getParameters() {
        return new Bundle(parameters);
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /** Runs the request on the calling thread. */
    Response executeAndWait() {
        if (session == null || !session.isOpened() || session.getAccessToken() == null) {
            return new Response(this, null, new FacebookRequestError("OAuthException", "An open session with an access token is needed"));
        }
        if (httpMethod == HttpMethod.POST) {
            synchronized (postedRequests) {
                postedRequests.add(this);
            }
            return new Response(this, null, null);
        }
        if ("me".equals(graphPath)) {
            final String userId = Session.getStandInUserId();
            if (userId == null) {
                return new Response(this, null, new FacebookRequestError("GraphMethodException", "The stand-in holds no user"));
            }
            GraphUser user = new GraphUser() {
                @Override
                public String getId() {
                    return userId;
                }

                @Override
                public String toString() {
                    return "GraphUser{id: " + userId + "}";
                }
            };
            return new Response(this, user, null);
        }
        return new Response(this, null, new FacebookRequestError("GraphMethodException", "GET " + graphPath + " is not served by the stand-in"));
    }

    /** Hands the response to the request's callback. */
    void deliver(Response response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }
}
