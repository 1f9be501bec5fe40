/*
 * Runs the Facebook authentication flow in its own activity. newIntent stores the chosen Mode by
 * name, and onCreate reads it back and starts either a login or a publish-permission request
 * through the shared FacebookConnector. In both cases a UiLifecycleHelper is bound to the same
 * status callback that the request uses. Lifecycle events and activity results are forwarded to
 * the helper and to the active session so the SDK can complete its dialogs. In login mode an
 * opened session starts a Sydetec login with the Facebook token, and loginResultListener finishes
 * the activity with the outcome.
 */
package com.sydetec.android.templates.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.sydetec.android.sdk.analytics.base.AnalyticsActivity;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.templates.R;
import com.sydetec.android.utils.AnalyticsTools;

/**
 * Runs either a Facebook login or a publish-permission request, then finishes. Login reports
 * through result codes (and a failed login also through a broadcast); the permission request
 * reports through a broadcast.
 */
public class FacebookAuthActivity extends AnalyticsActivity {

    /**
     * Request code for starting this activity for a result; the two result codes below are the
     * only ones finishFromLogin sets.
     */
    public static final int LOGIN_FACEBOOK_REQUEST_CODE         = 222;
    public static final int LOGIN_FACEBOOK_RESULT_CODE_SUCCESS  = 2220;
    public static final int LOGIN_FACEBOOK_RESULT_CODE_FAILED   = 2221;

    /**
     * Each action and extra name is the class name with the suffix appended directly, with no
     * separator between them.
     */
    public static final String INTENT_ACTION_FACEBOOK_LOGIN_CANCELLED = FacebookAuthActivity.class.getName().concat("ACTION.FACEBOOK_LOGIN_CANCELLED");
    public static final String INTENT_ACTION_FACEBOOK_PERMISSIONS_ACQUIRED = FacebookAuthActivity.class.getName().concat("ACTION.FACEBOOK_PERMISSIONS_ACQUIRED");
    public static final String INTENT_EXTRA_FACEBOOK_PERMISSIONS_ACQUIRED = FacebookAuthActivity.class.getName().concat("EXTRA.FACEBOOK_PERMISSIONS_ACQUIRED");

    public enum Mode {
        LogIn,
        PublishPermissions
    }

    private static final String INTENT_KEY_MODE = FacebookAuthActivity.class.getName().concat("EXTRAS_KEY.MODE");

    private UiLifecycleHelper uiLifeCycleHelper = null;

    public static Intent newIntent(Context context, Mode mode) {
        Intent intent = new Intent(context, FacebookAuthActivity.class);
        // The mode travels as its enum name and is parsed back with Mode.valueOf in onCreate.
        intent.putExtra(INTENT_KEY_MODE, mode.name());

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock screen orientation
        if (AnalyticsTools.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.fragment_facebook_login);

        // With no extras, or with no mode extra, the activity falls back to login.
        Mode mode = Mode.LogIn;

        Bundle extras = getIntent().getExtras();
        if( extras != null ) {
            String modeStr = extras.getString(INTENT_KEY_MODE);
            if( modeStr == null )
                modeStr = Mode.LogIn.name();
            // Mode.valueOf throws IllegalArgumentException for a name that matches no constant.
            mode = Mode.valueOf(modeStr);
        }

        // Both branches assign uiLifeCycleHelper, so the lifecycle methods below can call it
        // without a null check.
        if( mode == Mode.LogIn ) {
            uiLifeCycleHelper = new UiLifecycleHelper(this, loginStatusCallback);
            FacebookConnector.sharedInstance().login(this, loginStatusCallback);
        } else {
            uiLifeCycleHelper = new UiLifecycleHelper(this, permissionsStatusCallback);
            FacebookConnector.sharedInstance().requestPublishPermissions(this, permissionsStatusCallback);
        }

        // Must run after the helper is created above, and receives the saved state so the SDK can
        // restore the session after recreation.
        uiLifeCycleHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiLifeCycleHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiLifeCycleHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiLifeCycleHelper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same result is passed both to the active session and to the helper.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        uiLifeCycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiLifeCycleHelper.onSaveInstanceState(outState);
    }

    /*
     * Callback
     */
    private Session.StatusCallback permissionsStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Any status change, including an error, ends the permission flow, and the broadcast
            // carries whether every configured publish permission is now granted.
            finishFromPermissions(FacebookConnector.sharedInstance().hasPublishPermissions());
        }
    };

    private Session.StatusCallback loginStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // A failed Facebook login is reported through the Sydetec listener, which finishes
            // with the failure code.
            if (state == SessionState.CLOSED_LOGIN_FAILED) {
                loginResultListener.onError(new ClientError("Cannot login to Sydetec with Facebook, login with Facebook first"));
            }
            else if (state.isOpened()) {
                // Once the Facebook session is open, the Sydetec login with the token is started
                // and reports to loginResultListener, which finishes with the outcome.
                LoginManager.getSharedInstance().loginWithFacebookToken(FacebookConnector.sharedInstance().getToken(), loginResultListener);
                // Logs only whether a token exists, never its value.
                Log.d("debug", "fb token " + (FacebookConnector.sharedInstance().getToken() != null ? "loaded" : "missing"));
            }
        }
    };

    private LoginManager.LoginResultListener loginResultListener = new LoginManager.LoginResultListener() {
        @Override
        public void onSuccess(User user) {
            // After the Sydetec login, reopens the cached Facebook session if it is not already
            // open.
            FacebookConnector.sharedInstance().loginFromCache();
            finishFromLogin(true);
        }

        @Override
        public void onError(ClientError error) {
            // Every Sydetec login failure, including the Facebook failure raised above, ends with
            // the failure result code and the cancellation broadcast.
            finishFromLogin(false);
        }
    };

    /*
     * Private methods
     */
    private void finishFromLogin(boolean isConnected) {
        // Only a result code is set; no data intent is returned. A failed or cancelled login is
        // also broadcast, for callers that did not start this activity for a result.
        if (isConnected) setResult(LOGIN_FACEBOOK_RESULT_CODE_SUCCESS);
        else {
            setResult(LOGIN_FACEBOOK_RESULT_CODE_FAILED);
            sendBroadcast(new Intent(INTENT_ACTION_FACEBOOK_LOGIN_CANCELLED));
        }
        finish();
    }

    private void finishFromPermissions(boolean hasPermissions) {
        Intent intent = new Intent(INTENT_ACTION_FACEBOOK_PERMISSIONS_ACQUIRED);
        intent.putExtra(INTENT_EXTRA_FACEBOOK_PERMISSIONS_ACQUIRED, hasPermissions);
        // The permission outcome is only broadcast, and no result code is set, so a caller waiting
        // for a result sees the default code.
        sendBroadcast(intent);
        finish();
    }

    /*
     * Implementation of AnalyticsActivity
     */
    @Override
    public String getActivityName() {
        return null;
    }
}
