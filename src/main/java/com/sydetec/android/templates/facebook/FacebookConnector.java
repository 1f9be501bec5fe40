/*
 * Wraps the Facebook SDK's active Session for the app. A lazily created singleton reads the read
 * and publish permission lists from string-array resources. It uses them to open a session for
 * reading, to request publish permissions and to check the current session and token. It also
 * posts a photo with a message to the user's feed. Every method goes through
 * Session.getActiveSession(), so its state is shared with any other code using the SDK's active
 * session. Posting needs a login first and publish permissions second, and postToFeed reports
 * which step is missing through FacebookConnectorPostListener instead of starting it.
 */
package com.sydetec.android.templates.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.templates.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FacebookConnector {

    /*
     * Constants
     */
    private static final String TAG = FacebookConnector.class.getSimpleName();

    /*
     * Singleton
     */
    private static FacebookConnector facebookConnector;

    public static FacebookConnector sharedInstance() {
        if (facebookConnector == null) {
            // Created on first use from the Sydetec shared context, which must already be
            // available or the constructor throws.
            facebookConnector = new FacebookConnector(Sydetec.getSharedInstance().getContext());
        }
        return facebookConnector;
    }

    /*
     * Private fields
     */
    private List<String> readPermissions;
    /**
     * Every entry must be granted for hasPublishPermissions to return true, and the whole list is
     * what requestPublishPermissions asks for.
     */
    private List<String> publishPermissions;

    /**
     * postToFeed calls at most one of these per call. onError receives null when the request could
     * not be built or started.
     */
    public interface FacebookConnectorPostListener {
        public void needsLogin();
        public void needsPermissions();
        public void onSuccess();
        public void onError(FacebookRequestError error);
    }

    /*
     * Constructors - only call from sharedInstance()
     *
     * @param context Context to read permissions
     */
    public FacebookConnector(Context context) {

        // Fails early with a clear message instead of a NullPointerException at getResources.
        if(context == null)
            throw new IllegalStateException("Context cannot be null");

        String[] readPermissionsArray = context.getResources().getStringArray(R.array.facebook_read_permissions);
        readPermissions = new ArrayList<String>(readPermissionsArray.length);
        // Copies the resource array into a mutable list and keeps its order.
        Collections.addAll(readPermissions, readPermissionsArray);

        String[] publishPermissionsArray = context.getResources().getStringArray(R.array.facebook_publish_permissions);
        publishPermissions = new ArrayList<String>(publishPermissionsArray.length);
        Collections.addAll(publishPermissions, publishPermissionsArray);
    }

    /*
     * Public methods
     */
    public void login(Activity activity, Session.StatusCallback callback) {

        // Without a callback the login is not started at all.
        if(callback == null) {
            Log.e(TAG, "Callback cannot be null, returning");
            return;
        }
        
        if (isSessionOpen()) {
            // An already open session is reported synchronously, so the callback runs before login
            // returns.
            callback.call(Session.getActiveSession(), Session.getActiveSession().getState(), null);
            return;
        }

        Session.OpenRequest openRequest = new Session.OpenRequest(activity);

        // A resource flag lets the app skip single sign-on through the installed Facebook app.
        boolean suppressSSO = activity.getResources().getBoolean(R.bool.facebook_suppress_sso);
        if (suppressSSO) {
            openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        }
        openRequest.setPermissions(readPermissions);
        openRequest.setCallback(callback);

        // A new Session always replaces the current active one before it is opened for reading
        // with the configured permissions.
        Session session = new Session(activity);
        Session.setActiveSession(session);
        session.openForRead(openRequest);
    }

    public void loginFromCache(){
        // Acts only when no session is open; an open session is left untouched.
        if (!isSessionOpen()) {
            Session.openActiveSessionFromCache(Sydetec.getSharedInstance().getContext());
        }
    }

    public void logout() {
        if (isSessionOpen()) {
            // Clearing the token information also removes the cached token, so loginFromCache can
            // no longer reopen this session.
            Session.getActiveSession().closeAndClearTokenInformation();
        }
    }

    public String getToken() {
        // Returns null when there is no active session or it has no token.
        return isTokenLoaded() ? Session.getActiveSession().getAccessToken() : null;
    }

    public boolean hasActiveSession() {
        return Session.getActiveSession() != null;
    }

    public boolean isSessionOpen() {
        return hasActiveSession() && Session.getActiveSession().isOpened();
    }

    public boolean isTokenLoaded() {
        return hasActiveSession() && Session.getActiveSession().getAccessToken() != null;
    }

    /**
     * Post to feed as image
     *
     * @deprecated
     * This is the same as postToFeed(Activity activity, String text, Bitmap image, FacebookConnectorPostListener listener).
     * The link is ignored.
     */
    @Deprecated
    public void postToFeed(Activity activity, String text,  String link, Bitmap image, FacebookConnectorPostListener listener) {
        postToFeed(activity, text, image, listener);
    }

    public void  postToFeed(Activity activity, String text, Bitmap image, FacebookConnectorPostListener listener) {

        // Returns without any callback when the activity or the listener is null.
        if( activity == null || listener == null )
            return;

        if (!isSessionOpen()) {
            listener.needsLogin();
            return;
        }
        if (!hasPublishPermissions()) {
            listener.needsPermissions();
            return;
        }

        try {
            Bundle postParams = new Bundle();
            postParams.putString("message", text);
            if (image != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Encodes the bitmap as JPEG at quality 100 and sends the bytes as the picture
                // parameter.
                image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                postParams.putByteArray("picture", byteArray);
            }

            Request.Callback callback = new Request.Callback() {
                public void onCompleted(Response response) {
                    FacebookRequestError error = response.getError();
                    if( error == null )
                        listener.onSuccess();
                    else
                        listener.onError(error);
                }
            };

            // Posts to the me/photos edge of the active session with the text as the message
            // parameter.
            Request request = new Request(Session.getActiveSession(), "me/photos", postParams, HttpMethod.POST, callback);

            RequestAsyncTask task = new RequestAsyncTask(request);
            // Runs in the background; the callback later reports success or the response's error.
            task.execute();

        } catch(Exception e) {
            // Failures before the request starts have no FacebookRequestError, so listeners must
            // accept null.
            listener.onError(null);
        }
    }

    public boolean hasPublishPermissions() {
        // Returns true only when there is an active session, which need not be open, and every
        // configured publish permission appears in the granted list, ignoring case. For example,
        // with configured [a, b] and granted [B, c], a is missing and the result is false. An
        // empty configured list with an active session gives true.
        boolean hasPublishPermissions = false;
        if (hasActiveSession()) {
            hasPublishPermissions = true;
            for (String perm : publishPermissions) {
                boolean hasPermission = false;
                for (String permAcquired : Session.getActiveSession().getPermissions()) {
                    // Once a match is found, hasPermission stays true for the rest of the granted
                    // list.
                    if (hasPermission || perm.equalsIgnoreCase(permAcquired)) {
                        hasPermission = true;
                    }
                }
                // A single missing permission sets the result to false, and it stays false for
                // every later permission.
                if (hasPublishPermissions && hasPermission) {
                    hasPublishPermissions = true;
                } else {
                    hasPublishPermissions = false;
                }
            }
        }
        return hasPublishPermissions;
    }

    public void requestPublishPermissions(Activity activity, Session.StatusCallback statusCallback) {

        // Does nothing and never calls statusCallback when no session is open.
        if (isSessionOpen()) {
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, publishPermissions);
            newPermissionsRequest.setCallback(statusCallback);

            boolean suppressSSO = activity.getResources().getBoolean(R.bool.facebook_suppress_sso);
            if (suppressSSO) {
                newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
            }

            // Adds the publish permissions to the existing open session, and the SDK reports the
            // outcome through statusCallback.
            Session.getActiveSession().requestNewPublishPermissions(newPermissionsRequest);
        }
    }
}
