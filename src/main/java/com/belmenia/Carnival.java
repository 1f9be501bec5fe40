package com.belmenia;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.belmenia.handlers.CarnivalHandler;
import com.belmenia.handlers.CarnivalMessagesHandler;
import com.belmenia.handlers.CarnivalTagsHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Carnival is the primary class used to interact with the library.
 * 
 * The class uses static methods to start and maintain the library.
 * These methods initialize device tokenization, retrieve/track
 * tags, track events and initialize location services.
 * 
 * HTTP requests are placed on an internal queue which is drained
 * in the background by a consumer thread.
 */
public final class Carnival {
	/**
	 * Single shared instance, created lazily by getInstance and kept for the life of the process.
	 */
	private static Carnival instance = null;
	
	private String appKey = null;
	private String senderId = null;
	private Context context = null;

	private final String carnivalVersion = "1.2";

	protected static final String CARNIVAL_MESSAGE_RECIEVED = "com.belmenia.MessageIntent";

	/**
	 * This handles the http requests.  It is made up of 2 components...
	 * A Queue to contain all http jobs to be run
	 * Consumer will take items off the queue and run them on its own thread.
	 */
	private CarnivalHTTPQueue httpQueue;
	private CarnivalHTTPQueue.Consumer httpConsumer;

	protected static final String PREFS_KEY = "CorePushPrefs";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private int notificationIcon = 0;
	private String carnivalStatus = "inactive";
	private boolean geoPushRequestInStartEngine = false;

	private String notificationReceiver = "com.belmenia.GCMIntentService";
	private int locationAuthKey = -1;
	protected static final String SINGLE_LOCATION_UPDATE_GEOPUSH_ACTION = "com.carnivallabs.corepush.SINGLE_LOCATION_UPDATE_GEOPUSH_ACTION";
	private boolean isNetworkProviderEnabled = false;
	private Location lastKnownLocation = null;

	private CarnivalHandler currentTokenHandler = null;
	 
	private static final String TAG = Carnival.class.getSimpleName();

	private Device currentDevice = null;

	private int testResponse = -1;

	protected static boolean ignoreEvents = false;

	protected final static boolean logging = false;
	protected final static String PENDING = "pending";
	protected final static String ACTIVE = "active";
	protected final static String INACTIVE = "inactive";
	protected final static String HAS_RECEIVED_DEVICE_ID_ACTION = "com.carnivallabs.corepush.HAS_RECEIVED_DEVICE_ID_ACTION";

	private Carnival() {
	}

	/**
	 * The first call builds the HTTP queue and starts its consumer thread. Later calls return the
	 * same object, so only one consumer ever drains the queue.
	 */
	protected static Carnival getInstance() {
		if (instance == null) {
			instance = new Carnival();
			instance.httpQueue = new CarnivalHTTPQueue();
			instance.httpConsumer = instance.httpQueue.new Consumer();
			
			// The consumer blocks on take() and runs requests one by one. Anything queued before
			// startEngine sets the context is still run, in queue order.
			new Thread(instance.httpConsumer).start();
		}

		return instance;
	}

	/**
	 * Convenience overload whose handler ignores both success and error.
	 */
	public static void startEngine(String appKey, String APIProjectNumber,
			Context app) {
		startEngine(appKey, APIProjectNumber, app, new CarnivalHandler() {
			@Override
			public void resultOK() {
			}

			@Override
			public void resultError(String errorCode) {

			}
		});
	}

	/**
	 * Status becomes pending before anything else, so getCarnivalStatus reports pending while
	 * registration and tag requests are queued. The key and base URL are written to preferences on
	 * every start.
	 */
	public static void startEngine(String appKey, String APIProjectNumber,
			Context app, CarnivalHandler handler) {
		Carnival instance = Carnival.getInstance();
		Carnival.getInstance().carnivalStatus = Carnival.PENDING;
		instance.senderId = APIProjectNumber;
		instance.appKey = appKey;
		// The application context is stored instead of the passed one, so the singleton does not
		// hold on to an Activity.
		instance.context = app.getApplicationContext();
		instance.currentTokenHandler = handler;

		final SharedPreferences appSharedPrefs = instance.context
				.getSharedPreferences(PREFS_KEY, Activity.MODE_PRIVATE);

		final SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

		prefsEditor.putString("CarnivalKey", appKey);

		prefsEditor.putString("CarnivalBaseURL", CarnivalAPIClient.DEVICES_BASEURL);
		prefsEditor.commit();
		// Event tracking runs only on API 14 and above, and only when ignoreEvents is false.
		if (Build.VERSION.SDK_INT >= 14) {
			if (!Carnival.ignoreEvents) {
				EventTracker.getInstance().startTracking(instance.context);
			}
		}

		// Only overwrite stored notification icon if set!
		if (Carnival.getInstance().notificationIcon != 0) {
			prefsEditor.putInt("CarnivalNotificationIcon", Carnival
					.getInstance().notificationIcon);
			prefsEditor.commit();
		}
		// This flag is only set by enableGeoPush before the first startEngine, and it is cleared
		// after one request. A later startEngine makes no new location request, because
		// enableGeoPush refuses once the context is set.
		if (Carnival.getInstance().geoPushRequestInStartEngine) {
			LocationManager lm = (LocationManager) Carnival.getInstance().context
				.getSystemService(Context.LOCATION_SERVICE);
			Carnival.getInstance().isNetworkProviderEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if(Carnival.getInstance().isNetworkProviderEnabled) {
				// Stays -1 unless the network provider is enabled at start.
				Carnival.getInstance().locationAuthKey = 3;
			}
		 	instance.requestGeoPushLocationUpdate(lm);
			instance.geoPushRequestInStartEngine = false;
		}

		// Check for valid Google Play Services APK.
		if (checkPlayServices()) {
			String regid = getRegistrationId(instance.context);

			// Empty means no stored ID, or an ID saved under a different app version code, so GCM
			// registration is redone. Otherwise the existing registration is kept and only the
			// tags are fetched.
			if (regid.isEmpty()) {
				registerInBackground(instance.context);
			} else {
				getTags(null);
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
	}

	// registers with GCM in the background and queues the resulting
	// registration ID for upload
	private static void registerInBackground(final Context context) {
		// gcm.register does network I/O, so it runs off the main thread. The ID is queued for
		// upload before it is stored locally. On IOException an empty-token update with the error
		// flag is queued and nothing is stored, so the next startEngine registers again.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging
							.getInstance(context);

					// Reads the sender ID set by startEngine, so this must only run after it.
					String regid = gcm.register(Carnival.instance.senderId);
					msg = "Device registered, registration ID=" + regid;
					Log.e(TAG, msg);
					Carnival.getInstance().updateRegistrationId(regid);

					// Persist the regID - no need to register again.
					storeRegistrationId(context, regid);

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					Log.e(TAG, "Error registering GCM: " + ex);
					Carnival.getInstance().updateRegistrationId(null);
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.i(TAG, "GCM Results: " + msg);
			}
		}.execute();
	}

	// queues a request to set the given tags
	public static void setTags(ArrayList<String> tags) {
		setTagsWithResponse(tags, new CarnivalTagsHandler() {

			@Override
			public void resultOK(ArrayList<String> tags) {
			}

			@Override
			public void resultError(int errorCode) {
			}
		});
	}

	// queues a request to set the given tags, reporting the result to the handler
	public static void setTagsWithResponse(ArrayList<String> tags, CarnivalTagsHandler handler) {
		// The queue is unbounded, so put does not wait for space. If the thread is interrupted
		// anyway, the request is dropped without telling the handler.
		try {
			getInstance().httpQueue.put(new QueueableHttpSetTags(handler, tags));
		} catch (InterruptedException iex) {
		}
	}

	// queues a request to fetch the tags
	public static void getTags(CarnivalTagsHandler handler) {
		try {
			getInstance().httpQueue.put(new QueueableHttpGetTags(handler));
		} catch (InterruptedException iex) {
		}
	}

	protected static void getMessages(CarnivalMessagesHandler handler) {
		CarnivalMessages.retrieveMessages(handler);
	}

	/**
	 * Use this to enable GeoPush. Must be done BEFORE startEngine.
	 * 
	 * @param context
	 *            - Context required for permission bypass and location
	 *            registration.
	 */
	public static void enableGeoPush(Context context) {
		// A non-null context means startEngine already ran, and the GeoPush flag is only read
		// there.
		if (Carnival.getInstance().context != null) {
				Log.e("Carnival", "GeoPush not enabled, enableGeoPush() must be called before startEngine()");
		} else {
			// get permissions check from android
			String permission = "android.permission.ACCESS_COARSE_LOCATION";
			// Only the coarse permission is checked, which matches the network provider used for
			// the location request.
			int res = context.checkCallingOrSelfPermission(permission);
			if (res == PackageManager.PERMISSION_GRANTED) {
				Log.d("Carnival", "getInstance().geoPushRequestInStartEngine = true");
				Carnival.getInstance().geoPushRequestInStartEngine = true;
			} else {
				Log.d("Carnival", "No Location permissions");
			}
		}
	}

	public static void setNotificationIcon(int iconID) {
		// Before startEngine there is no context, so the icon is held in the field and written to
		// preferences by startEngine. Afterwards it is written straight to preferences.
		if (Carnival.getInstance().context == null) {
			Carnival.getInstance().notificationIcon = iconID;
		} else {
			final SharedPreferences appSharedPrefs = Carnival.getInstance().context
					.getSharedPreferences(PREFS_KEY, Activity.MODE_PRIVATE);

			final SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

			prefsEditor.putInt("CarnivalNotificationIcon", iconID);
			prefsEditor.commit();
		}
	}

	/**
	 * Pass in an optional responder, either an Activity or BroadcastReceiver
	 * and it will be triggered on notification received
	 * 
	 * @param notificationResponder
	 *            - An Activity or BroadcastReceiver Intent
	 */
	public static void setNotificationResponder(Intent notificationResponder) {
		GCMIntentService.notificationResponder = notificationResponder;
	}

	public static String getCarnivalStatus() {
		return Carnival.getInstance().carnivalStatus;
	}

	protected String getCarnivalVersion() {
		return Carnival.getInstance().carnivalVersion;
	}

	/**
	 * Replaces the default receiver class name, com.belmenia.GCMIntentService.
	 */
	public static void setNotificationClassOverride(String fullClassName) {
		Carnival.getInstance().notificationReceiver = fullClassName;
	}

	/**
	 * @return Registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private static String getRegistrationId(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_KEY,
				Activity.MODE_PRIVATE);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.d(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.d(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private static void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_KEY,
				Activity.MODE_PRIVATE);
		// The version code is saved with the ID so getRegistrationId can discard the ID after an
		// app update.
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 * Logs when the device is not supported.
	 */
	private static boolean checkPlayServices() {
		// Reads the instance context, so this is only valid after startEngine has set it.
		// Recoverable errors also return false; they are just not logged.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(instance.context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * A null ID means registration failed. An update with an empty token and the error flag is
	 * queued instead. The cached device token changes only on success.
	 */
	protected void updateRegistrationId(String registrationId) {
		if (registrationId != null) {
			try {
				httpQueue.put(new QueueableHttpUpdateToken(getCurrentTokenHandler(), registrationId, false));
			} catch (InterruptedException iex) {}

			if (currentDevice != null) {
				currentDevice.setToken(registrationId);
			}
		} else {
			try {
				httpQueue.put(new QueueableHttpUpdateToken(getCurrentTokenHandler(),"",true));
			} catch (InterruptedException iex) {}
		}

	}

	/**
	 * The device must be non-null, since updateLocalId is called on it right away.
	 */
	protected void setCachedDevice(Device device) {
		this.currentDevice = device;
		device.updateLocalId();
	}

	protected void setCarnivalStatus(String status) {
		this.carnivalStatus = status;
	}

	protected void setLatestLocation(Location loc) {
		this.lastKnownLocation = loc;
	}

	protected Device getCachedDevice() {
		return this.currentDevice;
	}

	protected String getC2DMSenderId() {
		return this.senderId;
	}

	protected Context getContext() {
		return this.context;
	}

	protected String getNotificationClassOverride() {
		return this.notificationReceiver;
	}

	protected CarnivalHandler getCurrentTokenHandler() {
		return this.currentTokenHandler;
	}

	protected String getAppKey() {
		return this.appKey;
	}

	protected CarnivalHTTPQueue getQueue() {
		return this.httpQueue;
	}

	protected int getLocationAuth() {
		return this.locationAuthKey;
	}

	/**
	 * True when no location is known yet or the latitude or longitude differs exactly. Accuracy,
	 * altitude and time are ignored, so a fix at the same coordinates with a new accuracy returns
	 * false.
	 */
	protected boolean shouldUpdateLocation(Location loc) {
		return (this.lastKnownLocation == null 
			|| this.lastKnownLocation.getLatitude() != loc.getLatitude()
			|| this.lastKnownLocation.getLongitude() != loc.getLongitude());
	}

	/**
	 * Check current SDK Level and if SDK >= 9 (2.3) then request location updates (singles)
	 * Sets up a private BroadcastReceiver to catch the update for GeoPush
	 * 
	 * @param lm
	 *            - LocationManager as given from startEngine or Broadcast
	 */
	protected void requestGeoPushLocationUpdate(LocationManager lm) {
		// requestSingleUpdate exists only from API 9, so older devices get no GeoPush request.
		if (Build.VERSION.SDK_INT >= 9) {
			Log.d("location test", "geo push go!");
			this.isNetworkProviderEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (Carnival.getInstance().isNetworkProviderEnabled) {
				IntentFilter locIntentFilter = new IntentFilter(
						Carnival.SINGLE_LOCATION_UPDATE_GEOPUSH_ACTION);

				// A new receiver is registered on each call that reaches this point.
				context.registerReceiver(
						new GeoPushLocationBroadcastReceiver(), locIntentFilter);

				Intent boradcastLocationIntent = new Intent(
					Carnival.SINGLE_LOCATION_UPDATE_GEOPUSH_ACTION);

				// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on
				// repeated calls instead of creating another.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, 0, boradcastLocationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
						pendingIntent);
			}
		}
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		// The app's own package always exists, so NameNotFoundException is turned into an
		// unchecked exception instead of a return value.
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	private static String debugInfo() {
		final StringBuilder builder = new StringBuilder();
		final Device device = Carnival.getInstance().getCachedDevice();
		// If the device JSON cannot be formatted, the text built so far is still returned.
		try {
			builder
			.append("Device URL: ").append(CarnivalAPIClient.DEVICES_BASEURL).append("\n")
			.append("Event URL: ").append(CarnivalAPIClient.EVENTS_BASEURL).append("\n")

			.append("Carnival Status: ").append(Carnival.getCarnivalStatus()).append("\n")

			.append("Device: ").append(device != null ? device.toJSON().toString(2) : "No cached Device");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

}
