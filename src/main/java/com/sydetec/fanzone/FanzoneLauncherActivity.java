/*
 * Decides at startup where the app goes: after a one-second delay it opens the tabbed home if the
 * login manager can connect, otherwise the on-boarding screens, and then finishes itself.
 * Meanwhile it checks Play services and records the result in shared preferences, locks
 * orientation by device type, and starts the notification engine. It also keeps a shared activity
 * count balanced across onStart and onStop.
 */
package com.sydetec.fanzone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.widget.ImageView;

import com.belmenia.Carnival;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sydetec.android.sdk.SydetecUtils;
import com.sydetec.android.sdk.analytics.base.AnalyticsActivity;
import com.sydetec.android.sdk.client.base.ClientError;
import com.sydetec.android.sdk.managers.LoginManager;
import com.sydetec.android.sdk.model.User;
import com.sydetec.android.templates.facebook.FacebookConnector;
import com.sydetec.apps.fanzone.R;
import com.sydetec.fanzone.onboard.OnBoardTabFragmentActivity;
import com.sydetec.fanzone.onboarding.OnBoardingFragmentActivity;
import com.sydetec.android.utils.AnalyticsTools;
import com.sydetec.fanzone.tools.utils.SydetecAppUtils;
import com.sydetec.fanzone.tools.utils.SydetecSharedPreferences;

/**
 * Class used to manage the app loading at startup.
 * From here, the app will determine whether it should:
 * 		- go to the on-boarding screen, because the user is not connected
 * 		- go to the app home, because the user is connected
 */
public class FanzoneLauncherActivity extends AnalyticsActivity {

    private static final String TAG = FanzoneLauncherActivity.class.getSimpleName();

	/** Time before the launch activity launches the onboarding or main activity. */
	private static final long DELAY_BEFORE_LAUNCH_MILLISECONDS = 1000;
	private ImageView img = null;

	// Handler to manage the app launch
	private final Handler handler = new Handler();

	/**
	 * Request code passed to the Play services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	///////////////////////////////////////////////////////////////////////
	///////////////////////    ACTIVITY    ///////////////////////////////
	///////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set, so a recoverable-error dialog can appear over the splash;
		// the availability flag is stored in either case.
		checkPlayServices();
		// Tablets are locked to landscape and phones to portrait.
		if (AnalyticsTools.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_sydetec_launch);

		// Retrieve img view
		img = (ImageView) findViewById(R.id.launchImage);

		// Uses the application context, so the notification engine does not keep a reference to
		// this activity.
		Carnival.startEngine("YOUR_CARNIVAL_API_KEY", "YOUR_GCM_SENDER_ID",
				getApplicationContext());
		// Tapping a notification reopens this launcher; CLEAR_TOP with SINGLE_TOP reuses an
		// instance already on top instead of stacking a new one.
		Intent responderIntent = new Intent(this, FanzoneLauncherActivity.class);
		responderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		responderIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Carnival.setNotificationResponder(responderIntent);
		Carnival.setNotificationIcon(R.drawable.app_icon);

		final LoginManager loginManager = LoginManager.getSharedInstance();
		// Navigation to the tabbed home is scheduled before the saved-token login starts and does
		// not wait for its result; a successful login then restores the Facebook session from
		// cache.
		if (loginManager.canConnect()) {
			launchDelayedOnBoard();

			loginManager.loginWithSavedUserToken(new LoginManager.LoginResultListener() {

				@Override
				public void onSuccess(User loggedUser) {
					// User is now/still connected, we can see connected
					FacebookConnector.sharedInstance().loginFromCache();
				}

				@Override
				public void onError(ClientError error) {

				}
			});
		} else {
			launchDelayedOnBoarding();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on every resume, so the stored flag picks up changes made after the dialog,
		// such as an update to Play services.
		checkPlayServices();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the decrement in onStop, so the shared count rises and falls once per
		// visible period.
		SydetecAppUtils.incrementActivityCount();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SydetecAppUtils.decrementActivityCount();
	}

	@Override
	public String getActivityName() {
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	///////////////////////////////////////////////////////////////////////
	///////////////////////   PRIVATE METHODS    //////////////////////////
	///////////////////////////////////////////////////////////////////////

	private void launchDelayedOnBoard() {
		// Opens the tabbed home after the delay and finishes the launcher, so Back does not return
		// to the splash.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(FanzoneLauncherActivity.this, OnBoardTabFragmentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		}, DELAY_BEFORE_LAUNCH_MILLISECONDS);
	}

	/**
	 * Same flow as launchDelayedOnBoard, but it targets the on-boarding screens for users who
	 * cannot connect.
	 */
	private void launchDelayedOnBoarding() {
		final Activity activity = this;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(activity, OnBoardingFragmentActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		}, DELAY_BEFORE_LAUNCH_MILLISECONDS);
	}

	/**
	 * Called when this activity is destroyed. Release the bitmap shown on it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Guarded because findViewById may have returned null; clearing the bitmap drops the image
		// reference held by the view.
		if (img != null) {
			img.setImageBitmap(null);
		}
	}

	private void checkPlayServices() {
		// First check that the device has the play services corresponding to the current build.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// Any code other than success stores false, whether or not it is recoverable; only
		// recoverable codes show the dialog, and the rest are just logged.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.w(SydetecUtils.getLogTag(FanzoneLauncherActivity.this),
						"Can't start play services");
			}
			SydetecSharedPreferences.setPlayServiceAvailibility(this, false);
		} else {
			SydetecSharedPreferences.setPlayServiceAvailibility(this, true);
		}
	}
}
