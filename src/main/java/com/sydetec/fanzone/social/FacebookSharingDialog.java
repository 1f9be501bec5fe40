/*
 * Shows a non-cancelable dialog where the user edits a post message and previews the image before
 * sharing. If the hosting activity implements Delegate, it receives the Share and Cancel taps and
 * a login request. The inputs arrive as arguments under FacebookSharingActivity's keys.
 * onCreateDialog builds the views, then onActivityCreated fills them from saved state or the
 * arguments and asks for login when no Facebook session is open. onSaveInstanceState copies the
 * arguments into the saved state so a recreated dialog reads the same values.
 */
package com.sydetec.fanzone.social;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.templates.facebook.FacebookConnector;
import com.sydetec.apps.fanzone.R;

public class FacebookSharingDialog extends DialogFragment {

    /**
     * FacebookSharingActivity looks the dialog up by this tag so it does not add a second copy on
     * recreation.
     */
    public static final String TAG = FacebookSharingDialog.class.getSimpleName();

    public interface Delegate {
        void onShare(FacebookSharingDialog dialog, String message, String url, Bitmap image);
        void onCancelShare(FacebookSharingDialog dialog);
        void onNeedsLogin(FacebookSharingDialog dialog);
    }

    private Bitmap imageToShare;
    private String urlToShare;
    private EditText messageEditText;
    private ImageView imageView;
    /**
     * Set in onAttach only when the activity implements Delegate; while it is null, both buttons
     * do nothing and no login is requested.
     */
    private Delegate delegate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.FacebookShareDialogTheme);

        View dialogView = LayoutInflater.from(getActivity())
                                        .inflate(R.layout.fragment_dialog_facebook_share,
                                                 null);

        messageEditText = (EditText) dialogView.findViewById(R.id.facebook_share_dialog_edit_text);
        imageView = (ImageView) dialogView.findViewById(R.id.facebook_share_dialog_image);

        TopNavigationBar navigationBar = (TopNavigationBar) dialogView.findViewById(R.id.facebook_share_dialog_titlebar);
        navigationBar.setTitle(getString(R.string.facebook_share_dialog_title));
        navigationBar.setLeftTextButton(getString(R.string.facebook_share_dialog_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onCancelShare(FacebookSharingDialog.this);
                }
            }
        });
        navigationBar.setRightTextButton(getString(R.string.facebook_share_dialog_share), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {

                    // The text is read at tap time so the user's edits are sent; the URL and image
                    // are the ones loaded in onActivityCreated.
                    String sendMessage = messageEditText.getText().toString();
                    delegate.onShare(FacebookSharingDialog.this,sendMessage,
                            urlToShare,
                            imageToShare);
                }
            }
        });

        dialog.setContentView(dialogView);
        // With both flags off, back presses and outside taps leave the dialog open, so it only
        // closes through the delegate.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // DialogFragment applies its own cancelable flag to the dialog, so the setting is repeated
        // at fragment level.
        setCancelable(false);

        // Saved state holds a copy of the arguments, so both branches read the same three keys.
        if (savedInstanceState != null) {
            imageToShare =  (Bitmap) savedInstanceState.getParcelable(FacebookSharingActivity.INTENT_KEY_IMAGE);
            // The field shows the message, a space, then the share_url string resource, so "Great
            // match" becomes "Great match " followed by that text.
            messageEditText.setText(savedInstanceState.getString(FacebookSharingActivity.INTENT_KEY_MESSAGE) + " " + getString(R.string.facebook_connection_dialog_message_share_url));
            urlToShare =  savedInstanceState.getString(FacebookSharingActivity.INTENT_KEY_URL);
        } else {
            Bundle bundle = getArguments();
            imageToShare =  (Bitmap) bundle.getParcelable(FacebookSharingActivity.INTENT_KEY_IMAGE);
            messageEditText.setText(bundle.getString(FacebookSharingActivity.INTENT_KEY_MESSAGE) + " " + getString(R.string.facebook_connection_dialog_message_share_url));
            urlToShare =  bundle.getString(FacebookSharingActivity.INTENT_KEY_URL);
        }

        imageView.setImageBitmap(imageToShare);

        // The login request goes through the delegate only, which opens FacebookAuthActivity while
        // the dialog stays shown.
        if (!FacebookConnector.sharedInstance().isSessionOpen() && delegate != null) {
            delegate.onNeedsLogin(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only an activity that implements Delegate becomes the delegate; any other host leaves
        // the field null.
        if (activity instanceof Delegate) {
            delegate = (Delegate) activity;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copying the arguments here is what fills the savedInstanceState branch in
        // onActivityCreated.
        super.onSaveInstanceState(outState);

        // save parameters in the instance state
        outState.putAll(getArguments());
    }
}
