/*
 * Hosts a see-through screen that shows FacebookSharingDialog and posts its message, link and
 * image to the Facebook feed through FacebookConnector. A caller gets the launch intent from
 * buildSharingIntent, which puts the text in extras and keeps the bitmap in a static field;
 * onCreate copies that bitmap into the dialog's arguments. After the dialog reports a share, the
 * post listener drives the flow: needsLogin and needsPermissions register a one-shot receiver and
 * open FacebookAuthActivity, and that receiver retries the post with the stored message, URL and
 * image. Success, an error or a declined step finishes the activity, and onDestroy clears the
 * static bitmap.
 */
package com.sydetec.fanzone.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.analytics.base.AnalyticsActivity;
import com.sydetec.android.templates.facebook.FacebookAuthActivity;
import com.sydetec.android.templates.facebook.FacebookConnector;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.SydetecApp;
import com.sydetec.fanzone.tools.utils.SydetecAppUtils;

/**
 * Presentation:
 *
 * Dialog -> request login -> request publish permissions -> post
 *
 */
public class FacebookSharingActivity extends AnalyticsActivity implements FacebookSharingDialog.Delegate {

    /**
     * Each key is the class name with a suffix joined on directly, with no separator.
     * FacebookSharingDialog reads its arguments and saved state with these same keys.
     */
    public static final String INTENT_KEY_MESSAGE = FacebookSharingActivity.class.getName().concat("EXTRAS_KEY.MESSAGE");
    public static final String INTENT_KEY_URL     = FacebookSharingActivity.class.getName().concat("EXTRAS_KEY.URL");
    public static final String INTENT_KEY_IMAGE   = FacebookSharingActivity.class.getName().concat("EXTRAS_KEY.IMAGE");

    /**
     * Set by onShare so the login and permission receivers can retry the same post later.
     */
    private String messageToShare;
    private String urlToShare;

    // keep a reference of the image bitmap in a static field instead of passing it in the intent extras
    private static Bitmap imageToShare;

    /**
     * Shown by onShare while a post is running, and dismissed on success, on error and when
     * permissions are declined.
     */
    private ProgressDialog progressDialog;

    /**
     * The bitmap goes into the static field rather than the intent, so a second call before the
     * activity reads it replaces the image.
     */
    public static final Intent buildSharingIntent(Activity activity, String message, String url, Bitmap image) {
        Intent intent = new Intent(activity, FacebookSharingActivity.class);
        intent.putExtra(INTENT_KEY_MESSAGE, message);
        intent.putExtra(INTENT_KEY_URL, url);

        imageToShare = image;

        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the fade animations apply to this activity's entry.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onCreate(savedInstanceState);

        // Tablets are locked to landscape and phones to portrait, chosen by a boolean resource.
        if (getResources().getBoolean(R.bool.kw_is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        progressDialog = new ProgressDialog(this);

        // The content root gets the dark translucent color, which is what appears behind the
        // dialog.
        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
         // add a semi transparent background
        parent.setBackgroundResource(R.color.black_very_dark_transparent);

        // if there's no intent, finish the activity
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras == null) {
            finish();
            // Returning here keeps the dialog from being built with null arguments.
            return;
        }

        // show the dialog unless it is already attached
        FacebookSharingDialog shareDialog = (FacebookSharingDialog)
                getSupportFragmentManager().findFragmentByTag(FacebookSharingDialog.TAG);

        if (shareDialog == null) {
            shareDialog = new FacebookSharingDialog();
            // The static bitmap is copied into the extras bundle that becomes the dialog's
            // arguments, so the dialog keeps its own reference once onDestroy nulls the field.
            intentExtras.putParcelable(INTENT_KEY_IMAGE, imageToShare);
            shareDialog.setArguments(intentExtras);
            shareDialog.show(getSupportFragmentManager(), FacebookSharingDialog.TAG);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every path that ends this screen goes through finish, so each one gets the fade-out
        // exit.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // should have been unregistered but just in case it wasn't...
        try { unregisterReceiver(acquiredPermissionsReceiver); } catch (Exception e) { }
        try { unregisterReceiver(facebookLoginReceiver); } catch (Exception e) { }

        // Drops the static bitmap when the screen goes away, so the next share needs a fresh
        // buildSharingIntent call.
        imageToShare = null;
    }

    /*********************************************************************************
     *
     * Facebook login and permissions receivers
     */

    private BroadcastReceiver facebookLoginReceiver = new BroadcastReceiver() {
        // Only the cancel action finishes the activity; any other action that matches the
        // registered filter, such as SydetecApp.INTENT_KEY_ACTION_LOG_IN from needsLogin, retries
        // the post.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first makes each registration handle a single broadcast; needsLogin or
            // onNeedsLogin registers it again when needed.
            unregisterReceiver(this);

            // user cancel the facebook login
            if (FacebookAuthActivity.INTENT_ACTION_FACEBOOK_LOGIN_CANCELLED.equals(intent.getAction())) {
                FacebookSharingActivity.this.finish();
            } else {
                // continue posting to Facebook the user has been logged in
                FacebookConnector.sharedInstance().postToFeed(
                        FacebookSharingActivity.this,
                        messageToShare,
                        urlToShare,
                        imageToShare,
                        facebookConnectorPostListener);
            }
        }
    };

    private BroadcastReceiver acquiredPermissionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering makes the receiver one-shot. A missing permissions extra defaults to
            // false, so a broadcast without it counts as a failure and closes the screen.
            unregisterReceiver(this);

            // user cancelled or acquiring permissions has failed due to an error etc
            if (!intent.getBooleanExtra(FacebookAuthActivity.INTENT_EXTRA_FACEBOOK_PERMISSIONS_ACQUIRED, false)) {
                progressDialog.dismiss();
                FacebookSharingActivity.this.finish();
            }
            else {
                // continue posting to Facebook because permissions has been acquired succesfully
                FacebookConnector.sharedInstance().postToFeed(
                        FacebookSharingActivity.this,
                        messageToShare,
                        urlToShare,
                        imageToShare,
                        facebookConnectorPostListener);
            }
        }
    };

    /*********************************************************************************
     *
     * Facebook connector callback methods
     */

    private FacebookConnector.FacebookConnectorPostListener facebookConnectorPostListener =
            new FacebookConnector.FacebookConnectorPostListener() {
        // FacebookConnector calls back here after postToFeed; onSuccess and onError end the flow,
        // while needsLogin and needsPermissions hand it to FacebookAuthActivity.
        @Override
        public void onSuccess() {
            progressDialog.dismiss();
            FacebookSharingActivity.this.finish();
        }

        @Override
        public void onError(FacebookRequestError error) {
            // The error's string form is shown in the toast before the screen closes.
            Toast.makeText( FacebookSharingActivity.this,
                            "Failed to share: " + error,
                            Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            FacebookSharingActivity.this.finish();
        }

        @Override
        public void needsLogin() {
            // Unlike onNeedsLogin, this filter also takes the app's log-in action, so a successful
            // login makes the receiver post again.
            IntentFilter intentFilter = new IntentFilter(SydetecApp.INTENT_KEY_ACTION_LOG_IN);
            intentFilter.addAction(FacebookAuthActivity.INTENT_ACTION_FACEBOOK_LOGIN_CANCELLED);
            // The receiver is registered before FacebookAuthActivity starts, so the result
            // broadcast has a listener when it is sent.
            registerReceiver(facebookLoginReceiver, intentFilter);

            startActivity(FacebookAuthActivity.newIntent(
                    FacebookSharingActivity.this,
                    FacebookAuthActivity.Mode.LogIn));
        }

        @Override
        public void needsPermissions() {
            // Registered before the permissions screen opens for the same reason as in needsLogin.
            registerReceiver(acquiredPermissionsReceiver,
                             new IntentFilter(FacebookAuthActivity.INTENT_ACTION_FACEBOOK_PERMISSIONS_ACQUIRED));

            startActivity(FacebookAuthActivity.newIntent(
                    FacebookSharingActivity.this,
                    FacebookAuthActivity.Mode.PublishPermissions));
        }
    };

    /*********************************************************************************
     *
     * Fragment delegate methods
     */

    @Override
    public void onShare(FacebookSharingDialog dialog, String message, String url, Bitmap image) {
        // The share dialog closes first and the progress dialog takes its place.
        dialog.dismiss();

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.facebook_share_dialog_progress_message));
        progressDialog.setTitle(R.string.facebook_share_dialog_progress_title);
        progressDialog.show();

        // Kept for the receivers, which repeat this exact post after login or permissions are
        // granted.
        messageToShare = message;
        urlToShare = url;
        imageToShare = image;

        // Instead of succeeding, the connector may answer with needsLogin or needsPermissions,
        // which continues the flow through a receiver.
        FacebookConnector.sharedInstance().postToFeed(this, message, url, image, facebookConnectorPostListener);
    }

    @Override
    public void onCancelShare(FacebookSharingDialog dialog) {
        dialog.dismiss();

        // defer closing the activity a little
        SydetecUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                FacebookSharingActivity.this.finish();
            }
        }, 100);
    }

    @Override
    public void onNeedsLogin(FacebookSharingDialog dialog) {
        // Only the cancel action is registered here, so the receiver just finishes the activity if
        // the user backs out of login; a completed login returns to the open dialog.
        IntentFilter intentFilter = new IntentFilter(FacebookAuthActivity.INTENT_ACTION_FACEBOOK_LOGIN_CANCELLED);
        registerReceiver(facebookLoginReceiver, intentFilter);

        Intent intent = FacebookAuthActivity.newIntent(this, FacebookAuthActivity.Mode.LogIn);
        startActivity(intent);
    }

    @Override
    public String getActivityName() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the decrement in onStop so the app-wide count stays balanced while this
        // screen is visible.
        SydetecAppUtils.incrementActivityCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SydetecAppUtils.decrementActivityCount();
    }
}
