/*
 * Stand-in for the Facebook Android SDK 3.x Request: a Graph API call answered in memory, from the
 * session's held data. A POST (a feed or photo post) is kept in a process-wide list that a run can
 * read (getPostedRequests), unless its token is no longer the one the stand-in holds (then it is
 * refused as a revoked token); a GET of "me" answers a GraphUser with the held user id, "me/friends"
 * the held friends. Any request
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

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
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

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted(response.getGraphUsers(), response);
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

    /**
     * A copy, so edits to the returned bundle never reach the request, unlike the SDK, which
     * returns the request's own bundle.
     */
    public Bundle getParameters() {
        return new Bundle(parameters);
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /** Runs the request on the calling thread. */
    Response executeAndWait() {
        // Package-private here, though public in the SDK, so code outside com.facebook runs
        // requests only through executeAsync or a RequestAsyncTask.
        if (session == null || !session.isOpened() || session.getAccessToken() == null) {
            return new Response(this, null, new FacebookRequestError("OAuthException", "An open session with an access token is needed"));
        }
        if (httpMethod == HttpMethod.POST) {
            if (!session.getAccessToken().equals(Session.getStandInAccessToken())) {
                return new Response(this, null, new FacebookRequestError("OAuthException", "Error validating access token: the session has been invalidated"));
            }
            synchronized (postedRequests) {
                postedRequests.add(this);
            }
            return new Response(this, null, null);
        }
        if ("me".equals(graphPath)) {
            String userId = Session.getStandInUserId();
            if (userId == null) {
                return new Response(this, null, new FacebookRequestError("GraphMethodException", "The stand-in holds no user"));
            }
            // The held user has null first and last names, unlike a real answer; only the id is
            // set.
            return new Response(this, graphUser(userId, null, null), null);
        }
        if ("me/friends".equals(graphPath)) {
            List<GraphUser> friends = new ArrayList<GraphUser>();
            for (String[] friend : Session.getStandInFriends()) {
                friends.add(graphUser(friend[0], friend[1], friend[2]));
            }
            return new Response(this, friends);
        }
        return new Response(this, null, new FacebookRequestError("GraphMethodException", "GET " + graphPath + " is not served by the stand-in"));
    }

    private static GraphUser graphUser(final String id, final String firstName, final String lastName) {
        return new GraphUser() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getFirstName() {
                return firstName;
            }

            @Override
            public String getLastName() {
                return lastName;
            }

            @Override
            public String toString() {
                return "GraphUser{id: " + id + "}";
            }
        };
    }

    /** Hands the response to the request's callback. */
    void deliver(Response response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }
}
