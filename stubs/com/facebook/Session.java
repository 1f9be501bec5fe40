/*
 * Stand-in for the Facebook Android SDK 3.x Session: a sign-in that needs no network and no
 * Facebook app. Opening a session gives the access token and user id that the stand-in holds
 * (setStandInUser; a default token and id are held so the flow works as is). A held token of null
 * makes every login fail with CLOSED_LOGIN_FAILED. The token and granted permissions of an opened
 * session are cached in the app's shared preferences, which openActiveSessionFromCache reads back.
 * Status callbacks are called once per request, posted on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * No application id is read or required, unlike the SDK Session, and tokens carry no expiry, so a
 * cached token stays usable until closeAndClearTokenInformation.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private final Activity activity;
        private SessionLoginBehavior loginBehavior;
        private List<String> permissions = new ArrayList<String>();
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            this.loginBehavior = loginBehavior;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions != null ? new ArrayList<String>(permissions) : new ArrayList<String>();
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final Activity activity;
        private final List<String> permissions;
        private SessionLoginBehavior loginBehavior;
        private StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions != null ? new ArrayList<String>(permissions) : new ArrayList<String>();
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            this.loginBehavior = loginBehavior;
            return this;
        }
    }

    /*
     * What the stand-in hands out on login.
     */
    public static final String DEFAULT_STAND_IN_ACCESS_TOKEN = "standin-facebook-access-token";
    public static final String DEFAULT_STAND_IN_USER_ID = "100000000000001";

    private static volatile String heldAccessToken = DEFAULT_STAND_IN_ACCESS_TOKEN;
    private static volatile String heldUserId = DEFAULT_STAND_IN_USER_ID;
    private static List<String[]> heldFriends = new ArrayList<String[]>();

    private static final String CACHE_PREFERENCES = "com.facebook.standin.SessionCache";
    private static final String CACHE_KEY_TOKEN = "token";
    private static final String CACHE_KEY_PERMISSIONS = "permissions";

    private static Session activeSession;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final List<String> permissions = new ArrayList<String>();

    public Session(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Sets the token and user id that later logins give. A null token makes logins fail. A post
     * made with another token than this one is refused, as Facebook refuses a revoked token.
     */
    public static void setStandInUser(String accessToken, String userId) {
        heldAccessToken = accessToken;
        heldUserId = userId;
    }

    static String getStandInAccessToken() {
        return heldAccessToken;
    }

    static String getStandInUserId() {
        return heldUserId;
    }

    /**
     * Sets the friends that a friends request gives, each as {id, first name, last name}.
     */
    public static void setStandInFriends(String[]... friends) {
        heldFriends = Arrays.asList(friends);
    }

    static List<String[]> getStandInFriends() {
        return heldFriends;
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Opens a session from the cached token, with no UI, and makes it the active session. Returns
     * null, and leaves the active session as it is, when no token is cached.
     */
    public static Session openActiveSessionFromCache(Context context) {
        SharedPreferences cache = cache(context);
        String token = cache.getString(CACHE_KEY_TOKEN, null);
        if (token == null) {
            return null;
        }
        Session session = new Session(context);
        synchronized (session) {
            // The cached token is taken with no check against the held one, so after
            // setStandInUser changes the token this session opens yet its POST requests are
            // refused.
            session.accessToken = token;
            String cachedPermissions = cache.getString(CACHE_KEY_PERMISSIONS, "");
            if (!TextUtils.isEmpty(cachedPermissions)) {
                Collections.addAll(session.permissions, cachedPermissions.split(","));
            }
            session.state = SessionState.OPENED;
        }
        setActiveSession(session);
        return session;
    }

    public synchronized SessionState getState() {
        return state;
    }

    public synchronized boolean isOpened() {
        return state.isOpened();
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public synchronized void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
        permissions.clear();
        cache(context).edit().clear().commit();
    }

    /**
     * Signs in with the held token and the request's permissions. The request's callback gets
     * OPENED, or CLOSED_LOGIN_FAILED with an exception when the stand-in holds no token.
     */
    public void openForRead(final OpenRequest openRequest) {
        synchronized (this) {
            if (state != SessionState.CREATED) {
                throw new UnsupportedOperationException("Session: only a new session can be opened, this one is " + state);
            }
            state = SessionState.OPENING;
        }
        // Only the final state reaches the callback; the SDK's callback also hears OPENING first.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SessionState newState;
                Exception exception = null;
                synchronized (Session.this) {
                    String token = heldAccessToken;
                    if (token == null) {
                        state = SessionState.CLOSED_LOGIN_FAILED;
                        exception = new FacebookException("Login failed: the stand-in holds no access token");
                    } else {
                        accessToken = token;
                        permissions.clear();
                        permissions.addAll(openRequest.permissions);
                        state = SessionState.OPENED;
                        saveToCache();
                    }
                    newState = state;
                }
                if (openRequest.callback != null) {
                    openRequest.callback.call(Session.this, newState, exception);
                }
            }
        });
    }

    /**
     * Grants the requested permissions to the open session; the request's callback then gets
     * OPENED_TOKEN_UPDATED.
     */
    public void requestNewPublishPermissions(final NewPermissionsRequest newPermissionsRequest) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: new permissions can only be requested for an open session");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SessionState newState;
                synchronized (Session.this) {
                    if (state.isOpened()) {
                        // Every string is granted at once, with no prompt and no check of what
                        // kind of permission it is.
                        for (String permission : newPermissionsRequest.permissions) {
                            if (!permissions.contains(permission)) {
                                permissions.add(permission);
                            }
                        }
                        state = SessionState.OPENED_TOKEN_UPDATED;
                        saveToCache();
                    }
                    newState = state;
                }
                if (newPermissionsRequest.callback != null) {
                    newPermissionsRequest.callback.call(Session.this, newState, null);
                }
            }
        });
    }

    /**
     * The stand-in starts no login activity, so there is never a result for it.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void saveToCache() {
        cache(context).edit()
                .putString(CACHE_KEY_TOKEN, accessToken)
                .putString(CACHE_KEY_PERMISSIONS, TextUtils.join(",", permissions))
                .commit();
    }

    private static SharedPreferences cache(Context context) {
        return context.getSharedPreferences(CACHE_PREFERENCES, Context.MODE_PRIVATE);
    }
}
