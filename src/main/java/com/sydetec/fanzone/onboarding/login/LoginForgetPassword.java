/*
 * An Android screen that takes an email address and asks the user service to send a password reset
 * for it. Pressing the keyboard action or the top bar's send button calls submit, which logs an
 * analytics event, checks the address format, then shows a progress dialog and starts the request.
 * The progressDialog field also works as an in-flight guard: while it is set, further submits send
 * nothing, and each reply path dismisses and clears it. A success closes the screen once
 * acknowledged, a 404 reports an unknown address, and any other error shows a generic failure.
 */
package com.sydetec.fanzone.onboarding.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.client.UserClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.client.error.FetcherError;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.tools.activity.SydetecTopBarActivity;

public class LoginForgetPassword extends SydetecTopBarActivity {
    private EditText emailField;
    /**
     * Non-null only while a reset request is pending, which is what stops submit from sending a
     * second request.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.activity_login_forget_password);
        emailField = (EditText) findViewById(R.id.forgetpassword_mail_edittext);
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits when the action carries a key event or has action id 0. Returning false
                // leaves the editor's default handling in place as well.
                if (event != null || actionId == 0) {
                    submit();
                }
                return false;
            }
        });

        TextView forgotPassDetail = (TextView) findViewById(R.id.forgetpassword_detail);
        // The detail text is a format string that gets the app name inserted into it.
        forgotPassDetail.setText(getString(R.string.forgetpassword_detail, getString(com.belmenia.R.string.app_name)));

        topBarNavigation.setRightTextButton(getString(R.string.forgotpassword_send), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
        topBarNavigation.setRightTextButtonBackground(R.drawable.button_go_xml);
        topBarNavigation.setTitle(getResources().getString(R.string.forgetpassword_title_bar));
    }

    private void submit() {
        // Logged on every attempt, including invalid addresses and repeat taps that send nothing.
        sendAnalytics();

        // The format check uses a lowercased copy, while the request below sends the text exactly
        // as typed.
        if (!SydetecUtils.checkEmail(emailField.getText().toString().toLowerCase())) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.create_account_invalid_email_format)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();

        } else if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.forgotpassword_progress_title);
            progressDialog.setMessage(getString(R.string.forgotpassword_progress_message));
            progressDialog.show();

            new UserClient().resetPasswordWithEmail(emailField.getText().toString(), new ClientCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    handleResponse(true);
                }

                public void onError(ClientError error) {
                    FetcherError currentError = null;
                    // Only a FetcherError carries a response code, so null or any other error type
                    // falls through to the generic failure dialog.
                    if (error != null && error instanceof FetcherError) {
                        currentError = (FetcherError) error;
                    }
                    // A 404 is shown as an unregistered address. This dialog has no button and
                    // leaves the screen open so the address can be corrected.
                    if (currentError != null && currentError.responseCode == 404) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginForgetPassword.this);
                        builder.setTitle(R.string.forgotpassword_error_title);
                        builder.setMessage(R.string.forgotpassword_email_not_exists);
                        builder.create().show();
                    } else {
                        handleResponse(false);
                    }

                }

            });
        }
    }

    private void sendAnalytics() {
        Analytics.getInstance().logEvent("user.forgot_password", "click", null);

    }

    /**
     * Used for success and for every error except 404. It is called only from the request
     * callbacks, so progressDialog is always set when it runs. OK finishes the activity only on
     * success, and after a failure the screen stays open for a retry.
     */
    private void handleResponse(final boolean success) {
        progressDialog.dismiss();
        progressDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(success ? R.string.forgotpassword_success_title : R.string.forgotpassword_error_title);
        builder.setMessage(success ? R.string.forgotpassword_success_message : R.string.forgotpassword_error_message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (success) {
                    finish();
                }
            }
        });
        builder.create().show();
    }

    @Override
    public String getActivityName() {
        // Fixed path-style name this screen reports to its base activity.
        return "/on_boarding/login/forgot_password";
    }


}
