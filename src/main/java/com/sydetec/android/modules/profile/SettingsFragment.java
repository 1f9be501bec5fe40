/*
 * Shows and edits the signed-in user's settings. onCreateView looks up the profile views and
 * attaches handlers for the notification and sound toggles, Facebook connect and disconnect,
 * sign-out, about, picture changes and app rating. onStart fills the views from LoginManager's
 * current user and from stored preferences, and onResume resets the titles. A local broadcast
 * receiver, registered in onCreate and removed in onDestroy, refreshes the Facebook button label
 * after a log-in broadcast. Picture changes go to the gallery through startActivityForResult, come
 * back in onActivityResult, and are scaled, rotated and uploaded by sendImageHelper before being
 * shown.
 */
package com.sydetec.android.modules.profile;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydetec.android.components.fragment.TopBarFragment;
import com.sydetec.android.components.navigationbar.TopNavigationBar;
import com.sydetec.android.modules.R;
import com.sydetec.android.modules.tools.activity.SydetecTopBarActivity;
import com.sydetec.android.modules.tools.utils.SydetecAppUtils;
import com.sydetec.android.sdk.Sydetec;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.analytics.base.Analytics;
import com.sydetec.android.sdk.client.UserClient;
import com.sydetec.android.sdk.client.base.ClientCallback;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.client.base.RetryHelper;
import com.sydetec.android.sdk.managers.FriendsManager;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.managers.PictureManager;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.sdk.receiver.ReceiverUtils;
import com.sydetec.android.templates.facebook.FacebookAuthActivity;
import com.sydetec.android.templates.facebook.FacebookConnector;
import com.sydetec.android.utils.AnalyticsTools;
import com.sydetec.android.utils.SydetecSharedPreferences;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;

public class SettingsFragment extends TopBarFragment {
    // Picture requests
    private static final int NEW_COVER_PHOTO_REQUEST_CODE = 34;
    /**
     * These two codes let onActivityResult tell whether a gallery pick is for the cover or the
     * profile picture; results with any other code are ignored there.
     */
    private static final int NEW_PROFILE_PHOTO_REQUEST_CODE = 46;

    /**
     * Progress dialog shown during sign-out. It is set to null after dismissal, in either the
     * logout callback or onDestroy, so whichever runs second finds nothing to dismiss.
     */
    private ProgressDialog dialog;
    private TopNavigationBar topNavigationBar;

    // View holders
    private TextView userNameTextView = null;
    private TextView userBirthdayTextView = null;
    private TextView userGenderTextView = null;
    private CheckBox notifCheckBox = null;
    private CheckBox soundCheckBox = null;
    private Button facebookButton = null;
    private ImageView userCoverImageView = null;
    private ImageView userImageView = null;
    private Button signOutButton = null;
    private DisplayMetrics metrics;

    private boolean isTablet = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.fragment_profile_settings);

        userNameTextView = (TextView) mainLayout.findViewById(R.id.profile_username);
        userBirthdayTextView = (TextView) mainLayout.findViewById(R.id.profile_birthday);
        userGenderTextView = (TextView) mainLayout.findViewById(R.id.profile_gender_text);
        userCoverImageView = (ImageView) mainLayout.findViewById(R.id.profile_cover_image);
        userImageView = (ImageView) mainLayout.findViewById(R.id.profile_user_image);

        topNavigationBar = (TopNavigationBar)mainLayout.findViewById(R.id.sydetec_top_navigation_bar);

        notifCheckBox = (CheckBox) mainLayout.findViewById(R.id.profile_settings_notif_checkbox);
        // Writes straight to preferences. CompoundButton fires this listener only when the checked
        // state actually changes, so the setChecked call in onStart triggers it only if the stored
        // value differs from the box's current state.
        notifCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SydetecSharedPreferences.setNotificationsEnabled(getActivity(), isChecked);
            }
        });

        soundCheckBox = (CheckBox) mainLayout.findViewById(R.id.profile_settings_sounds_checkbox);
        // Because onStart's setChecked can trigger this when the stored value differs from the
        // layout's state, a settings.sounds event may be logged without any user tap.
        soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendAnalyticsSounds(isChecked);
                SydetecSharedPreferences.setSoundsEnabled(getActivity(), isChecked);
            }
        });

        facebookButton = (Button) mainLayout.findViewById(R.id.profile_settings_facebook_button);
        // The label is set from the current session state before any click can happen.
        updateFacebookButton();
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session state is read before the click acts: an open session logs the logout
                // event, a closed one logs the login event.
                sendAnalyticsFacebookConnection(FacebookConnector.sharedInstance().isSessionOpen());
                if (FacebookConnector.sharedInstance().isSessionOpen()) {
                    // The label flips to the connect text immediately, before the server answers.
                    // Both callbacks below then reset it from the real session state.
                    updateFacebookButton(false);
                    // RetryHelper calls triggerCall to ask the server to disconnect the account.
                    // On success, the local Facebook session is closed and the friends cache
                    // reset. On error, the session stays open, so the refresh restores the
                    // disconnect label and a toast is shown. All UI work is posted through
                    // runOnUIThread.
                    new RetryHelper<JSONArray>(new ClientCallback<JSONArray>() {
                        @Override
                        public void onSuccess(JSONArray object) {
                            FacebookConnector.sharedInstance().logout();
                            FriendsManager.getSharedManager().reset();
                            SydetecUtils.runOnUIThread(new Runnable() {
                                   @Override
                                public void run() {
                                    updateFacebookButton();
                                }
                            });
                        }

                        @Override
                        public void onError(ClientError error) {
                            SydetecUtils.runOnUIThread(new Runnable() {
                                   @Override
                                public void run() {
                                    updateFacebookButton();
                                    Toast.makeText(Sydetec.getSharedInstance().getContext(), "Failed to disconnect from Facebook", Toast.LENGTH_LONG).show();                }
                            });
                        }
                    }) {
                        @Override
                        protected void triggerCall(ClientCallback<JSONArray> callback) {
                            new UserClient().disconnectFromFacebook(callback);
                        }
                    }.start();
                } else {
                    // With no open session, log-in is handed to FacebookAuthActivity. The label is
                    // refreshed later by facebookLoginBroadcastReceiver if a log-in broadcast
                    // arrives.
                    startActivity(FacebookAuthActivity.newIntent(getActivity(), FacebookAuthActivity.Mode.LogIn));
                }
            }
        });

        signOutButton = (Button) mainLayout.findViewById(R.id.profile_settings_logout_button);
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is created on every tap and kept in the field so the logout
                // callback and onDestroy can dismiss it.
                dialog = new ProgressDialog(getActivity());
                dialog.setMessage(getString(R.string.profile_settings_progress_logging_out));
                dialog.setIndeterminate(true);
                dialog.show();
                Analytics.getInstance().logEvent("settings.logout", "click", null);
                // When logout completes, the steps run in this order: close the Facebook session,
                // send the log-out intent both system-wide and locally, dismiss the dialog, then
                // start the app's launch intent with FLAG_ACTIVITY_CLEAR_TASK.
                LoginManager.getSharedInstance().logout(new LoginManager.LogoutListener() {

                    @Override
                    public void onLogoutComplete() {
                        FacebookConnector.sharedInstance().logout();

                        // Broadcast logout, globally for the activities and locally for the SDK
                        Context context = Sydetec.getSharedInstance().getContext();
                        context.sendBroadcast(new Intent(ReceiverUtils.INTENT_KEY_ACTION_LOG_OUT));
                        LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext()).sendBroadcast(new Intent(ReceiverUtils.INTENT_KEY_ACTION_LOG_OUT));

                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }

                        Intent i = context.getPackageManager()
                                .getLaunchIntentForPackage(context.getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(i);


                    }
                });
            }
        });
        Button aboutButton = (Button) mainLayout.findViewById(R.id.profile_about_button);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchAboutActivity();
            }
        });

        Button setProfilePictureButton = (Button) mainLayout.findViewById(R.id.profile_set_picture_btn);
        setProfilePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is logged before the picker opens, so it counts taps even
                // when no image is chosen; the cover button below does the same.
                sendAnalyticsForUpdates("settings.set_picture");
                openGallery(NEW_PROFILE_PHOTO_REQUEST_CODE);
            }
        });

        Button setCoverPictureButton = (Button) mainLayout.findViewById(R.id.profile_set_cover_btn);
        setCoverPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnalyticsForUpdates("Change cover");
                openGallery(NEW_COVER_PHOTO_REQUEST_CODE);
            }
        });

        Button rateApp = (Button) mainLayout.findViewById(R.id.profile_settings_rate_button);
        rateApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendAnalyticsRating();
                SydetecAppUtils.openPlayStoreForApp(getActivity());

            }
        });
        return mainLayout;
    }

    /**
     * Any local broadcast matching the log-in action only refreshes the Facebook label; the
     * intent's contents are not read.
     */
    private BroadcastReceiver facebookLoginBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateFacebookButton();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, not onCreateView, so it spans the whole fragment lifetime that
        // onDestroy's unregister closes. updateFacebookButton checks facebookButton for null
        // because a broadcast may arrive before the views exist.
        LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext())
                .registerReceiver(facebookLoginBroadcastReceiver, new IntentFilter(ReceiverUtils.INTENT_KEY_ACTION_LOG_IN));
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no signed-in user, the profile fields are left untouched, but the toggles below are
        // still synced and the page view is still logged.
        User user = LoginManager.getSharedInstance().getUser();
        if (user != null) {
            userNameTextView.setText(user.getFullName());

            if (user.getBirthDate() != null) {
                DateFormat dateFormat = null;
                dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
                // Formatting in UTC shows the stored instant's UTC calendar day. For example, a
                // birth date stored as midnight UTC would otherwise appear as the previous day on
                // devices west of UTC.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                userBirthdayTextView.setText(dateFormat.format(user.getBirthDate()));
            } else {
                userBirthdayTextView.setText("--");
            }

            // Only M and F are mapped. Any other non-null value leaves the text view as it was,
            // whether that is layout text or an earlier value.
            if (user.getGender() != null) {
                if ("M".equals(user.getGender())) {
                    userGenderTextView.setText("Male");
                } else if ("F".equals(user.getGender())) {
                    userGenderTextView.setText("Female");
                }
            } else {
                userGenderTextView.setText("--");
            }

            // p1 and p2 fall back to a default avatar and a default header image, respectively,
            // when the URL is empty or loading fails.
            PictureManager p1 = PictureManager.builder().showImageForEmptyUri(R.drawable.sydetec_common_default_avatar).showImageOnFail(R.drawable.sydetec_common_default_avatar).build();
            PictureManager p2 = PictureManager.builder().showImageForEmptyUri(R.drawable.sydetec_profile_background_header).showImageOnFail(R.drawable.sydetec_profile_background_header).build();
            p1.displayImage(user.getPhotoArtworkUrl(), userImageView);
            p2.displayImage(user.getCoverArtworkUrl(), userCoverImageView);
        }

        soundCheckBox.setChecked(SydetecSharedPreferences.areSoundsEnabled(getActivity()));
        notifCheckBox.setChecked(SydetecSharedPreferences.areNotificationsEnabled(getActivity()));

        Analytics.getInstance().logPageView("/settings", null);
    }

    @Override
    public void onDestroy() {
        try {
            // Unregister the broadcast source on login / logout
            LocalBroadcastManager.getInstance(Sydetec.getSharedInstance().getContext())
                    .unregisterReceiver(facebookLoginBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver was not registered
        }

        // Dismissing here avoids a dialog that is still showing when the activity goes away, which
        // would leak its window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    /**
     * Pushed onto the same dialog fragment stack that AboutFragment later uses for its
     * TextFragments.
     */
    private void launchAboutActivity() {
        AboutFragment aboutFragment = new AboutFragment();
            getSydetecDialogFragment().pushFragment(aboutFragment);
    }

    // CHANGE PICTURES
    /**
     * Open a new Android gallery for selecting images
     *
     * @param requestCode
     *            profile or cover photo?
     */
    private void openGallery(int requestCode) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        // The result returns to onActivityResult with the same request code, which selects the
        // target image view.
        startActivityForResult(photoPickerIntent, requestCode);
    }

    /**
     * Handle setting images
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked. A pick that returns no intent is ignored, while an intent
        // without a data URI shows the failure toast.
        if ((requestCode == NEW_PROFILE_PHOTO_REQUEST_CODE || requestCode == NEW_COVER_PHOTO_REQUEST_CODE) && data != null) {
            Uri selectedImageUri = null;
            if (data != null) {
                selectedImageUri = data.getData();
            }
            if (selectedImageUri == null) {
                Toast.makeText(getActivity(), R.string.profile_settings_failed_photo_change, Toast.LENGTH_LONG).show();
            } else {
                // A gallery URI is converted to a full URI when getFullUriFromLocalGalleryUri
                // returns one; otherwise the original URI is used.
                Uri imageUri = SydetecUtils.getFullUriFromLocalGalleryUri(selectedImageUri);
                if (imageUri == null) {
                    imageUri = selectedImageUri;
                }
                // Determine which picture is changing
                if (requestCode == NEW_COVER_PHOTO_REQUEST_CODE) {
                    // The third argument is the scale passed to getReduceBitmap: 100000 for the
                    // cover and 30000 for the avatar. The posted keys cover and photo decide which
                    // user field the upload updates.
                    sendImageHelper(imageUri, userCoverImageView, 100000, "cover");
                } else if (requestCode == NEW_PROFILE_PHOTO_REQUEST_CODE) {
                    sendImageHelper(imageUri, userImageView, 30000, "photo");
                }
            }
        }
    }

    /**
     * Save the image the user selected onto the server
     */
    private void sendImageHelper(final Uri imageToSend, final ImageView holder, int scale, final String postKey) {
        if (imageToSend == null) {
            Toast.makeText(getActivity(), R.string.profile_settings_failed_photo_change, Toast.LENGTH_LONG).show();
        } else {
            // Loading is callback-based. The bitmap arrives in bitmapLoaded, which shows the
            // failure toast if it is null.
            SydetecAppUtils.getReduceBitmap(imageToSend, scale, new SydetecAppUtils.BitmapLoaderCallback() {

                @Override
                public void bitmapLoaded(Bitmap bitmap) {
                    if (bitmap == null) {
                        Toast.makeText(getActivity(), R.string.profile_settings_failed_photo_change, Toast.LENGTH_LONG).show();
                    } else {
                        String userId = LoginManager.getSharedInstance().getUserId();
                        // The angle, in degrees, comes from fixPhotoOrientation. The bitmap is
                        // rotated about its centre, so for example a 90-degree angle on a 400x300
                        // bitmap produces a 300x400 bitmap.
                        int rotateAngle = SydetecAppUtils.fixPhotoOrientation(getActivity(), imageToSend);

                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotateAngle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                        final Bitmap bmImageToSend = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                                true);

                        // The rotated bitmap itself goes into the update map under postKey and is
                        // passed with the current user id to updateUser.
                        final Map<String, Object> userDetails = new HashMap<String, Object>();
                        userDetails.put(postKey, bmImageToSend);

                        (new UserClient()).updateUser(userId, userDetails, new ClientCallback<User>() {
                            // The new image is shown only after the server reports success, so a
                            // failed upload leaves the previous picture in place.
                            @Override
                            public void onSuccess(User user) {
                                holder.setImageBitmap(bmImageToSend);
                                holder.postInvalidate();
                            }

                            @Override
                            public void onError(ClientError error) {
                                Toast.makeText(getActivity(), R.string.profile_settings_failed_photo_change, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Reads the live session state. The overload that takes a parameter lets the click handler
     * show the post-disconnect label before the server replies.
     */
    private void updateFacebookButton() {
        if (facebookButton != null) {
            updateFacebookButton(FacebookConnector.sharedInstance().isSessionOpen());
        }
    }

    private void updateFacebookButton(boolean sessionOpen) {
        if (facebookButton != null) {
            if (sessionOpen) {
                facebookButton.setText(R.string.profile_settings_fb_disconnect_button);
            } else {
                facebookButton.setText(R.string.profile_settings_fb_connect_button);
            }
        }
    }
    public void sendAnalyticsForUpdates(String actionName) {
        Analytics.getInstance().logEvent(actionName, "click", null);
    }
    public void sendAnalyticsFacebookConnection(boolean isFacebookLogged) {
        if (isFacebookLogged) {
            Analytics.getInstance().logEvent("settings.facebook_logout", "click", null);
        } else {
            Analytics.getInstance().logEvent("settings.facebook_login", "click", null);
        }
    }
    /**
     * Unlike the other events, this one sends ON or OFF as its second argument instead of click.
     */
    public void sendAnalyticsSounds(boolean isChecked) {
        String state;
        if (isChecked) {
            state = "ON";
        } else {
            state = "OFF";
        }
        Analytics.getInstance().logEvent("settings.sounds", state, null);
    }

    public void sendAnalyticsRating() {
        Analytics.getInstance().logEvent("settings.rating", "click", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the fragment's title and the phone host's top bar are restored
        // after returning from pushed fragments such as the about screen. The host's bar is
        // cleared except for its menu button first.
        topNavigationBar.setTitle(getResources().getString(R.string.profile_settings_title));
        if(activity instanceof SydetecTopBarActivity && !AnalyticsTools.isTablet(activity)){
            ((SydetecTopBarActivity) activity).topBarNavigation.clearTopBarExceptMenuButton();
            ((SydetecTopBarActivity) activity).topBarNavigation.setTitle(getResources().getString(R.string.profile_settings_title));
        }
    }
}
